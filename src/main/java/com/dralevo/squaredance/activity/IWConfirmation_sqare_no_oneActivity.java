/*
 * Checks the member count for the no-permission certification before the flow can continue.
 * initView disables Next and requests the user's info. onSuccess then shows the member and video
 * counts and enables Next only when there are at least 100 members. Next opens the second step and
 * closes this screen.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;

/**
 *无权限  第一步
 */
public class IWConfirmation_sqare_no_oneActivity extends ToolBarBaseActivity implements View.OnClickListener {
    private Button nextNo;
    private TextView tv_dancerNum;
    private TextView tv_videoNum;
    private String dancerNum;
    private String videoNum;
    private int memberCount;
    private boolean enoughDancers;
    private TextView msg, msg_video;
    @Override
    protected void initView() {
        setContentView(R.layout.iwantconfirmation_square_no_one_activity);

        toolBar.setHeaderTitlesSimple("返回", "广场舞认证", null);

        initBackButton();

        tv_dancerNum = (TextView) findViewById(R.id.tv_dancer_num);
        tv_videoNum = (TextView) findViewById(R.id.tv_shipin_num);
        msg = (TextView) findViewById(R.id.msg_dancer);
        msg_video = (TextView) findViewById(R.id.msg_shipin);
        nextNo = (Button) findViewById(R.id.btn_next);
        // Next stays disabled until the response arrives, so the user cannot skip the check.
        nextNo.setEnabled(false);
        enoughDancers = false;
        ApiManager.getInstance().getPrimaryProvider().requestUserInfo(this, UserPrefs.getInstance().getUserInfo().getUserId());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        nextNo.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The listener ignores the view id; only Next is registered with it.
        Intent intent = new Intent();
        intent.setClass(IWConfirmation_sqare_no_oneActivity.this, IWConfirmation_sqare_no_secondActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSuccess(int requestCode, String msg, Object result) {
        super.onSuccess(requestCode, msg, result);
        switch (requestCode) {
            case 0x1a:
                // The counts are read from the stored user info in UserPrefs, not from result.
                memberCount = UserPrefs.getInstance().getUserInfo().getMemberCount();
                dancerNum = String.valueOf(UserPrefs.getInstance().getUserInfo().getMemberCount());
                videoNum = String.valueOf(UserPrefs.getInstance().getUserInfo().getVideoCount());
                tv_dancerNum.setText(dancerNum + "人");
                tv_videoNum.setText(videoNum + "个");
                // Example: 99 members keeps Next disabled and shows the shortfall note, while 100
                // enables it. The video count is only displayed and never affects the button.
                if (Integer.parseInt(dancerNum) >= 100) {
                    enoughDancers = true;
                    this.msg.setText("注：已达到学员数要求100人");
                    msg_video.setText("注：视频数无要求");
                    nextNo.setEnabled(true);
                } else {
                    enoughDancers = false;
                    this.msg.setText("注：当前学员不足100人，不符要求");
                    msg_video.setText("注：视频数无要求");
                    nextNo.setEnabled(false);
                }
                break;
                default:
                    break;
        }
    }
}
