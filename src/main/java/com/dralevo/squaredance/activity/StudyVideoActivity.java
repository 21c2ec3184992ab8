/*
 * Lets the user pick one or more of their dance teams and share a study video, named by the
 * "video_id" and "video_name" extras, with them. initData requests the user's groups, and
 * groupCallback builds one CheckDanceView per group. It keeps groupViews and groups in the same
 * order, so the i-th view stands for the i-th group. Pressing share walks that pair of lists,
 * reports a video_study action per checked team, sends one studyVideo request for all of them and
 * sends a chat message to each team's m_group_id. When there are no teams, the empty view offers a
 * dialog to create or join one.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.activity.temp.JoinTeamActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.XmppMessageHelper;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.MyGroupEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.view.CheckDanceView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyVideoActivity extends ToolBarBaseActivity implements View.OnClickListener {

    private LinearLayout groupContainer;
    private String videoId;
    private Button shareButton;
    private TextView createGroupView;
    private LinearLayout emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyDesc;
    /**
     * Parallel to groups: index i in both lists refers to the same team, and both are cleared and
     * refilled together in groupCallback.
     */
    private List<CheckDanceView> groupViews = new ArrayList<>();
    private List<MyGroupEntity.MyGroupItem> groups = new ArrayList<>();
    /**
     * scrollView and bottomBar are shown only while at least one group is listed.
     */
    private View scrollView;
    private View bottomBar;
    private ProgressBar progressBar;
    private String videoName;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_study_video);
        toolBar.setHeaderTitlesSimple("返回", "选择舞队", null);
        groupContainer = (LinearLayout) findView(R.id.ll_container);
        shareButton = (Button) findView(R.id.btn_share);
        scrollView = (View) findView(R.id.scrollView);
        bottomBar = (View) findView(R.id.rl_buttom);
        progressBar = (ProgressBar) findView(R.id.imageProgress);

        emptyLayout = (LinearLayout) findView(R.id.empty_view);
        emptyIcon = (ImageView) findView(R.id.iv_empty);
        emptyDesc = (TextView) findView(R.id.tv_empty_desc);
        createGroupView = (TextView) findView(R.id.tv_create_group);
    }

    @Override
    protected void initData() {
        videoId = getIntent().getStringExtra("video_id");
        videoName = getIntent().getStringExtra("video_name");
        progressBar.setVisibility(View.VISIBLE);
        // The progress bar shown just before this call is hidden by both onSuccess and onFailure
        // of groupCallback.
        ApiManager.getInstance().getGroupApi().requestMyGroups(groupCallback, 500, null, "2");
    }

    @Override
    protected void initListener() {
        shareButton.setOnClickListener(this);
        createGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateOrJoinDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // groupIds feeds the server calls and mGroupIds the chat messages; both are filled from
        // the same checked items, so they share length and order.
        List<String> groupIds = new ArrayList<>();
        List<String> mGroupIds = new ArrayList<>();
        for (int i = 0; i < groupViews.size(); i++) {
            if (groupViews.get(i).isChecked()) {
                MyGroupEntity.MyGroupItem item = groups.get(i);
                groupIds.add(item.group_id);
                mGroupIds.add(item.m_group_id);
            }
        }

        // With no teams loaded, groupViews is empty and this branch is taken as well.
        if (groupIds.size() == 0) {//至少选择一个分享的群组
            ToastUtils.showShortToast(this, "请选择分享的舞队");
        } else if (videoId == null) {//参数不全
            ToastUtils.showShortToast(this, "没有找到分享视频");
        } else {
            // One report per team: three checked teams give three reportAction calls but only one
            // studyVideo call carrying all three ids.
            for (String groupId : groupIds) {
                Map<String, Object> params = new HashMap<>();
                params.put("user_id", UserPrefs.getInstance().getUserInfo().getUserId());
                params.put("video_id", videoId);
                params.put("group_id", groupId);
                ApiManager.getInstance().getSquareApi().reportAction(reportCallback, "video_study", params, "StudyVideoActivity", null, "video_study");
            }
            // Passes this activity as the callback, so the activity's own onSuccess handles the
            // reply.
            ApiManager.getInstance().getSecondaryProvider().studyVideo(this, videoId, groupIds);
            // Chat messages go out right away, without waiting for the studyVideo reply.
            for (String mId : mGroupIds) {
                XmppMessageHelper.sendStudyMessage(mId, videoName);
            }
        }
    }

    /**
     * Receives the per-team video_study replies so that they do not reach the activity's onSuccess.
     */
    private final ResultCallback reportCallback = new ResultCallback() {

        @Override
        public void onFailure(int type, String message) {
        }

        @Override
        public void onSuccess(int type, String message, Object result) {
        }
    };

    /**
     * Receives the requestMyGroups result; it alone rebuilds the team list and chooses between the
     * list, the empty state and the error state.
     */
    ResultCallback groupCallback = new ResultCallback() {

        @Override
        public void onFailure(int type, String message) {
            progressBar.setVisibility(View.GONE);
            // A failure after teams were shown keeps the old list and only toasts; the error
            // screen is used only when nothing has been loaded.
            if (groups.size() == 0) { // 显示空屏幕
                emptyLayout.setVisibility(View.VISIBLE);
                emptyIcon.setImageResource(R.mipmap.icon_load_error);
                emptyDesc.setText(R.string.net_error);
                createGroupView.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
            } else {
                ToastUtils.showShortToast(StudyVideoActivity.this, getString(R.string.net_error));
            }
        }

        @Override
        public void onSuccess(int type, String message, Object result) {
            progressBar.setVisibility(View.GONE);
            MyGroupEntity entity = (MyGroupEntity) result;
            if (entity.isSuccess()) {
                com.dralevo.squaredance.entity.MyGroupEntity.MyGroupData res_data = entity.res_data;
                // A null res_data leaves the previous groups and views in place, and the size
                // check below then decides the screen.
                if (res_data != null) {
                    groups.clear();
                    groups.addAll(res_data.list);
                    groupViews.clear();
                    groupContainer.removeAllViews();
                    for (int i = 0; i < groups.size(); i++) {
                        final MyGroupEntity.MyGroupItem item = groups.get(i);
                        final CheckDanceView checkView = new CheckDanceView(StudyVideoActivity.this);
                        checkView.setName(item.group_name);//舞队名
                        checkView.setShowLine(true);
                        // The last row gets no divider, so a list of three shows lines under the
                        // first two only.
                        if (i == groups.size() - 1) {
                            checkView.setShowLine(false);
                        }
                        // Every row starts unchecked, so a reload loses earlier selections.
                        checkView.setChecked(false);
                        ImageLoader.loadCircle(this,item.group_pic,checkView.getImageView());
                        checkView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Each row toggles only its own checked state; onClick reads the
                                // states when share is pressed.
                                checkView.setChecked(!checkView.isChecked());
                            }
                        });
                        groupViews.add(checkView);
                        groupContainer.addView(checkView);
                    }
                }

                // An empty list shows the create-group link, unlike the error states, which hide
                // it.
                if (groups.size() == 0) { // 显示空屏幕
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyIcon.setImageResource(R.mipmap.icon_empty);
                    emptyDesc.setText(R.string.you_no_group);
                    createGroupView.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                }
            } else {
                // A reply that is not a success, with nothing loaded yet, shows the same error
                // screen as onFailure; otherwise the current list stays.
                if (groups.size() == 0) { // 显示空屏幕
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyIcon.setImageResource(R.mipmap.icon_load_error);
                    emptyDesc.setText(R.string.net_error);
                    createGroupView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Receives the reply of the studyVideo call, which passes this as callback. The result type is
     * not checked, and a successful reply toasts and closes the screen.
     */
    @Override
    public void onSuccess(int type, String message, Object result) {
        super.onSuccess(type, message, result);
        MapEntity entity = (MapEntity) result;
        if (entity.isSuccess()) {
            MobclickAgent.onEvent(this, TrackingConstants.Codes.zzxxsps);
            ToastUtils.showShortToast(this, "学习成功");
            finish();
        } else {
            ToastUtils.showShortToast(this, "学习失败");
        }
    }

    /**
     * The dialog lists two choices, and which is their index: 0 opens CreateDanceTeamActivity and
     * 1 opens JoinTeamActivity, each only when the network is up, and this screen stays open
     * underneath.
     */
    private void showCreateOrJoinDialog() {
        List<String> list = new ArrayList<>();
        list.add("创建舞队");
        list.add("加入舞队");

        DialogFactory.getInstance().showBottomList(StudyVideoActivity.this, list
                , new DialogClickListener() {
                    @Override
                    public void onClick(int which) {
                        switch (which) {
                            case 0: // 创建舞队
                                if (!DeviceUtils.isNetworkConnected()) {
                                    ToastUtils.showLongToast(StudyVideoActivity.this, R.string.network_unavailable);
                                    return;
                                }

                                Intent intent = new Intent(StudyVideoActivity.this, CreateDanceTeamActivity.class);
                                startActivity(intent);
                                break;
                            case 1: // 加入舞队
                                if (!DeviceUtils.isNetworkConnected()) {
                                    ToastUtils.showShortToast(StudyVideoActivity.this, R.string.network_unavailable);
                                    return;
                                }

                                Intent intent2 = new Intent(StudyVideoActivity.this, JoinTeamActivity.class);
                                startActivity(intent2);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }
}
