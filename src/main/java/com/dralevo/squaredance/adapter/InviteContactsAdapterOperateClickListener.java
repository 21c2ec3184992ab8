/*
 * Routes a tap on a contact row's action button. A contact with no user id opens
 * InviteMobileJoinTeamActivity with phone, name and team id as extras. A registered user gets a
 * member-add request, and InviteContactsAdapterInviteCallBack handles the reply.
 */
package com.dralevo.squaredance.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.InviteMobileJoinTeamActivity;
import com.dralevo.squaredance.bean.DanceContact;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.net.OnRequestCallBack;

import java.util.ArrayList;
import java.util.List;

class InviteContactsAdapterOperateClickListener implements View.OnClickListener {
	final InviteContactsAdapter adapter;

	InviteContactsAdapterOperateClickListener(InviteContactsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// The row position is read from the R.id.operate_pos tag, so the adapter must have tagged
		// the view with an Integer before it can be clicked.
		int pos = (int) v.getTag(R.id.operate_pos);
		DanceContact contact = adapter.getContacts().get(pos);
		String userId = contact.userid;
		// 操作文本
		if (TextUtils.isEmpty(userId)) { // 邀请加入app
			// 打开界面
			Intent intent = new Intent(adapter.context, InviteMobileJoinTeamActivity.class);
			intent.putExtra("mobile", contact.phoneNumber);
			intent.putExtra("nickname", contact.displayName);
			intent.putExtra("team_id", adapter.teamId);
			adapter.context.startActivity(intent);
		} else { // 向对方发申请
			// requestMemberAdd takes a list, so the single user id is wrapped. The callback keeps
			// this contact object so it can update it when the reply arrives.
			List<String> userIds = new ArrayList<String>();
			userIds.add(userId);

			OnRequestCallBack callBack = new InviteContactsAdapterInviteCallBack(adapter, contact);
			// 添加舞队成员
			RequestFactory.getInstance().getSocialEngine().requestMemberAdd(callBack, userIds, adapter.teamId, null);
		}
	}

}
