/*
 * Handles clicks on the MorePop menu entries. The join and create team screens open only while a
 * network is connected. Video selection and the user's videos open along with an analytics event.
 * The menu is then toggled.
 */
package com.dralevo.squaredance.utils;

import android.content.Intent;
import android.view.View;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.CreateDanceTeamActivity;
import com.dralevo.squaredance.activity.temp.JoinTeamActivity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

class MorePopClickListener implements View.OnClickListener{
    
    final MorePop morePop;

    MorePopClickListener(MorePop morePop) {
        super();
        this.morePop = morePop;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_team_popmenu:
                // Without a network the method returns before togglePopMenu, so the menu stays
                // open while the toast shows.
                if (!DeviceUtils.isNetworkConnected()) {
                    ToastUtils.showShortToast(morePop.mActivity, R.string.no_network_toast);
                    return;
                }
                morePop.mActivity.startActivity(new Intent(morePop.mActivity, JoinTeamActivity.class));
                break;
            case R.id.create_team_popmenu:
                if (!DeviceUtils.isNetworkConnected()) {
                    // The create entry shows a long toast, where the join entry shows a short one.
                    ToastUtils.showLongToast(morePop.mActivity, R.string.no_network_toast);
                    return;
                }
                morePop.mActivity.startActivity(new Intent(morePop.mActivity, CreateDanceTeamActivity.class));
                break;
            case R.id.upload_video_popmenu:
                morePop.toSelectVideoPager();
                MobclickAgent.onEvent(morePop.mActivity, UmengClickEvent.UmengEvent.SYFBXZ, UmengClickEvent.MMobChildEvent.SYFBXZ_menu1);
                break;
            case R.id.my_video_popmenu:
                morePop.toMyVideoPager();
                MobclickAgent.onEvent(morePop.mActivity, UmengClickEvent.UmengEvent.SYFBXZ, UmengClickEvent.MMobChildEvent.SYFBXZ_menu3);
                break;
            default:
                break;
        }
        // Reached for every handled id and for the default case. The menu is showing while it is
        // clicked, so this call dismisses it.
        morePop.togglePopMenu();
    }
}
