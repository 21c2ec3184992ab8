/*
 * Handles the server reply to a pass or refuse decision on one join application. On success, or on
 * response code "3", it drops that row from the InviteTeamMemberAdapter list, lets a hosting
 * InviteTeamMemberActivity refresh its agree-all control, and redraws the list. Otherwise it shows
 * the server's message, and a network failure shows a generic error toast.
 */
package com.dralevo.squaredance.adapter;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.InviteTeamMemberActivity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.util.ToastUtils;

class ApplyCallBack implements OnRequestCallBack {

    final InviteTeamMemberAdapter adapter;

    /**
     * Index into adapter.datas captured when the button was tapped; the removal below is skipped
     * unless the list still has more than this many entries.
     */
    private int position;

    public ApplyCallBack(InviteTeamMemberAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onSuccess(int requestID, String desc, Object obj) {
        // A null result does nothing, and the cast relies on the request delivering a MapEntity.
        if (obj != null) {
            MapEntity entity = (MapEntity) obj;
            if (entity.isSuccess()
                    || "3".equals(entity.code)) {
                //更新列表
                if (adapter.datas != null && adapter.datas.size() > position) {
                    adapter.datas.remove(position);
                }
                // updateAgreeAllVisibility runs only when the adapter is hosted by InviteTeamMemberActivity.
                if (adapter.mContext instanceof InviteTeamMemberActivity) {
                    ((InviteTeamMemberActivity) adapter.mContext).updateAgreeAllVisibility();
                }
                // Runs after the removal, so the ListView rebinds rows with shifted positions and
                // fresh button tags.
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils.showShortToast(adapter.mContext, entity.msg);
            }
        }
    }

    @Override
    public void onFailure(int requestID, String desc) {
        ToastUtils.showShortToast(adapter.mContext, R.string.error_net);
    }
}
