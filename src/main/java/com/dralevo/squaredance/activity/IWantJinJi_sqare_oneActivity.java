/*
 * Checks whether the logged-in user meets the student-count and original-video-count thresholds
 * for their next square-dance level, as the first step of a promotion flow. On start it disables
 * the next button and requests the user's info. The reply (request code 26) fills the counts and
 * then switches on the current rank to choose the messages and whether the button is enabled.
 * Tapping next moves on to the second step and closes this screen.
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
import com.dralevo.squaredance.entity.UserInfoListEntity;

import java.util.List;

public class IWantJinJi_sqare_oneActivity extends ToolBarBaseActivity implements View.OnClickListener {
    private Button nextButton;
    private TextView dancerNumView;
    private TextView videoNumView;
    /**
     * Level parsed from the first user record; it stays 0 until a successful reply arrives, and 0
     * matches no case in the rank switch.
     */
    private int rank;
    private int dvRank;
    private TextView dancerMsgView;
    private TextView videoMsgView;
    /**
     * Counts are kept as strings for display and parsed back to ints for each threshold check.
     */
    private String memberCountText;
    private String videoCountText;

    @Override
    protected void initView() {
        setContentView(R.layout.iwantjinji_sqare_one_activity);
        toolBar.setHeaderTitlesSimple("返回", "广场舞晋级", null);
        initBackButton();
        dancerNumView = (TextView) findViewById(R.id.tv_dancer_num);
        videoNumView = (TextView) findViewById(R.id.tv_shipin_num);
        dancerMsgView = (TextView) findViewById(R.id.msg_dancer);
        videoMsgView = (TextView) findViewById(R.id.msg_shipin);
        nextButton = (Button) findViewById(R.id.btn_next);
        // Disabled until the user-info reply shows the requirements are met, so the user cannot
        // move on before the check has run.
        nextButton.setEnabled(false);
        // 先获取用户身份
        ApiManager.getInstance().getPrimaryProvider().requestUserInfo(this, UserPrefs.getInstance().getUserInfo().getUserId());
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this, IWantJinJi_sqare_secondActivity.class);
        startActivity(intent);
        // Finishing here means pressing back on the second step does not return to this check
        // screen.
        finish();
    }

    @Override
    public void onSuccess(int requestCode, String msg, Object data) {
        super.onSuccess(requestCode, msg, data);
        switch (requestCode) {
            // 26 is the reply to the requestUserInfo call made in initView.
            case 26:
                UserInfoListEntity userInfoListEntity = (UserInfoListEntity) data;
                if (userInfoListEntity.isSuccess()) {
                    // Only the first entry of user_ids is read; the rank comes as a string and is
                    // parsed to an int.
                    List<UserInfoListEntity.UserInfo> userIds = userInfoListEntity.res_data.user_ids;
                    dvRank = userIds.get(0).dv_rank;
                    rank = Integer.parseInt(userIds.get(0).rank);
                    memberCountText = String.valueOf(userIds.get(0).member_count);
                    videoCountText = String.valueOf(userIds.get(0).video_count);
                    dancerNumView.setText(memberCountText + "人");
                    videoNumView.setText(videoCountText + "个");
                }
                // This switch sits outside the isSuccess check, so on an unsuccessful reply it
                // works with whatever rank and count strings were set before.
                switch (rank) {
                    // Rank 1 shows no message and changes nothing, so the button stays as initView
                    // left it, disabled.
                    case 1:
                        break;
                    case 2:
                        // Rank 2 checks only the student count: 200 or more enables the button,
                        // and the video count is ignored.
                        if (Integer.parseInt(memberCountText) >= 200) {
                            dancerMsgView.setText("注：已达到学员数要求200人 , 视频数无要求");
                            nextButton.setEnabled(true);
                        } else {
                            dancerMsgView.setText("注：当前学员不足200人，不符要求");
                            nextButton.setEnabled(false);
                        }
                        break;
                    case 3:
                        if (Integer.parseInt(memberCountText) >= 300) {
                            dancerMsgView.setText("注：已达到学员数要求300人 ");
                        } else {
                            dancerMsgView.setText("注：当前学员不足300人，不符要求");
                            nextButton.setEnabled(false);
                        }
                        if (Integer.parseInt(videoCountText) >= 5) {
                            videoMsgView.setText("注：已达到原创视频数要求5个");
                        } else {
                            videoMsgView.setText("注：当前原创视频数不足5个，不符要求");
                            nextButton.setEnabled(false);
                        }
                        // This combined test has the final say on the button. For example, 320
                        // students and 4 videos sets the student note to met and the video note to
                        // short, and the button ends up disabled here.
                        if (Integer.parseInt(memberCountText) >= 300 && Integer.parseInt(videoCountText) >= 5) {
                            nextButton.setEnabled(true);
                        } else {
                            nextButton.setEnabled(false);
                        }
                        break;
                    case 4:
                        if (Integer.parseInt(memberCountText) >= 500) {
                            dancerMsgView.setText("注：已达到学员数要求500人");
                        } else {
                            dancerMsgView.setText("注：当前学员不足500人，不符要求");
                            nextButton.setEnabled(false);
                        }
                        if (Integer.parseInt(videoCountText) >= 15) {
                            videoMsgView.setText("注：已达到原创视频数要求 15个");
                        } else {
                            videoMsgView.setText("注：当前原创视频数不足15个，不符要求");
                            nextButton.setEnabled(false);
                        }
                        if (Integer.parseInt(memberCountText) >= 500 && Integer.parseInt(videoCountText) >= 15) {
                            nextButton.setEnabled(true);
                        } else {
                            nextButton.setEnabled(false);
                        }
                        break;
                    case 5:
                        if (Integer.parseInt(memberCountText) >= 1000) {
                            dancerMsgView.setText("注：已达到学员数要求1000人");
                        } else {
                            dancerMsgView.setText("注：当前学员不足1000人，不符要求");
                            nextButton.setEnabled(false);
                        }
                        if (Integer.parseInt(videoCountText) >= 30) {
                            videoMsgView.setText("注：已达到原创视频数要求 30个");
                        } else {
                            videoMsgView.setText("注：当前原创视频数不足30个，不符要求");
                            nextButton.setEnabled(false);
                        }
                        if (Integer.parseInt(memberCountText) >= 1000 && Integer.parseInt(videoCountText) >= 30) {
                            nextButton.setEnabled(true);
                        } else {
                            nextButton.setEnabled(false);
                        }
                        break;
                    case 6:
                        // Rank 6 has no higher level, so only the note is shown and the button
                        // stays disabled.
                        dancerMsgView.setText("注：您已经是最高等级广场舞教练");
                        nextButton.setEnabled(false);
                        break;
                }
                break;
        }
    }
}
