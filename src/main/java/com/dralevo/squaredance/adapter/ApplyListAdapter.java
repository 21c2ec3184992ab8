/*
 * Shows pending join applications as rows with a nickname, a circular avatar and refuse/agree
 * buttons, and sends the chosen decision to the group API. setApplies installs the list and
 * redraws it. getView binds each row and stamps both buttons with the row position, which the one
 * shared ApplyClickListener reads back to find the application. Each click creates its own
 * ApplyResultCallback. On an accepted reply it removes that application from the shared list, asks
 * a hosting InviteTeamMemberActivity to refresh its agree-all control, and redraws.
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
import com.dralevo.squaredance.entity.ApplyListEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

public class ApplyListAdapter extends BaseAdapter {
    
    /**
     * This is the same list object the caller passed in, so removals made by the callbacks change
     * the caller's list too. It is null until setApplies runs, and getCount then reports zero
     * rows.
     */
    private List<ApplyListEntity.ApplyItem> applies;
    
    /**
     * A single listener serves every row's buttons and tells rows apart only by the position tag
     * written in getView.
     */
    private ApplyClickListener clickListener;
    private LayoutInflater inflater;
    private Context context;
    
    public ApplyListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = new ApplyClickListener();
        this.context = context;
    }

    public List<ApplyListEntity.ApplyItem> getApplies() {
        return applies;
    }
    
    public void setApplies(List<ApplyListEntity.ApplyItem> applies) {
        this.applies = applies;
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return applies != null ? applies.size() : 0;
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
        TextView tvRefuse = null;
        TextView tvAgree = null;
        // The list calls getView only for positions below getCount, so applies is non-null here.
        ApplyListEntity.ApplyItem item = applies.get(position);
        Logger.d("convertView:" + convertView);
        // Listeners are attached only when a row is inflated; a recycled convertView already
        // carries them, so rebinding just refreshes tags and content.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_invite_team_member_operate, null);
            tvRefuse = (TextView) ViewCache.findViewCached(convertView, R.id.tv_refuse);
            tvAgree = (TextView) ViewCache.findViewCached(convertView, R.id.tv_agree);
            tvRefuse.setOnClickListener(clickListener);
            tvAgree.setOnClickListener(clickListener);
        }
        // 复用缓存中的控件
        TextView tvNickName = (TextView) ViewCache.findViewCached(convertView, R.id.tv_nick_name);
        // On a recycled row the button locals are still null, so they are fetched from the row's
        // view cache here.
        if (tvRefuse == null) {
            tvRefuse = (TextView) ViewCache.findViewCached(convertView, R.id.tv_refuse);
        }
        if (tvAgree == null) {
            tvAgree = (TextView) ViewCache.findViewCached(convertView, R.id.tv_agree);
        }
        // The tag must be rewritten on every bind because a recycled row may have shown another
        // position, and the click listener uses it to index applies.
        tvRefuse.setTag(position);
        tvAgree.setTag(position);

        tvNickName.setText(item.nick_name);
        ImageView rivHead = (ImageView) ViewCache.findViewCached(convertView, R.id.riv_head);
        ImageLoader.loadCircle(context, ImageUrlUtils.stripQuery(item.avatar_address), rivHead);
        return convertView;
    }
    
    class ApplyClickListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_refuse: //拒绝
                case R.id.tv_agree: {
                    // The position is the one recorded at the last bind; each removal is followed
                    // by notifyDataSetChanged, which rebinds the rows and refreshes these tags.
                    int position = (int) v.getTag();
                    
                    ApplyListEntity.ApplyItem item = applies.get(position);
                    // The callback holds the application object itself rather than its index.
                    ApplyResultCallback callback = new ApplyResultCallback(item);
                    List<String> applyIds = new ArrayList<>();
                    applyIds.add(item.apply_id);
                    // Refuse sends the decision string "2" and agree sends "3", each with a
                    // one-element id list.
                    if (R.id.tv_refuse == v.getId()) {//拒绝

                        ApiManager.getInstance().getGroupApi().handleApplies(callback, applyIds, "2");
                    } else if (R.id.tv_agree == v.getId()) {//同意

                        ApiManager.getInstance().getGroupApi().handleApplies(callback, applyIds, "3");
                    }
                }
                break;
                
            }
        }
    }
    
    class ApplyResultCallback implements ResultCallback {

        /**
         * The application the button belonged to, captured when the button was clicked.
         */
        private ApplyListEntity.ApplyItem item;

        public ApplyResultCallback(ApplyListEntity.ApplyItem item) {
            this.item = item;
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // A failure only shows the network-error toast; the row stays in the list, so the user
            // can press again.
            ToastUtils.showShortToast(context, R.string.network_error);
        }

        @Override
        public void onSuccess(int errorNo, String strMsg, Object object) {
            // A null result object is ignored with no message.
            if (object != null) {
                MapEntity entity = (MapEntity) object;
                // Server code "3" is handled like a plain success, so the row is dropped in both
                // cases; any other code keeps the row and shows the server's msg.
                if (entity.isSuccess() || "3".equals(entity.code)) {
                    // Removing by item keeps a reply from removing another row if the list
                    // shrank meanwhile.
                    if (applies != null) {
                        applies.remove(item);
                    }
                    // The agree-all control is refreshed only when the adapter's context is an
                    // InviteTeamMemberActivity, after the list has shrunk.
                    if (context instanceof InviteTeamMemberActivity) {
                        ((InviteTeamMemberActivity) context).updateAgreeAllVisibility();
                    }
                    // Redrawing after the removal reassigns position tags, so later clicks index
                    // the shortened list correctly.
                    notifyDataSetChanged();
                } else {
                    ToastUtils.showShortToast(context, entity.msg);
                }
            }
        }
    }

}
