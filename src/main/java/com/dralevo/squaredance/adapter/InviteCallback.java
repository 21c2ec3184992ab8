/*
 * Processes the reply to an invite sent for one searched user. On success, or on response code
 * "7", it records the user id through InviteTeamMemberActivity.addInvite, marks the item as
 * invited and redraws, so the row switches to the status layout; otherwise the server message is
 * toasted.
 */
package com.dralevo.squaredance.adapter;

import com.dralevo.squaredance.activity.InviteTeamMemberActivity;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.SearchUserListEntity.SearchUserItem;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.util.ToastUtils;

class InviteCallback implements OnRequestCallBack {

    final InviteSearchUserAdapter adapter;

    private SearchUserItem item;

    public InviteCallback(InviteSearchUserAdapter adapter, SearchUserItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onSuccess(int requestID, String desc, Object obj) {
        if (obj != null) {
            BaseEntity entity = (BaseEntity) obj;
            if (entity.isSuccess()//邀请成功
                    || "7".equals(entity.code)) {
                InviteTeamMemberActivity.addInvite(item.user_id);
                // group_status 1 makes getItemViewType return the status type, and getView then
                // shows the invited label instead of the button.
                item.group_status = 1;
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils.showShortToast(adapter.context, entity.msg);
            }
        }
    }

    /**
     * Network failure leaves the item untouched, so the row keeps its invite button and can be
     * tapped again.
     */
    @Override
    public void onFailure(int requestID, String desc) {
    }
}
