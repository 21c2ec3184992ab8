/*
 * Lists phone contacts for inviting into a team and highlights a search keyword in the name and
 * number. Each contact gets one of two row kinds. Contacts with a user id and a positive
 * group_status show a status label, and all others show an action button. Pressing the button
 * opens InviteMobileJoinTeamActivity for contacts without a user id, or sends an invite through
 * the group API. An accepted reply records the id with InviteTeamMemberActivity.addInvite and
 * moves the contact to the status kind. setContacts and setKeyword supply the data, and only
 * setContacts triggers a redraw.
 */
package com.dralevo.squaredance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.InviteMobileJoinTeamActivity;
import com.dralevo.squaredance.activity.InviteTeamMemberActivity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.DanceContact;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

public class InviteContactAdapter extends BaseAdapter {
    
    private Context context;
    private LayoutInflater inflater;
    
    /**
     * Null before setContacts; the invite callback changes the contained DanceContact objects in
     * place.
     */
    private List<DanceContact> contacts;
    
    /**
     * One listener is shared by every button and finds its row through the R.id.tag_position tag.
     */
    ContactClickListener clickListener;
    /**
     * teamId is used by both invite paths, while smsUrl and groupName are forwarded as extras only
     * when the contact has no user id.
     */
    private String teamId;
    private String smsUrl;
    private String groupName;
    
    public InviteContactAdapter(Context context, String teamId, String smsUrl, String groupName) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = new ContactClickListener();
        this.teamId = teamId;
        this.smsUrl = smsUrl;
        this.groupName = groupName;
    }
    
    public void setContacts(List<DanceContact> contacts) {
        this.contacts = contacts;
        this.notifyDataSetChanged();
    }
    
    public void setKeyword(String keyword) {
        // Only stores the keyword; rows pick it up on the next redraw, for example one triggered
        // by setContacts.
        this.keyword = keyword;
    }
    
    @Override
    public int getItemViewType(int position) {
        DanceContact contact = contacts.get(position);
        // Type 0 needs a non-empty userid and group_status above 0. For example, an empty userid
        // with status 1 gives 1, a set userid with status 0 gives 1, and a set userid with status
        // 2 gives 0.
        return TextUtils.isEmpty(contact.userid) ? 1 : (contact.group_status > 0) ? 0 : 1;
    }
    
    @Override
    public int getViewTypeCount() {
        // With two declared types, the list recycles a convertView only into a row of the same
        // type, so getView can trust that a recycled layout matches.
        return 2;
    }
    
    @Override
    public int getCount() {
        return contacts != null ? contacts.size() : 0;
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
        TextView tvStatus = null;
        // Only newly inflated operate rows get the click listener; a recycled type-1 row keeps the
        // one attached at inflation.
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.adapter_invite_filter_contact_status, null);
                    tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
                    break;

                case 1:
                    convertView = inflater.inflate(R.layout.adapter_invite_filter_contact_operate, null);
                    tvOperate = (TextView) ViewCache.findViewCached(convertView, R.id.tv_operate);
                    tvOperate.setOnClickListener(clickListener);
                    break;
            }

        }
        // 复用缓存中的控件
        TextView tvNick = (TextView) ViewCache.findViewCached(convertView, R.id.tv_nick);
        TextView tvMobile = (TextView) ViewCache.findViewCached(convertView, R.id.tv_mobile);
        ImageView rivHead = (ImageView) ViewCache.findViewCached(convertView, R.id.riv_head);
        // On recycled rows both locals start null and are looked up again; only the one matching
        // the row's type is used below.
        if (tvOperate == null) {
            tvOperate = (TextView) ViewCache.findViewCached(convertView, R.id.tv_operate);
        }
        if (tvStatus == null) {
            tvStatus = (TextView) ViewCache.findViewCached(convertView, R.id.tv_status);
        }
        // 设置内容
        DanceContact contact = contacts.get(position);
        tvNick.setText(highlight(contact.displayName, keyword));
        tvMobile.setText(highlight(contact.phoneNumber, keyword));
        // The button text depends on whether a user id exists: without one it invites into the
        // app, otherwise into the team, matching the two branches in ContactClickListener.
        if (type == 1) {
            if (TextUtils.isEmpty(contact.userid)) {
                tvOperate.setText("邀请加入app");
            } else {
                tvOperate.setText("邀请加入舞队");
            }
            // The position is stored under a keyed tag and rewritten on every bind, so a recycled
            // button always points at its current row.
            tvOperate.setTag(R.id.tag_position, position);
        } else {
            // group_status 1 shows the invited label, and any other positive value shows the
            // already-in-team label.
            if (contact.group_status == 1) {
                tvStatus.setText("已邀请");
            } else {
                tvStatus.setText("已在舞队");
            }
        }
        // Contacts without a user id or without an avatar get the placeholder icon resource
        // instead of a network load.
        if (TextUtils.isEmpty(contact.userid)) {
            rivHead.setImageResource(R.mipmap.icon_rounded);
        } else if (TextUtils.isEmpty(contact.avatar)) {
            rivHead.setImageResource(R.mipmap.icon_rounded);
        } else {
            ImageLoader.loadCircle(context, contact.avatar, rivHead);
        }
        return convertView;
    }
    
    private String keyword;
    /**
     * Opaque ARGB colour applied to the matched part of the text.
     */
    int highlightColor = 0xFF84AA47;
    
    /**
     * Colours only the first case-sensitive occurrence of keyword. For example, str "Annann" with
     * keyword "nn" gives indexOf 1 and colours characters 1 and 2 (end index 3). A null str
     * becomes empty, and a null or empty keyword leaves the text plain.
     */
    SpannableString highlight(String str, String keyword) {//高亮
        if (str == null) {
            str = "";
        }
        SpannableString spString = new SpannableString(str);
        if (keyword != null && keyword.length() > 0) {
            int index = str.indexOf(keyword);
            if (index >= 0) {
                // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted right after the match would take
                // the colour, and text inserted before it would not.
                spString.setSpan(new ForegroundColorSpan(highlightColor), index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return spString;
    }
    
    class ContactClickListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            /*邀请*/
            if (contacts == null || contacts.size() == 0) {
                // Taps that arrive while the list is null or empty are ignored.
                return;
            }
            // The position comes from the keyed tag set in getView and indexes the current list.
            int position = (int) v.getTag(R.id.tag_position);
            DanceContact contact = contacts.get(position);
            // Without a user id no API call is made; the number, name, team id and SMS extras go
            // to InviteMobileJoinTeamActivity instead.
            if (TextUtils.isEmpty(contact.userid)) {//邀请加入舞队
                Intent mobileIntent = new Intent(context, InviteMobileJoinTeamActivity.class);
                mobileIntent.putExtra("mobile", contact.phoneNumber);
                mobileIntent.putExtra("nickname", contact.displayName);
                mobileIntent.putExtra("team_id", teamId);
                mobileIntent.putExtra("MSG_SMS_URL", smsUrl);
                mobileIntent.putExtra("MSG_SMS_GROUP_NAME", groupName);
                context.startActivity(mobileIntent);

            } else {
                List<String> inviteUserIds = new ArrayList<>();
                inviteUserIds.add(contact.userid);
                InviteResultCallback callback = new InviteResultCallback(contact);
                // Sends a one-element id list for this team, with null as the last argument.
                ApiManager.getInstance().getGroupApi().inviteMembers(callback, inviteUserIds, teamId, null);
            }
        }
    }

    class InviteResultCallback implements ResultCallback {
        private DanceContact contact;

        public InviteResultCallback(DanceContact contact) {
            this.contact = contact;
        }


        @Override
        public void onFailure(int errorNo, String strMsg) {
            ToastUtils.showShortToast(context, R.string.network_error);
        }

        @Override
        public void onSuccess(int errorNo, String strMsg, Object object) {
            if (object != null) {
                BaseEntity entity = (BaseEntity) object;
                // Code "7" is handled like a plain success, so the contact is recorded and marked
                // as invited in both cases; any other code shows the server's msg.
                if (entity.isSuccess() || "7".equals(entity.code)) {
                    // Recorded before the activity check, so the invite is noted even when the row
                    // update below is skipped.
                    InviteTeamMemberActivity.addInvite(contact.userid);//添加到已添加队列中

                    // The row is updated only while the hosting activity is not finishing. Setting
                    // group_status to 1 on a contact with a user id moves it to type 0, so the
                    // redraw shows the invited label instead of the button.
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
