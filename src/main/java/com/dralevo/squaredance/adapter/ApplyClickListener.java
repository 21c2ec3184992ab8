/*
 * Click handler shared by the invite buttons in InviteSearchUserAdapter rows. It reads the
 * SearchUserItem stored as the view's tag and, when the button shows the invite label, sends a
 * member-add request for that single user to the adapter's group, with InviteCallback handling the
 * reply.
 */
package com.dralevo.squaredance.adapter;

import android.view.View;
import android.widget.TextView;

import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.SearchUserListEntity.SearchUserItem;

import java.util.ArrayList;
import java.util.List;

class ApplyClickListener implements View.OnClickListener {

    final InviteSearchUserAdapter adapter;

    ApplyClickListener(InviteSearchUserAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        SearchUserItem item = (SearchUserItem) view.getTag();
        // The label text decides the action, so only a TextView whose text equals OPER_DESC_INVITE
        // sends anything; other labels do nothing.
        String operDesc = ((TextView) view).getText().toString();

        if (adapter.OPER_DESC_INVITE.equals(operDesc)) {//邀请
            List<String> ids = new ArrayList<String>();
            ids.add(item.user_id);
            InviteCallback callback = new InviteCallback(adapter, item);

            // groupId is read at click time, so setGroupId has to be called on the adapter before
            // users can tap.
            RequestFactory.getInstance().getSocialEngine().requestMemberAdd(callback, ids, adapter.groupId, null);
        }
    }
}
