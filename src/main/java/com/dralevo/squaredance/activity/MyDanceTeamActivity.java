/*
 * Team detail screen: it loads group detail for group_id and fills the icon, name, member count,
 * and member and video grids. Rows open the member list, chat history, video list and invite
 * screens. The quit button, after confirmation, removes the current user. Replies arrive in
 * onSuccess keyed by request type: 3027 is the detail and 2000 is the removal. After a successful
 * quit, local messages for the IM group are deleted, the group id is added to a JSON list in
 * UserPrefs, an unread-count event is posted, and the screen finishes with result code 74.
 */
package com.dralevo.squaredance.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.GroupVideoAdapter;
import com.dralevo.squaredance.adapter.TeamMemberAdapter2;
import com.dralevo.squaredance.activity.temp.TeamMembersCoachVersionActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.db.MessageListDao;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.GroupDetailEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyDanceTeamActivity extends ToolBarBaseActivity implements View.OnClickListener {

    private String groupId;
    private String imGroupId;
    private View memberLayout;
    private View videoLayout;
    private GridView memberGridView;
    private GridView videoGridView;
    private ImageView groupIcon;
    private TextView groupNameText;
    private TextView memberCountText;
    private View watchHistoryHint;
    private View quitButton;
    private GroupDetailEntity.GroupDetailData groupDetail;

    /**
     * The adapters hold these same lists; updateGroupDetail clears and refills them in place and
     * then notifies, so the adapters need no new list.
     */
    private List<GroupDetailEntity.GroupMenberItem> memberList = new ArrayList<>();
    private List<GroupDetailEntity.GroupVideoItem> videoList = new ArrayList<>();

    private TeamMemberAdapter2 memberAdapter;
    private GroupVideoAdapter videoAdapter;
    /**
     * Read from the launching intent and passed on to the member screen.
     */
    private boolean isCoach;
    public static String EXTRA_GOTO_TYPE_KEY = "type_Goto";

    private RelativeLayout inviteLayout;
    private int gotoType;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_dance_team);
        toolBar.setHeaderTitlesSimple(getString(R.string.title_left), "舞队详情", null);
        initBackButton();
        memberLayout = findView(R.id.rl_1);
        videoLayout = findView(R.id.rl_2);
        watchHistoryHint = findView(R.id.tv_watch_history_hint);
        memberLayout.setOnClickListener(this);
        watchHistoryHint.setOnClickListener(this);


        inviteLayout = (RelativeLayout) findViewById(R.id.rel_invite_teamnumber);
        inviteLayout.setOnClickListener(this);
        memberGridView = findView(R.id.gv_member);
        videoGridView = findView(R.id.gv_video);
        quitButton = findView(R.id.bt_quit_the_team);
        quitButton.setOnClickListener(this);

        groupIcon = findView(R.id.iv_icon);
        groupNameText = findView(R.id.tv_group_name);
        memberCountText = findView(R.id.tv_member_count);

        memberAdapter = new TeamMemberAdapter2(this, memberList);
        videoAdapter = new GroupVideoAdapter(this, videoList);

        memberGridView.setFocusable(false);
        videoGridView.setFocusable(false);
        memberGridView.setAdapter(memberAdapter);
        videoGridView.setAdapter(videoAdapter);

        // The quit button is hidden when type_Goto is 1 or type is 1, and shown otherwise.
        gotoType = getIntent().getIntExtra(EXTRA_GOTO_TYPE_KEY, -1);
        if (gotoType == 1) {
            Logger.d("MyDanceTeamActivity", "typeGoto=>" + gotoType);
            quitButton.setVisibility(View.GONE);
        } else if (getIntent().getIntExtra("type", -1) == 1) {
            quitButton.setVisibility(View.GONE);
        } else {
            quitButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("group_id");

        Log.i("asdasda", groupId);
        // Starts with the value from the intent and is replaced by the server's m_group_id when
        // the detail loads.
        imGroupId = intent.getStringExtra("im_group_id");
        isCoach = intent.getBooleanExtra("isCoach", false);
        // The reply comes back to onSuccess with type 3027.
        ApiManager.getInstance().getGroupApi().getGroupDetail(this, groupId);
    }

    @Override
    protected void initListener() {
        videoLayout.setOnClickListener(this);
        // 舞秀视频
        videoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupDetailEntity.GroupVideoItem item = (GroupDetailEntity.GroupVideoItem) videoAdapter.getItem(position);
                startActivity(new Intent(MyDanceTeamActivity.this, VideoPlayerActivity.class)
                        .putExtra("video_id", item.video_id));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_invite_teamnumber:
                startActivity(new Intent(this, InviteTeamMemberActivity.class)
                        .putExtra("team_id", groupId));
                break;

            case R.id.rl_1:
                // groupDetail stays null until the detail reply succeeds; the member screen needs
                // its group_creater.
                if (groupDetail != null) {
                    startActivity(new Intent(this, TeamMembersCoachVersionActivity.class)
                            .putExtra("groupId", groupId).putExtra("im_group_id", imGroupId)
                            .putExtra("isCoach", isCoach).putExtra("group_creater", groupDetail.group_creater));
                } else {
                    ToastUtils.showShortToast(this, "获取舞队信息失败");
                }
                break;
            case R.id.tv_watch_history_hint:
                // Without loaded detail, the history hint does nothing and shows no message.
                if (groupDetail != null) {
                    String group_creater = groupDetail.group_creater;
                    startActivity(new Intent(this, TeamChatHistoryActivity.class)
                            .putExtra("group_creater", group_creater).putExtra("im_group_id", imGroupId));
                }
                break;
            case R.id.rl_2:
                startActivity(new Intent(this, VideoGroupListActivity.class)
                        .putExtra("group_id", groupId));
                break;
            case R.id.bt_quit_the_team:
                quitTeam();
                break;
        }
    }

    public void quitTeam() {
        DialogFactory.getInstance().showConfirm(this, null, "确认退出舞队？", new DialogClickListener() {
            @Override
            public void onClick(int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The list holds only the current user, so the request removes the user from
                    // the team; the reply arrives as type 2000.
                    String userId = UserPrefs.getInstance().getUserInfo().getUserId();
                    List<String> list = new ArrayList<>();
                    list.add(userId);
                    ApiManager.getInstance().getMemberApi().removeMembers(MyDanceTeamActivity.this, userId, groupId, list);
                }
            }
        });
    }

    @Override
    public void onSuccess(int type, String msg, Object result) {
        super.onSuccess(type, msg, result);
        switch (type) {
            case 3027:
                GroupDetailEntity data = (GroupDetailEntity) result;
                if (data.isSuccess()) {
                    updateGroupDetail(data);
                }
                break;
            case 2000:
                MapEntity data2 = (MapEntity) result;
                if (data2.isSuccess()) {
                    ToastUtils.showShortToast(this, "退出成功");

                    MessageListDao.deleteByFromType(imGroupId, new BooleanCallback() {
                        @Override
                        public void onResult(boolean result) {
                            // Quit group ids are stored as a JSON array string. For example, a
                            // stored ["a"] becomes ["a","b"] when quitting b, and stays ["a"] when
                            // quitting a again, because of the contains check.
                            String json = UserPrefs.getInstance().getQuiteGroupId();
                            ArrayList<String> quitGroupIdList;
                            if (!StringUtil.isEmpty(json)) {
                                quitGroupIdList = new Gson().fromJson(json, ArrayList.class);
                            } else {
                                quitGroupIdList = new ArrayList<>();
                            }
                            if (!quitGroupIdList.contains(imGroupId)) {
                                quitGroupIdList.add(imGroupId);
                            }
                            UserPrefs.getInstance().setQuiteGroupId(new Gson().toJson(quitGroupIdList));
                            EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
                            // Result code 74 tells the calling screen that the user has left the
                            // team.
                            MyDanceTeamActivity.this.setResult(74);
                            MyDanceTeamActivity.this.finish();
                        }
                    });

                } else {
                    ToastUtils.showShortToast(this, data2.msg);
                }
                break;
        }
    }

    private void updateGroupDetail(GroupDetailEntity data) {
        groupDetail = data.res_data;
        if (groupDetail != null) {
            ImageLoader.load(this, groupDetail.group_pic, groupIcon);
            groupNameText.setText(groupDetail.group_name);
            // The count is shown with the suffix 人; for example, 12 is shown as "12人".
            memberCountText.setText(groupDetail.member_count + "人");
            // Replaces the intent's IM group id; later clicks and the quit cleanup use this value.
            imGroupId = groupDetail.m_group_id;

            memberList.clear();
            // A null or empty member list leaves the grid empty after the clear above; the video
            // list below follows the same rule.
            if (groupDetail.member_list != null && groupDetail.member_list.size() > 0) {
                memberList.addAll(groupDetail.member_list);
            }
            memberAdapter.notifyDataSetChanged();

            videoList.clear();
            if (groupDetail.video_list != null && groupDetail.video_list.size() > 0) {
                videoList.addAll(groupDetail.video_list);
            }
            videoAdapter.notifyDataSetChanged();
        }
    }
}
