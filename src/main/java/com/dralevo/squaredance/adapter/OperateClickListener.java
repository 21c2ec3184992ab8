/*
 * Handles pass and refuse taps in InviteTeamMemberAdapter rows. It takes the row position from the
 * button tag, looks up that ApplyItem, and sends one invitation decision for its apply_id, with
 * ApplyCallBack removing the row when the server accepts it.
 */
package com.dralevo.squaredance.adapter;

import android.view.View;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.ApplyListEntity.ApplyItem;

import java.util.ArrayList;
import java.util.List;

class OperateClickListener implements View.OnClickListener {

    final InviteTeamMemberAdapter adapter;

    OperateClickListener(InviteTeamMemberAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_pass:
            case R.id.tv_refuse:
                // The tag is the Integer position set in getView; views with any other id fall to
                // the default branch and do nothing.
                int pos = (Integer) view.getTag();
                ApplyCallBack applyCallBack = new ApplyCallBack(adapter, pos);
                ApplyItem applyItem = adapter.datas.get(pos);

                List<String> applyIds = new ArrayList<String>();
                applyIds.add(applyItem.apply_id);
                if (R.id.tv_pass == view.getId()) {
                    // Passing sends the value "2" and refusing sends "3"; both share the same
                    // callback, which removes the row on success either way.
                    RequestFactory.getInstance().getSocialEngine().requestMemberInvitation(applyCallBack, applyIds, "2");
                } else if (R.id.tv_refuse == view.getId()) {
                    RequestFactory.getInstance().getSocialEngine().requestMemberInvitation(applyCallBack, applyIds, "3");
                }
                break;
            default:
                break;
        }
    }
}
