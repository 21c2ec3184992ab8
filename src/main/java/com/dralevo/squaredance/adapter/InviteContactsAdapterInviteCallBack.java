/*
 * Handles the server reply to a team invite sent from a contact row of InviteContactsAdapter. On
 * success it records the invited user id with InviteTeamMemberActivity and marks the contact as
 * invited; otherwise it shows a short toast.
 */
package com.dralevo.squaredance.adapter;

import android.app.Activity;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.InviteTeamMemberActivity;
import com.dralevo.squaredance.bean.DanceContact;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.util.ToastUtils;

/**
 * 
 * 类描述： 邀请加入舞队的回调
 * 
 */
class InviteContactsAdapterInviteCallBack implements OnRequestCallBack {
	final InviteContactsAdapter adapter;
	private DanceContact contact;

	public InviteContactsAdapterInviteCallBack(InviteContactsAdapter adapter, DanceContact contact) {
		this.adapter = adapter;
		this.contact = contact;
	}

	@Override
	public void onSuccess(int event, String message, Object obj) {
		if (obj != null) {
			BaseEntity baseEntity = (BaseEntity) obj;

			// A reply with code "7" takes the same path as isSuccess(). Any other code shows the
			// server's msg, and a null obj does nothing at all.
			if (baseEntity.isSuccess() || "7".equals(baseEntity.code)) { // 成功或code为7都视为成功
				InviteTeamMemberActivity.addInvite(contact.userid);
				// group_status is set to 1 and the list redrawn only while the hosting Activity is
				// not finishing. The addInvite call above runs either way.
				if (adapter.context instanceof Activity) {
					Activity a = (Activity) adapter.context;
					if (!a.isFinishing()) {
						contact.group_status = 1;
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				ToastUtils.showShortToast(adapter.context, baseEntity.msg);
			}
		}
	}

	@Override
	public void onFailure(int event, String message) {
		// Network failures show a fixed string resource rather than the message argument.
		ToastUtils.showShortToast(adapter.context, R.string.request_add_team_failed);
	}

}
