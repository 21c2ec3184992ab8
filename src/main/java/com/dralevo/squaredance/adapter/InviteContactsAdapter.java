/*
 * Shows phone contacts for inviting people to a dance team and handles the invite action for each
 * row. Every contact falls into one of two row layouts: a status row for registered users already
 * linked to the group, or an action-button row for everyone else. Each button carries its row
 * position as a tag, so one shared OperateClickListener serves all rows: it texts an app
 * invitation to unregistered numbers, or calls the group API to invite registered users. On a
 * successful reply, InviteCallback records the invite, marks the contact as invited and redraws
 * the list, which moves that row to the status layout. Headers and initial letters are derived
 * from each contact and the one before it, so they only come out grouped when registered contacts
 * come first and the rest are sorted by firstSpell.
 */
package com.dralevo.squaredance.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.InviteTeamMemberActivity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.DanceContact;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.DeviceUtil;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请舞队成员
 */
public class InviteContactsAdapter extends BaseAdapter {

    /**
     * A single listener instance, created in the constructor, is attached to every action button.
     */
    OperateClickListener clickListener;
    Context context;
    private LayoutInflater inflater;
    /**
     * The list stays null until setContacts is called, and until then getCount reports zero rows.
     */
    private List<DanceContact> contacts;
    String teamId;
    private String nickname;
    private String inviteUrl;

    public InviteContactsAdapter(Context context, String teamId, String inviteUrl, String nickname) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = new OperateClickListener();
        this.teamId = teamId;
        this.inviteUrl = inviteUrl;
        this.nickname = nickname;
    }

    public List<DanceContact> getContacts() {
        return contacts;
    }

    public void setContacts(List<DanceContact> contacts) {
        this.contacts = contacts;
        // Redraws at once. The click listener and the network callbacks read this same list by
        // position later.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int pos) {
        // Type 1 (action button) covers unregistered contacts and registered ones whose
        // group_status is 0 or less. Only registered contacts with a positive group_status get
        // type 0 (status text).
        DanceContact contact = contacts.get(pos);
        if (TextUtils.isEmpty(contact.userid)) {
            //未注册 显示操作按钮
            return 1;
        } else {
            if (contact.group_status > 0) {
                //已注册 已经在邀请列表显示状态内容
                return 0;
            } else {
                //已注册 不在邀请列表 显示操作按钮
                return 1;
            }
        }
    }

    /**
     * 1 显示操作按钮的view
     */
    @Override
    public int getViewTypeCount() {
        // Two view types make the list recycle each layout only into rows of the same type, so
        // convertView in getView always matches the type computed there.
        return 2;
    }

    @Override
    public int getCount() {
        return contacts != null ? contacts.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        int type = getItemViewType(pos);
        TextView tvOperate = null;
        TextView tvStatus = null;
        // A fresh view gets its type-specific child looked up at once. The action button receives
        // the shared listener only here, once per inflated view.
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.adapter_invite_contact_status, null);
                    tvStatus = (TextView) ViewCache.findViewCached(convertView, R.id.tv_status);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.adapter_invite_contact_operate, null);
                    tvOperate = (TextView) ViewCache.findViewCached(convertView, R.id.tv_operate);
                    tvOperate.setOnClickListener(clickListener);
                    break;
            }
        }
        TextView tvGroup = (TextView) ViewCache.findViewCached(convertView, R.id.tv_group);
        TextView tvNick = (TextView) ViewCache.findViewCached(convertView, R.id.tv_nick);
        TextView tvMobile = (TextView) ViewCache.findViewCached(convertView, R.id.tv_mobile);
        ImageView ivHead = (ImageView) ViewCache.findViewCached(convertView, R.id.riv_head);
        TextView tvAlpha = (TextView) ViewCache.findViewCached(convertView, R.id.tv_alpha);
        // On a recycled view both are still null and are looked up again. The one missing from
        // this layout is never touched, because only the branch that matches type uses it below.
        if(tvOperate == null){
            tvOperate = (TextView) ViewCache.findViewCached(convertView, R.id.tv_operate);
        }
        if(tvStatus == null){
            tvStatus = (TextView) ViewCache.findViewCached(convertView, R.id.tv_status);
        }
        DanceContact contact = contacts.get(pos);
        // 设置数据
        tvNick.setText(contact.displayName);
        tvMobile.setText(contact.phoneNumber);
        if (type == 1) {
            if (TextUtils.isEmpty(contact.userid)) {
                tvOperate.setText("邀请加入app");
            } else {
                tvOperate.setText("邀请加入舞队");
            }
            // The position is stored on the button so the shared listener can find the contact. It
            // is reset on every bind because recycled buttons move between positions.
            tvOperate.setTag(R.id.tag_position, pos);
        } else {
            // group_status 1 reads as invited, and any other positive value reads as already in
            // the team.
            if (contact.group_status == 1) {
                tvStatus.setText("已邀请");
            } else {
                tvStatus.setText("已在舞队");
            }
        }

        //判断是否是注册用户 显示头像
        if (TextUtils.isEmpty(contact.userid)) {
            ivHead.setImageResource(R.mipmap.icon_rounded);
        } else {
            if (TextUtils.isEmpty(contact.avatar)) {
                ivHead.setImageResource(R.mipmap.icon_rounded);
            } else {
                ImageLoader.loadCircle(context, contact.avatar, ivHead);
            }
        }
        //判断是否显示分组以及字母显示
        String currentInitial = contact.firstSpell.substring(0, 1);
        // Example: registered A, registered B, then unregistered contacts with initials L, L, W.
        // Pos 0 shows header "已加入app" and no letter. Pos 1 shows nothing. Pos 2 shows header
        // "邀请加入app" and letter L. Pos 3 shows nothing, because its initial matches. Pos 4 shows
        // only letter W.
        if (pos == 0) {
            tvGroup.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(contact.userid)) {
                tvAlpha.setVisibility(View.VISIBLE);
            } else {
                tvAlpha.setVisibility(View.GONE);
            }
        } else {
            DanceContact preContact = contacts.get(pos - 1);
            String preInitial = preContact.firstSpell.substring(0, 1);
            String preUserId = preContact.userid;
            if (TextUtils.isEmpty(contact.userid)) {
                //没有注册
                if (TextUtils.isEmpty(preUserId)) {
                    //前一条没有注册
                    tvGroup.setVisibility(View.GONE);
                    if (currentInitial.equals(preInitial)) {
                        tvAlpha.setVisibility(View.GONE);
                    } else {
                        tvAlpha.setVisibility(View.VISIBLE);
                    }
                } else {
                    //前一条注册，--> 显示分组
                    tvGroup.setVisibility(View.VISIBLE);
                    tvAlpha.setVisibility(View.VISIBLE);
                }
            } else {
                tvGroup.setVisibility(View.GONE);
                tvAlpha.setVisibility(View.GONE);
            }
        }
        // The header text follows the current row, and a registered row can only have a visible
        // header at position 0.
        if (tvGroup.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(contact.userid)) {
                tvGroup.setText("邀请加入app");
            } else {
                tvGroup.setText("已加入app");
            }
        }
        if (tvAlpha.getVisibility() == View.VISIBLE) {
            tvAlpha.setText(currentInitial);
        }

        return convertView;
    }

    /**
     * 操作按钮的点击事件
     * 注册   -->邀请群组
     * 未注册 -->邀请注册
     */
    class OperateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag is always set in getView for type 1 rows, which are the only rows that have
            // this listener, so it holds that row's position.
            int pos = (int) view.getTag(R.id.tag_position);
            DanceContact contact = contacts.get(pos);
            if (TextUtils.isEmpty(contact.userid)) {
                // 短信推荐注册
                List<String> recipientsUser = new ArrayList<String>();
                recipientsUser.add(contact.phoneNumber);
                String second = context.getResources().getString(R.string.group_share_sms);
                // The message joins "我在", the inviter's nickname, the group_share_sms string and
                // the invite URL with no separators.
                String content = "我在" + nickname + second + inviteUrl;
                Logger.d("InviteContactsAdapter","smsUrl--"+inviteUrl);
                Logger.d("InviteContactsAdapter","nickname--"+nickname);
                DeviceUtil.sendSms(context, content, recipientsUser);
            } else {
                // app推荐入群
                List<String> inviteUserIds = new ArrayList<String>();
                inviteUserIds.add(contact.userid);
                InviteCallback inviteCallback = new InviteCallback(contact);
                // Only this one user is invited to teamId, and the reply goes to an InviteCallback
                // bound to this contact.
                ApiManager.getInstance().getGroupApi().inviteMembers(inviteCallback, inviteUserIds, teamId, null);
            }
        }
    }

    /**
     * 群组邀请
     */
    class InviteCallback implements ResultCallback {

        /**
         * The contact this request was made for; its group_status is updated in place when the
         * invite succeeds.
         */
        private DanceContact contact;

        public InviteCallback(DanceContact contact){
            this.contact = contact;
        }

        @Override
        public void onFailure(int code, String message) {
            // Every failure shows the generic network error toast, whatever code and message
            // arrive.
            ToastUtils.showShortToast(context, R.string.network_error);
        }

        @Override
        public void onSuccess(int code, String message, Object data) {
            // A null payload is ignored with no feedback.
            if (data != null) {
                BaseEntity entity = (BaseEntity) data;
                // Code "7" is handled the same way as success.
                if (entity.isSuccess() || "7".equals(entity.code)) {

                    //刷新界面
                    InviteTeamMemberActivity.addInvite(contact.userid);
                    // The invite is recorded with InviteTeamMemberActivity even while the screen
                    // is finishing; only the row update is skipped then. Setting group_status to 1
                    // makes getItemViewType return 0, so after the redraw the row shows "已邀请".
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        contact.group_status = 1;
                        notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.showShortToast(context, entity.msg);
                }
            }
        }
    }
}
