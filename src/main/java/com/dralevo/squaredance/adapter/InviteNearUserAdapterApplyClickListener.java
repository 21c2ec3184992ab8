/*
 * Sends a team invite for the NearUserItem tagged on the tapped button, but only while the button
 * shows "邀请". The reply goes to InviteNearUserAdapterInviteCallback, which updates that same item.
 */
package com.dralevo.squaredance.adapter;

import android.view.View;
import android.widget.TextView;

import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.NearUserListEntity.NearUserItem;
import com.dralevo.squaredance.net.OnRequestCallBack;

import java.util.ArrayList;
import java.util.List;

class InviteNearUserAdapterApplyClickListener implements View.OnClickListener {
	final InviteNearUserAdapter adapter;

	InviteNearUserAdapterApplyClickListener(InviteNearUserAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// InviteNearUserAdapter.getView sets this tag on every operate row it binds.
		NearUserItem item = (NearUserItem) v.getTag();

		TextView tv = (TextView) v;
		String oper = tv.getText().toString();
		// 只有按钮文字为“邀请”时才发送邀请
		if ("邀请".equals(oper)) {
			// The single user id is wrapped in a list for requestMemberAdd, and adapter.groupId is
			// sent as the team.
			List<String> userIds = new ArrayList<String>();
			userIds.add(item.user_id);
			OnRequestCallBack inviteCallback = new InviteNearUserAdapterInviteCallback(adapter, item);
			// 添加舞队成员
			RequestFactory.getInstance().getSocialEngine().requestMemberAdd(inviteCallback, userIds, adapter.groupId, null);

		}
	}

}
