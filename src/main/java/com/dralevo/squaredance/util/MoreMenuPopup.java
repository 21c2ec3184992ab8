package com.dralevo.squaredance.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.CreateDanceTeamActivity;
import com.dralevo.squaredance.activity.MyGroupActivity;
import com.dralevo.squaredance.activity.SelectVideoActivity;
import com.dralevo.squaredance.activity.temp.JoinTeamActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * The "more" drop-down at the top right of the home / message screens: join a team, create a team, upload a local video, view team videos.
 * While the menu shows, the window is dimmed to 0.8; restored when it closes.
 */
public class MoreMenuPopup implements View.OnClickListener {
    private final Activity activity;
    private final ImageView anchor;
    private final PopupWindow popupWindow;
    private final TextView uploadItem;
    private final View uploadLine;

    public MoreMenuPopup(Activity activity, ImageView anchor) {
        this.activity = activity;
        this.anchor = anchor;
        View menuView = LayoutInflater.from(activity).inflate(R.layout.view_pop_more, null);

        // The background must not be null, or tapping outside will not dismiss it
        popupWindow = new PopupWindow(menuView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        uploadItem = (TextView) menuView.findViewById(R.id.upload_video_popmenu);
        uploadLine = menuView.findViewById(R.id.view_line);
        menuView.findViewById(R.id.join_team_popmenu).setOnClickListener(this);
        menuView.findViewById(R.id.create_team_popmenu).setOnClickListener(this);
        menuView.findViewById(R.id.my_video_popmenu).setOnClickListener(this);
        uploadItem.setOnClickListener(this);

        // Tapping an empty part of the menu also closes it
        menuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !togglePopup();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * Shows or hides the upload-video item together with its divider
     */
    public void setItemVisibility(int visibility) {
        uploadLine.setVisibility(visibility);
        uploadItem.setVisibility(visibility);
    }

    /**
     * Toggles shown / dismissed; returns whether it is shown afterwards
     */
    public boolean togglePopup() {
        return show(0, 0);
    }

    public boolean show(int xoff, int yoff) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            return false;
        }
        popupWindow.showAsDropDown(anchor, xoff, yoff);
        setWindowAlpha(0.8f);
        return true;
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_team_popmenu:
                // With no network the menu stays open
                if (!DeviceUtils.isNetworkConnected()) {
                    ToastUtils.showShortToast(activity, R.string.network_unavailable);
                    return;
                }
                activity.startActivity(new Intent(activity, JoinTeamActivity.class));
                break;
            case R.id.create_team_popmenu:
                if (!DeviceUtils.isNetworkConnected()) {
                    ToastUtils.showLongToast(activity, R.string.network_unavailable);
                    return;
                }
                activity.startActivity(new Intent(activity, CreateDanceTeamActivity.class));
                break;
            case R.id.upload_video_popmenu:
                // After a video is picked, SelectVideoActivity opens the publish screen
                Intent intent = new Intent(activity, SelectVideoActivity.class);
                intent.putExtra("show_camera", false);
                intent.putExtra("select_count_mode", 0);
                activity.startActivity(intent);
                MobclickAgent.onEvent(activity, TrackingConstants.Codes.syfbxz, TrackingConstants.Labels.uploadFromLocal);
                break;
            case R.id.my_video_popmenu:
                activity.startActivity(new Intent(activity, MyGroupActivity.class));
                MobclickAgent.onEvent(activity, TrackingConstants.Codes.syfbxz, TrackingConstants.Labels.viewTeamVideo);
                break;
            default:
                break;
        }
        togglePopup();
    }
}
