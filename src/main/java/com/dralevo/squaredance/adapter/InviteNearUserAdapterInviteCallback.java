/*
 * Handles the reply to a nearby-user invite. A success, or a reply with code "7", records the user
 * id with InviteTeamMemberActivity.addInvite, sets the item's group_status to 1 and redraws, so
 * getItemViewType shows the row as invited.
 */
package com.dralevo.squaredance.adapter;

import com.dralevo.squaredance.activity.InviteTeamMemberActivity;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.NearUserListEntity.NearUserItem;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.util.ToastUtils;

/**
 * 
 * 类描述： 邀请加入舞队的回调
 * 
 */
class InviteNearUserAdapterInviteCallback implements OnRequestCallBack {
	final InviteNearUserAdapter adapter;
	private NearUserItem item;

	public InviteNearUserAdapterInviteCallback(InviteNearUserAdapter adapter, NearUserItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onSuccess(int event, String message, Object obj) {
		if (obj != null) {
			BaseEntity baseEntity = (BaseEntity) obj;
			if (baseEntity.isSuccess() || "7".equals(baseEntity.code)) { // 邀请成功
				InviteTeamMemberActivity.addInvite(item.user_id);
				// Because the item is the one held in the adapter's list, this change takes effect
				// on the redraw below.
				item.group_status = 1;
				adapter.notifyDataSetChanged();
			} else {
				// Any other code shows the server's msg as a toast, and a null obj does nothing.
				ToastUtils.showShortToast(adapter.mContext, baseEntity.msg);
			}
		}
	}

	@Override
	public void onFailure(int event, String message) {
	}
}
