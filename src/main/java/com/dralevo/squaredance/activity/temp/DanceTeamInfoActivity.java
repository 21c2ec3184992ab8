/*
 * Shows one dance team's icon, name, coach nickname and a grid of video previews, and lets the
 * viewer open a video, see all of the team's videos, or apply to join. initData reads the intent
 * extras, wires the grid to the shared videoList and requests the group detail, so it depends on
 * the views that initView binds. Replies arrive in onSuccess keyed by request code: 3027 fills the
 * header and the grid, 3025 reports the join application, and 26 is a user list. onFailure only
 * closes the progress dialog and shows a generic network error.
 */
package com.dralevo.squaredance.activity.temp;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.GroupVideoPreviewAdapter;
import com.dralevo.squaredance.activity.VideoGroupListActivity;
import com.dralevo.squaredance.activity.VideoPlayerActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.GroupDetailEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.UserInfoListEntity;
import com.dralevo.squaredance.login_register.LoginActivity;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DanceTeamInfoActivity extends ToolBarBaseActivity implements View.OnClickListener {
    private ImageView groupIcon;//组图标
    private TextView groupNameView;//组名
    /**
     * Filled with the coach nickname passed in the intent, not with a member count.
     */
    private TextView peopleCountView;//教练昵称
    private RelativeLayout seeAllLayout;//显示全部视频
    private GridView videoGrid;//视频
    private GroupVideoPreviewAdapter videoAdapter;
    /**
     * The adapter is built on this same list instance, so the grid follows it only while it is
     * changed in place with clear/addAll and then notified.
     */
    private List<GroupDetailEntity.GroupVideoItem> videoList = new ArrayList<>();
    private Intent intent;
    private String groupId;//组id
    private String groupPic;//组图
    private String groupName;//组名
    private String nickname;//教练昵称
    private RelativeLayout bottomLayout;//底部
    private Button addTeamButton;//申请加入舞队

    @Override
    protected void initView() {
        setContentView(R.layout.activity_dance_team_info);
        groupIcon = (ImageView) findView(R.id.iv_group_icon);
        groupNameView = (TextView) findView(R.id.tv_group_name);
        peopleCountView = (TextView) findView(R.id.tv_people_count);
        seeAllLayout = (RelativeLayout) findView(R.id.rl_seeAll);
        videoGrid = (GridView) findView(R.id.gridview_video);
        addTeamButton = (Button) findView(R.id.btn_askFor_addTeam);
        bottomLayout = (RelativeLayout) findView(R.id.rl_buttom);
        // The title bar is set up after every view is bound, as the last step of initView.
        setupTitleBar();
    }

    private void setupTitleBar() {
        // Left text is the shared back label, the centre is a fixed title, and there is no right
        // item.
        toolBar.setHeaderTitlesSimple(getString(R.string.title_left), "查看舞队信息", null);
        initBackButton();
    }

    @Override
    protected void initData() {

        // The extras come from whichever screen opened this one; group_id must be present because
        // it is dereferenced below and sent with every request.
        intent = getIntent();
        groupName = intent.getStringExtra("group_name");
        groupPic = intent.getStringExtra("group_pic");
        groupId = intent.getStringExtra("group_id");
        nickname = intent.getStringExtra("nickname");
        //创建组的教练Id
        String group_creater = intent.getStringExtra("coachID");

        // The grid gets focus disabled before the adapter is attached, so the scroll container
        // around it is not pulled down to the grid when it fills.
        videoAdapter = new GroupVideoPreviewAdapter(this, videoList);
        videoGrid.setFocusable(false);//设置不抢夺焦点
        videoGrid.setAdapter(videoAdapter);
        //设置点击监听
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.d("DanceTeamInfoActivity", "点击：" + position);
                //根据视屏id跳转到视频播放页
                GroupDetailEntity.GroupVideoItem item = videoList.get(position);
                // The grid has no header row, so the click position indexes videoList directly,
                // and the player is opened with that item's video_id.
                startActivity(new Intent(DanceTeamInfoActivity.this, VideoPlayerActivity.class)
                        .putExtra("video_id", item.video_id));

            }
        });

        //隐藏申请按钮
        if (!UserPrefs.getInstance().isLoginState() || groupId.equals("admin")) {
            // The apply button is hidden when the user is not logged in or when the group id is
            // the literal "admin".
            addTeamButton.setVisibility(View.GONE);
        }


        //组详情
        requestGroupDetail(group_creater);


    }

    private void requestGroupDetail(String group_creater) {
        // This activity is passed as the callback, so the reply is handled in onSuccess under code
        // 3027.
        ApiManager.getInstance().getGroupApi().getGroupDetail(this, groupId);
    }

    @Override
    protected void initListener() {
        // Both clickable views are routed to the single onClick switch below.
        seeAllLayout.setOnClickListener(this);
        addTeamButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_seeAll://更多视频
                if (!UserPrefs.getInstance().isLoginState()) {//未登录
                    // Guests are sent to the login screen with a current_index extra of 5 instead
                    // of the video list.
                    startActivity(new Intent(DanceTeamInfoActivity.this, LoginActivity.class)
                            .putExtra("current_index", 5));
                } else {//已登录
                    // Logged-in users get the full video list of this group, keyed by groupId.
                    startActivity(new Intent(DanceTeamInfoActivity.this, VideoGroupListActivity.class)
                            .putExtra("group_id", groupId));
                }
                break;
            case R.id.btn_askFor_addTeam://申请加入
                // The dialog stays up until onSuccess or onFailure, and both of them dismiss it
                // before doing anything else.
                showProgressDialog("请稍后...");
                //当前用户id
                ArrayList<String> req_ids = new ArrayList<>();
                // The join request reuses the invite call with a one-element list holding only the
                // current user's id; its reply comes back as code 3025.
                req_ids.add(UserPrefs.getInstance().getUserInfo().getUserId());
                ApiManager.getInstance().getGroupApi().inviteMembers(this, req_ids, groupId, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(int what, String result, Object object) {
        super.onSuccess(what, result, object);
        //查看舞队
        Logger.d("DanceTeamInfoActivity", "查看舞队_group/detail==>" + result + ",// data" + object);

        // The dialog is dismissed for every reply code before the switch, so a detail reply also
        // closes a pending join dialog.
        dismissProgressDialog();
        switch (what) {
            case 26://用户信息列表
                UserInfoListEntity entity = (UserInfoListEntity) object;
                if (entity.isSuccess()) {
                    List<UserInfoListEntity.UserInfo> datas = entity.res_data.user_ids;
                    if(datas != null && datas.size() != 0) {
                        UserInfoListEntity.UserInfo info = datas.get(0);
                    }
                }
                break;
            case 3025://申请加入舞队
                MapEntity mapEntity = (MapEntity) object;
                // On success a fixed confirmation toast is shown; otherwise the server's msg text
                // is shown.
                if (mapEntity.isSuccess()) {
                    //弹吐司
                    ToastUtils.showLongToast(this, "已申请成功，请等待领队同意");
                } else {
                    dismissProgressDialog();
                    ToastUtils.showLongToast(this, mapEntity.msg);
                }
                break;
            case 3027://组详情
                GroupDetailEntity groupDetailEntity = (GroupDetailEntity) object;
                if (groupDetailEntity.isSuccess()) {
                    GroupDetailEntity.GroupDetailData res_data = groupDetailEntity.res_data;
                    if (res_data != null) {
                        Logger.d("DanceTeamInfoActivity", "video_count=>" + res_data.video_count);
                        // The cached groupPic and groupName fields are overwritten with the
                        // server's values.
                        groupPic = res_data.group_pic;
                        String group_id = res_data.group_id;
                        groupName = res_data.group_name;
                        String group_creater = res_data.group_creater;

                        //登录后，如果是自己创建的舞队，就隐藏掉底部按钮
                        if (UserPrefs.getInstance().isLoginState()) {
                            // If the current user created the team, the bar is hidden, since they
                            // cannot apply to their own team.
                            if (UserPrefs.getInstance().getUserInfo().getUserId().equals(group_creater)) {
                                bottomLayout.setVisibility(View.GONE);//自己创建的舞队，隐藏按钮
                            } else {
                                //不是自己创建的，显示按钮
                                bottomLayout.setVisibility(View.VISIBLE);
                            }

                        }
                        //显示舞队图标
                        ImageLoader.loadCircle(this, res_data.group_pic, groupIcon);
                        groupNameView.setText(res_data.group_name);
                        // The nickname comes from the intent, not the reply; when it is empty, the
                        // text view keeps whatever the layout put there.
                        if (!TextUtils.isEmpty(nickname)) {//如果教练名昵称不为空，就显示昵称
                            peopleCountView.setText(nickname);
                        }

                        //预览图集合
                        List<GroupDetailEntity.GroupVideoItem> list = res_data.video_list;
                        // The grid is refilled only when the reply carries at least one video; an
                        // empty or null list leaves the previous contents.
                        if (list != null && list.size() > 0) {
                            //视频播放视频图需要的字段
                            GroupDetailEntity.GroupVideoItem groupVideoItem = list.get(0);
                            String access_url = groupVideoItem.access_url;
                            String video_name = groupVideoItem.video_name;
                            String video_id = groupVideoItem.video_id;

                            /**
                             * 加载视屏预览图
                             */
                            videoList.clear();
                            // The contents are replaced in place because the adapter holds the
                            // videoList reference, not a copy made here.
                            videoList.addAll(list);//填数据
                            videoAdapter.notifyDataSetChanged();
                            Logger.d("DanceTeamInfoActivity", "mData.size()" + videoList.size());

                        }
                    }
                } else {
                    // When the server reports failure, its msg is shown and the header is left as
                    // it was.
                    dismissProgressDialog();
                    //弹吐司
                    ToastUtils.showLongToast(this, groupDetailEntity.msg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int what, String errString) {
        super.onFailure(what, errString);
        // Every failed request, whatever its code, ends the same way: dialog closed and a network
        // error toast.
        dismissProgressDialog();
        //弹吐司
        ToastUtils.showLongToast(this, R.string.network_error);
    }


}
