/*
 * Lists nearby users for inviting into a team. Users with group_status 1 or 2 get a status layout
 * with an invited or joined label, and everyone else gets a layout with an invite button. The
 * button carries its NearUserItem as a tag, so the shared NearUserClickListener sends
 * inviteMembers for that user. NearUserInviteCallback then records the invite through
 * InviteTeamMemberActivity.addInvite, sets group_status to 1 and redraws, which moves the row to
 * the status layout. teamId stays null until setTeamId is called.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.InviteTeamMemberActivity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.NearUserListEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

public class NearUserInviteAdapter extends BaseAdapter {
    
    /**
     * Null before setUsers; NearUserInviteCallback changes group_status on these items in place.
     */
    private List<NearUserListEntity.NearUserItem> users;
    
    private LayoutInflater inflater;
    
    private Context context;
    
    /**
     * These are the row labels; inviteText also gates the click handler, which acts only when the
     * button shows exactly this text.
     */
    final String joinedText = "已加入";
    final String invitedText = "已邀请";
    final String inviteText = "邀请";
    
    NearUserClickListener clickListener;
    /**
     * Null until setTeamId is called, and passed unchanged to inviteMembers.
     */
    private String teamId;
    
    public NearUserInviteAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.clickListener = new NearUserClickListener();
    }
    
    public List<NearUserListEntity.NearUserItem> getUsers() {
        return users;
    }
    
    public void setUsers(List<NearUserListEntity.NearUserItem> users) {
        this.users = users;
        this.notifyDataSetChanged();
    }
    
    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }
    
    @Override
    public int getItemViewType(int position) {
        // For example, status 1 or 2 gives type 0, and status 0 or 3 gives type 1.
        NearUserListEntity.NearUserItem item = users.get(position);
        //group_status  1 已邀请 2 已加入
        return (item.group_status == 1) ? 0 : ((item.group_status == 2) ? 0 : 1);
    }
    
    @Override
    public int getViewTypeCount() {
        // With two declared types, recycled rows stay within their own layout, so a status row is
        // never rebound as a button row.
        return 2;
    }
    
    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }
    
    @Override
    public Object getItem(int position) {
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        TextView tvOperate = null;
        // The click listener is attached only when an operate row is first inflated; recycled
        // operate rows keep it.
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.adapter_invite_near_user_status, null);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.adapter_invite_near_user_operate, null);
                    tvOperate = (TextView) ViewCache.findViewCached(convertView, R.id.tv_operate);
                    tvOperate.setOnClickListener(clickListener);
                    break;
            }
        }
        // 复用缓存中的控件
        ImageView rivHead = (ImageView) ViewCache.findViewCached(convertView, R.id.riv_head);
        TextView nick = (TextView) ViewCache.findViewCached(convertView, R.id.tv_nick_name);
        // tvStatus is looked up only on status rows and tvOperate only on operate rows, so the
        // null checks below choose which part to fill.
        TextView tvStatus = null;
        if (type == 0) {
            tvStatus = (TextView) ViewCache.findViewCached(convertView, R.id.tv_status);
        }
        if (tvOperate == null && type == 1) {
            tvOperate = (TextView) ViewCache.findViewCached(convertView, R.id.tv_operate);
        }
        // 设置内容
        NearUserListEntity.NearUserItem item = users.get(position);
        nick.setText(item.nick_name);
        ImageLoader.loadCircle(context, ImageUrlUtils.stripQuery(item.avatar_address), rivHead);
        // Status rows only hold group_status 1 or 2, so one of the two labels is always set.
        if (tvStatus != null) {
            //group_status  1 已邀请 2 已加入
            if (item.group_status == 2) {
                tvStatus.setText(joinedText);
            } else if (item.group_status == 1) {
                tvStatus.setText(invitedText);
            }
        }
        if (tvOperate != null) {
            tvOperate.setText(inviteText);
            // The tag is the item itself rather than its position, so the click reaches the right
            // user without indexing the list.
            tvOperate.setTag(item);
        }
        return convertView;
    }
    
    class NearUserClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            /*邀请*/
            NearUserListEntity.NearUserItem user = (NearUserListEntity.NearUserItem) v.getTag();
            TextView invite = (TextView) v;
            String btnText = invite.getText().toString();
            // getView always sets this text on operate rows, so the check passes for any bound
            // button.
            if (inviteText.equals(btnText)) { //邀请
                List<String> inviteUserIds = new ArrayList<>();
                inviteUserIds.add(user.user_id);

                NearUserInviteCallback callback = new NearUserInviteCallback(user);
                // Sends a one-element id list with the team id from setTeamId and null as the last
                // argument.
                ApiManager.getInstance().getGroupApi().inviteMembers(callback, inviteUserIds, teamId, null);
            }
        }
    }
    
    class NearUserInviteCallback implements ResultCallback {
        
        private NearUserListEntity.NearUserItem user;
        
        public NearUserInviteCallback(NearUserListEntity.NearUserItem user) {
            this.user = user;
        }
        
        @Override
        public void onFailure(int errorNo, String strMsg) {
        
        }
        
        @Override
        public void onSuccess(int errorNo, String strMsg, Object object) {
            if (object != null) {
                BaseEntity entity = (BaseEntity) object;
                // Code "7" is handled like a plain success; any other code shows the server's msg
                // and leaves the row unchanged.
                if (entity.isSuccess() || "7".equals(entity.code)) {
                    InviteTeamMemberActivity.addInvite(user.user_id);//添加到已添加队列中
                    // Changing the item in place makes getItemViewType return 0 for it, so the
                    // redraw replaces the button row with the invited label.
                    user.group_status = 1;
                    notifyDataSetChanged();

                } else {
                    ToastUtils.showShortToast(context, entity.msg);
                }
            }
        }
    }
    
}
