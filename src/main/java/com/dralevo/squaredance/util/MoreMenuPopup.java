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
 * 首页/消息页右上角的“更多”下拉菜单：加入舞队、创建舞队、从本地上传视频、查看舞队视频。
 * 菜单显示时窗口变暗到 0.8，消失时恢复。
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

        // 背景不能为空，否则点外部不会消失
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

        // 点到菜单空白处也关闭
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
     * 上传视频一项和它的分隔线一起显示或隐藏
     */
    public void setItemVisibility(int visibility) {
        uploadLine.setVisibility(visibility);
        uploadItem.setVisibility(visibility);
    }

    /**
     * 切换显示/消失，返回切换后是否显示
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
                // 没网时菜单不关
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
                // 选中视频后由 SelectVideoActivity 打开发布页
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
