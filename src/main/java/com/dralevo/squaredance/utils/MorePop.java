/*
 * Shows a drop-down menu anchored to a given view. Its entries join or create a team, upload a
 * video and open the user's videos. Clicks go to MorePopClickListener, and touches on the menu
 * body toggle it closed through MorePopTouchListener. MorePopDismissListener undoes the window
 * dimming that togglePopMenu applies when it shows the menu.
 */
package com.dralevo.squaredance.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.MyGroupActivity;
import com.dralevo.squaredance.activity.SelectVideoActivity;

public class MorePop {
    private final TextView tv_upload_video;
    private final View view_line;
    Activity mActivity;

    private View menuWindow;    //菜单的View
    private PopupWindow menuPopWindow;    //下拉式 弹出 菜单

    private View iv_more;

    /**
     * 初始化 PopWindow_Menu
     * 注意 下拉式 弹出 菜单解决方案
     */
    public MorePop(Activity ac, View iv_more) {
        mActivity = ac;
        this.iv_more = iv_more;
        //获取LayoutInflater实例
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        //PopupWindow 的布局,也就是弹出来的 PopupWindow 界面
        menuWindow = inflater.inflate(R.layout.view_pop_more, null);

        menuPopWindow = new PopupWindow(menuWindow,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopWindow.setOutsideTouchable(true);

        menuPopWindow.setFocusable(true);
        menuPopWindow.update();
        // A transparent background, together with the outside-touchable and focusable settings,
        // lets a tap outside the menu close it without drawing anything.
        menuPopWindow.setBackgroundDrawable(new ColorDrawable(0));

        TextView join_item = (TextView) menuWindow.findViewById(R.id.join_team_popmenu);
        TextView create_item = (TextView) menuWindow.findViewById(R.id.create_team_popmenu);
        TextView my_video = (TextView) menuWindow.findViewById(R.id.my_video_popmenu);


        // Kept as a field, together with the divider line, so setUploadVisibility can hide or show
        // the upload entry.
        tv_upload_video = (TextView) menuWindow.findViewById(R.id.upload_video_popmenu);
        view_line = menuWindow.findViewById(R.id.view_line);

        // One shared listener dispatches on the clicked view's id.
        MorePopClickListener listener = new MorePopClickListener(this);
        join_item.setOnClickListener(listener);
        create_item.setOnClickListener(listener);
        tv_upload_video.setOnClickListener(listener);
        my_video.setOnClickListener(listener);

        menuWindow.setOnTouchListener(new MorePopTouchListener(this));
        menuPopWindow.setOnDismissListener(new MorePopDismissListener(this));
    }


    final void toMyVideoPager() {
        Intent intent = new Intent(mActivity, MyGroupActivity.class);
        mActivity.startActivity(intent);
    }

    final void toSelectVideoPager() {
        Intent intent = new Intent(mActivity, SelectVideoActivity.class);
        //设置是否显示拍摄
        intent.putExtra("show_camera", false);
        //设置选择模式
        intent.putExtra("select_count_mode", 0);
        // The result arrives in the hosting activity's onActivityResult under REQUEST_IMAGE.
        mActivity.startActivityForResult(intent, REQUEST_IMAGE);
    }

    public static final int REQUEST_IMAGE = 2001;

    /**
     * Takes a View visibility constant such as View.GONE and applies it to the upload entry and
     * its divider together.
     */
    public void setUploadVisibility(int visibility) {
        view_line.setVisibility(visibility);
        tv_upload_video.setVisibility(visibility);
    }

    /**
     * 对 PopupWindow 弹出菜单 进行切换 弹出/消失
     *
     * @return 切换后菜单是否显示
     */
    public boolean togglePopMenu() {
        return togglePopMenu(0, 0);
    }

    /**
     * xoff and yoff shift the menu from the anchor's bottom-left corner. Returns false after
     * dismissing and true after showing. Showing also dims the activity window to alpha 0.8, which
     * MorePopDismissListener sets back to 1.
     */
    public boolean togglePopMenu(int xoff, int yoff) {
        boolean isShow = false;
        if (menuPopWindow != null && menuPopWindow.isShowing()) {
            menuPopWindow.dismiss();// 消失
            isShow = false;
        } else {
            if (menuPopWindow != null) {
                menuPopWindow.showAsDropDown(iv_more, xoff, yoff);
                WindowManager.LayoutParams lp = mActivity.getWindow()
                        .getAttributes();
                lp.alpha = 0.8f;
                mActivity.getWindow().setAttributes(lp);
            }
            isShow = true;
        }
        return isShow;
    }
}
