/*
 * Opens the poster's user circle from the DanceCircleItem in the clicked view's tag, using its
 * user id, nickname and avatar.
 */
package com.dralevo.squaredance.adapter;

import android.view.View;

import com.dralevo.squaredance.entity.DanceCircleItem;

class HeadClickListener implements View.OnClickListener {
    private final CircleAdapter adapter;

    HeadClickListener(CircleAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Does nothing while the adapter is in self mode.
        if(!adapter.selfMode){
            DanceCircleItem item = (DanceCircleItem)v.getTag();
            adapter.openUserCircle(item.user_id, item.nickname, item.avatar);
        }
    }
}
