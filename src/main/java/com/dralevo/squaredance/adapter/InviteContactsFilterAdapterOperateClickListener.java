/*
 * Handles taps on the action button of a filtered contact row, finding the contact by the position
 * tag set in getView. A contact without a user id opens InviteMobileJoinTeamActivity with phone,
 * name and groupId as extras. Otherwise a member-add request is sent, and
 * InviteContactsFilterAdapterInviteCallBack handles the reply.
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

class InviteContactsFilterAdapterOperateClickListener implements View.OnClickListener {
	final InviteContactsFilterAdapter adapter;

	InviteContactsFilterAdapterOperateClickListener(InviteContactsFilterAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// If the list was cleared while the row was still on screen, the tagged position no longer
		// indexes anything, so the tap is dropped.
		if (adapter.datas == null || adapter.datas.size() == 0) { // 说明已经清空了
			return;
		}
		int pos = (int) v.getTag(R.id.operate_pos);
		DanceContact contact = adapter.datas.get(pos);

		String userId = contact.userid;
		// 操作文本
		if (TextUtils.isEmpty(userId)) { // 邀请加入app
			// 打开界面
			Intent intent = new Intent(adapter.mContext, InviteMobileJoinTeamActivity.class);
			intent.putExtra("mobile", contact.phoneNumber);
			intent.putExtra("nickname", contact.displayName);
			// The extra is keyed team_id but carries the adapter's groupId.
			intent.putExtra("team_id", adapter.groupId);
			adapter.mContext.startActivity(intent);
		} else { // 向对方发申请
			List<String> userIds = new ArrayList<String>();
			userIds.add(userId);

			// The callback gets the same contact object from datas so it can mark that row as
			// invited.
			OnRequestCallBack callBack = new InviteContactsFilterAdapterInviteCallBack(adapter, contact);
			// 添加舞队成员
			RequestFactory.getInstance().getSocialEngine().requestMemberAdd(callBack, userIds, adapter.groupId, null);
		}
	}

}
