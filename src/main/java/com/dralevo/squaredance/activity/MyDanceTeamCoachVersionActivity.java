/*
 * Shows one dance team's detail screen for a coach: icon, name, member count, a member grid, the
 * team's video grid and local draft videos, with entry points for inviting or removing members,
 * chat history, renaming, changing the avatar and dissolving the team. initData reads the group
 * ids from the launching Intent and attaches adapters to memberList and videoList. Every onResume
 * re-requests the group detail, and onSuccess routes that response into bindTeamInfo, which caches
 * groupDetail and refills both lists in place. Several click handlers stop, or show a toast, until
 * groupDetail has arrived. Changing the avatar chains onActivityResult request codes (camera 4 or
 * picker 1, then crop 2) into uploadTeamPicture, which gets an upload token, uploads the file and
 * saves the resulting URL to the group.
 */
package com.dralevo.squaredance.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.DraftVideoAdapter2;
import com.dralevo.squaredance.adapter.GroupVideoEditAdapter;
import com.dralevo.squaredance.adapter.TeamMemberMoreAdapter;
import com.dralevo.squaredance.activity.temp.DeleteTeamMemberActivity;
import com.dralevo.squaredance.activity.temp.TeamMembersCoachVersionActivity;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.db.DraftVideoDao;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.DraftVideo;
import com.dralevo.squaredance.entity.GroupDetailEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ProgressCallback;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.login_register.UserAgreementActivity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.FileUtils;
import com.dralevo.squaredance.util.ImageCropper;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUtils;
import com.dralevo.squaredance.util.LogUtils2;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 舞队管理
 */
public class MyDanceTeamCoachVersionActivity extends ToolBarBaseActivity implements View.OnClickListener {

    /**
     * IM-side group id, read from the Intent; it is only forwarded to the member list and chat
     * history screens, while groupId drives this screen's own API calls.
     */
    private String imGroupId;
    private String groupId;


    private ImageView teamIconView;
    private TextView teamNameView;
    private TextView memberCountView;

    private GridView memberGrid;
    private GridView videoGrid;
    private GridView draftGrid;

    /**
     * Null until a successful detail response is bound, and set back to null if a later response
     * has no res_data; the member list, history, rename, delete and dissolve actions all check it
     * first.
     */
    private GroupDetailEntity.GroupDetailData groupDetail;

    private TeamMemberMoreAdapter memberAdapter;
    private GroupVideoEditAdapter videoAdapter;

    private View memberLayout;
    private View uploadVideoLayout;
    private View draftVideoLayout;
    private View headPicLayout;
    private View changeTeamNameLayout;
    private View watchHistoryHint;
    private View quitTeamButton;

    /**
     * Defaults to false when the extra is absent; it is only forwarded to
     * TeamMembersCoachVersionActivity.
     */
    private boolean isCoach;
    private RelativeLayout inviteTeamNumberLayout;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_dance_team_coach_version);
        setTheme(R.style.ActionSheetStyleiOS7);
        toolBar.setHeaderTitlesSimple(getString(R.string.title_left), "舞友群详情", null);
        initBackButton();
        memberLayout = (View) findView(R.id.rl_1);// 成员
        uploadVideoLayout = (View) findView(R.id.rl_2);// 视频
        draftVideoLayout = (View) findView(R.id.rl_3);// 草稿
        teamIconView = (ImageView) findView(R.id.iv_icon);// 头像
        teamNameView = (TextView) findView(R.id.tv_group_name);// 群名称
        memberCountView = (TextView) findView(R.id.tv_member_count); // 成员数量
        changeTeamNameLayout = (View) findView(R.id.rl_change_team_name); // 修改群名称
        headPicLayout = (View) findView(R.id.rl_head_pic); // 修改群头像
        watchHistoryHint = (View) findView(R.id.tv_watch_history_hint); // 提示查看历史记录
        quitTeamButton = (View) findView(R.id.bt_quit_the_team); // 退出群
        memberGrid = (GridView) findView(R.id.gv_member); // 群成员列表
        videoGrid = (GridView) findView(R.id.gv_video); // 群视频列表
        draftGrid = (GridView) findView(R.id.gv_drafts); // 草稿视频列表
        inviteTeamNumberLayout = (RelativeLayout) findViewById(R.id.rel_invite_teamnumber);
    }

    @Override
    protected void initData() {
        // If reading the extras throws, the error is reported and the ids stay null, so later
        // requests run with a null groupId.
        try {
            Intent intent = getIntent();
            groupId = intent.getStringExtra("group_id");
            imGroupId = intent.getStringExtra("im_group_id");
            isCoach = intent.getBooleanExtra("isCoach",false);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        // memberList and videoList are created by their field initializers when the object is
        // constructed, so they are non-null here; bindTeamInfo later clears and refills these same
        // lists and then notifies the adapters.
        memberAdapter = new TeamMemberMoreAdapter(this, memberList);
        memberGrid.setFocusable(false);
        memberGrid.setAdapter(memberAdapter);

        videoAdapter = new GroupVideoEditAdapter(this, videoList);
        videoGrid.setFocusable(false);
        videoGrid.setAdapter(videoAdapter);
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, so changes made in screens launched from here
        // (members removed, videos uploaded) show up; the reply is handled in onSuccess's detail
        // case.
        ApiManager.getInstance().getGroupApi().getGroupDetail(this, groupId);
        super.onResume();
    }

    private List<GroupDetailEntity.GroupMenberItem> memberList = new ArrayList<>();// 成员列表
    private List<GroupDetailEntity.GroupVideoItem> videoList = new ArrayList<>();// 视频列表

    /**
     * Queries all local drafts and builds a fresh adapter for each result; it is called from
     * onStart, so drafts are reloaded each time the screen becomes visible.
     */
    public void loadDraftVideos() {
        new DraftVideoDao().loadAll(new ListCallback<DraftVideo>() {
            @Override
            public void onListLoaded(List<DraftVideo> list) {
                DraftVideoAdapter2 draftAdapter = new DraftVideoAdapter2(MyDanceTeamCoachVersionActivity.this, list);
                draftGrid.setFocusable(false);
                draftGrid.setAdapter(draftAdapter);
                // Hides the draft row when the DAO returns an empty list.
                if (list.size() == 0) {
                    draftVideoLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initListener() {
        memberLayout.setOnClickListener(this);
        uploadVideoLayout.setOnClickListener(this);
        draftVideoLayout.setOnClickListener(this);
        headPicLayout.setOnClickListener(this);
        watchHistoryHint.setOnClickListener(this);
        changeTeamNameLayout.setOnClickListener(this);
        inviteTeamNumberLayout.setOnClickListener(this);
        quitTeamButton.setOnClickListener(this);
        memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The member adapter marks special cells by view type: 1 is the invite cell and 2
                // is the delete cell; clicks on ordinary member cells fall through to default and
                // do nothing.
                switch (memberAdapter.getItemViewType(position)) {
                    case 1: { // 邀请成员
                        MobclickAgent.onEvent(MyDanceTeamCoachVersionActivity.this, TrackingConstants.Codes.wdyqcy, TrackingConstants.Labels.myTeamPlus);
                        startActivity(new Intent(MyDanceTeamCoachVersionActivity.this, InviteTeamMemberActivity.class).putExtra("team_id", groupId));
                    }
                    break;
                    case 2: { // 删除成员
                        // The delete screen needs the creator id, so this cell does nothing until
                        // the detail has loaded.
                        if (null != groupDetail) {
                            String groupCreate= groupDetail.group_creater;
                            startActivity(new Intent(MyDanceTeamCoachVersionActivity.this, DeleteTeamMemberActivity.class).putExtra("group_id", groupId).putExtra("group_creater", groupCreate));
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position maps straight to the adapter item, and only its video_id is
                // passed to the player.
                GroupDetailEntity.GroupVideoItem item = (GroupDetailEntity.GroupVideoItem) videoAdapter.getItem(position);
                startActivity(new Intent(MyDanceTeamCoachVersionActivity.this, VideoPlayerActivity.class).putExtra("video_id", item.video_id));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the same invite screen as the grid's invite cell, but without sending the
            // analytics event that the cell sends.
            case R.id.rel_invite_teamnumber:{
                Intent intent = new Intent();
                intent.putExtra("team_id",groupId);
                intent.setClass(this,InviteTeamMemberActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.rl_1: // 成员列表
                // The members screen needs group_creater from the detail, so without it the user
                // only gets a "failed to get team info" toast.
                if (null != groupDetail){
                    startActivity(new Intent(this,TeamMembersCoachVersionActivity.class)
                            .putExtra("groupId", groupId)
                            .putExtra("im_group_id", imGroupId)
                            .putExtra("isCoach",isCoach)
                            .putExtra("group_creater", groupDetail.group_creater));
                }else{
                    ToastUtils.showShortToast(this,"获取舞队信息失败");
                }
                break;
            case R.id.tv_watch_history_hint: // 查看历史记录
                // Unlike the member list, this case does nothing at all when the detail has not
                // loaded yet.
                if (null != groupDetail) {
                    String groupCreate= groupDetail.group_creater;
                    startActivity(new Intent(this, TeamChatHistoryActivity.class).putExtra("im_group_id", imGroupId).putExtra("group_creater",groupCreate));
                }
                break;
            case R.id.rl_2: { // 上传新视频
                startActivity(new Intent(this, UploadVideoActivity.class).putExtra("group_id", groupId));
            }
            break;
            case R.id.bt_quit_the_team: { // 退出团队
                if (null != groupDetail) {
                    // A team is dissolved directly only when it has neither published nor pending
                    // videos; for example video_count 0 with video_waiting_count 1 shows the rules
                    // dialog instead of the confirmation.
                    if (groupDetail.video_count == 0 && groupDetail.video_waiting_count == 0) { // 没有发视频
                        confirmDissolveTeam();
                    } else { // 若已经发了视频，显示规则
                        showDissolveHelpDialog();
                    }
                }else{
                    ToastUtils.showShortToast(this,"获取舞队信息失败");
                }
            }
            break;
            case R.id.rl_head_pic:
                showAvatarPicker();
                break;
            case R.id.rl_change_team_name: {
                if (null != groupDetail) {
                    // Request code 3; the new name comes back in onActivityResult's rename branch.
                    startActivityForResult(new Intent(this, ModifyTeamNameActivity.class).putExtra("group_id", groupDetail.group_id).putExtra("group_name", groupDetail.group_name), 3);
                }
            }
            break;
            case R.id.rl_3://草稿
                startActivity(new Intent(this,DraftVideoActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation and, only on the positive button, requests dissolution of groupId on
     * behalf of the logged-in user; the outcome arrives in onSuccess's dissolve case.
     */
    private void confirmDissolveTeam() {
        DialogFactory.getInstance().showConfirm(this, "解散舞队", getResources().getString(R.string.quit_txt_team2), new DialogClickListener() {
            @Override
            public void onClick(int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // 解散队伍
                    // 获取成员列表
                    List<GroupDetailEntity.GroupMenberItem> memberItems = memberAdapter.getMembers();
                    List<String> members = new ArrayList<>();
                    for (int i = 0; i < memberItems.size(); i++) {
                        members.add(memberItems.get(i).user_id);
                    }
                    String userId = UserPrefs.getInstance().getUserInfo().getUserId();
                    ApiManager.getInstance().getTeamApi().dissolveTeam(MyDanceTeamCoachVersionActivity.this, userId, groupId);
                }
            }
        });
    }

    /**
     * Only BUTTON_POSITIVE opens the group help web page, built from ApiConfig.mobileBaseUrl plus
     * a fixed path; any other button does nothing here.
     */
    private void showDissolveHelpDialog() {
        DialogFactory.getInstance().showTwoButtonDialog(this, "解散舞队", getResources().getString(R.string.quit_txt_team1), "关闭", "帮助", new DialogClickListener() {
            @Override
            public void onClick(int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // 跳转web帮助页面
                        startActivity(new Intent(MyDanceTeamCoachVersionActivity.this, UserAgreementActivity.class).putExtra("url", ApiConfig.mobileBaseUrl + "web/group_help").putExtra("title", "帮助"));
                        break;
                }
            }
        });
    }

    /**
     * Offers camera or album; list index 0 maps to type 1 (camera) and index 1 to type 2 (album),
     * and any other index leaves type at 0 so nothing is launched.
     */
    private void showAvatarPicker() {
        List<String> choices = new ArrayList<String>();
        choices.add("拍照");
        choices.add("从相册选择");
        DialogFactory.getInstance().showListDialog(this, null, choices, new DialogClickListener() {
            @Override
            public void onClick(int which) {
                int type = 0;
                switch (which) {
                    case 0:
                        type = 1;
                        break;
                    case 1:
                        type = 2;
                        break;
                }
                if (type == 1) {
                    // The camera writes straight into a file under DanceFileUtil's image
                    // directory, so external storage must be mounted; otherwise only a toast is
                    // shown.
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        // The file name is the current time in milliseconds plus ".jpg"; photoUri
                        // keeps it so that the camera result (request 4) can crop this file.
                        String fileName = DanceFileUtil.getImageDir() + File.separator + System.currentTimeMillis() + ".jpg";
                        photoUri = Uri.fromFile(new File(fileName));
                        ImageCropper.startCamera(MyDanceTeamCoachVersionActivity.this, photoUri, 4);
                    } else {
                        ToastUtils.showLongToast(MyDanceTeamCoachVersionActivity.this, R.string.sdcard_unavailable);
                    }
                } else if (type == 2) {
                    // The album picker returns through request code 1; it may allow up to 9
                    // images, but only the first selected path is used afterwards.
                    Intent intent = new Intent(MyDanceTeamCoachVersionActivity.this, MultiImageSelectorActivity.class);
                    intent.putExtra("show_camera", true);
                    intent.putExtra("max_select_count", 9);
                    intent.putExtra("select_count_mode", 0);
                    if (selectedImagePaths != null && selectedImagePaths.size() > 0) {
                        intent.putExtra("default_list", selectedImagePaths);
                    }
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    @Override
    public void onSuccess(int tag, String url, Object obj) {
        super.onSuccess(tag, url, obj);
        switch (tag) {
            // A successful dissolve refreshes the message count elsewhere through the event bus,
            // returns result code 74 to the caller and closes this screen; on failure the server's
            // msg is shown and the screen stays.
            case 2030: {// 解散
                MapEntity entity = (MapEntity) obj;
                if (entity.isSuccess()) {
                    ToastUtils.showShortToast(this, "解散成功");
                    EventBus.getDefault().post(new EventEntity("EVENT_KEY_UPDATE_MSG_COUNT", ""));
                    this.setResult(74);
                    finish();
                } else {
                    ToastUtils.showShortToast(this, entity.msg);
                }
            }
            break;
            case 3027: { // 请求详情
                GroupDetailEntity entity = (GroupDetailEntity) obj;
                // A failed detail response leaves the previously bound data and views unchanged.
                if (entity.isSuccess()) {
                    bindTeamInfo(entity);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadDraftVideos();
    }

    /**
     * Fills the header views and replaces the contents of both shared lists; nothing at all is
     * changed when res_data is null.
     */
    private void bindTeamInfo(GroupDetailEntity entity) {
        groupDetail = entity.res_data;
        if (null != groupDetail) {
            ImageLoader.loadCircle(this, groupDetail.group_pic, teamIconView);
            teamNameView.setText(groupDetail.group_name);
            // The count is shown with the "人" suffix, e.g. member_count 12 becomes "12人".
            memberCountView.setText(groupDetail.member_count + "人");

            memberList.clear();
            // 成员信息
            if (null != groupDetail.member_list && groupDetail.member_list.size() > 0) {
                memberList.addAll(groupDetail.member_list);
                Logger.d("MyDanceTeamCoachVersionActivity", "member_list.size()=>" + groupDetail.member_list.size());

            }
            memberAdapter.notifyDataSetChanged();

            videoList.clear();
            if (null != groupDetail.video_list && groupDetail.video_list.size() > 0) {
                videoList.addAll(groupDetail.video_list);
            }
            // The video row is shown when there is at least one listed video or at least one video
            // waiting; for example an empty video_list with video_waiting_count 2 keeps it
            // visible, and an empty list with 0 waiting hides it.
            if (null == groupDetail.video_list || groupDetail.video_list.size() == 0) {
                if (groupDetail.video_waiting_count == 0) {
                    uploadVideoLayout.setVisibility(View.GONE);
                } else {
                    uploadVideoLayout.setVisibility(View.VISIBLE);
                }
            } else {
                uploadVideoLayout.setVisibility(View.VISIBLE);
            }
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passed to the album picker as its preselection only when it is non-empty.
     */
    private ArrayList<String> selectedImagePaths = new ArrayList<>();
    /**
     * Shared across the avatar flow: it is set before the camera or crop starts and read back when
     * request 2 (crop done) arrives, so it must point at the crop output by then.
     */
    public Uri photoUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album result: the first chosen file is cropped 1:1 into a new timestamped file, and the
        // crop reports back as request 2.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                List<String> resultPaths = data.getStringArrayListExtra("select_result");
                if (resultPaths != null && resultPaths.size() > 0) {
                    Uri uri = Uri.fromFile(new File(resultPaths.get(0)));
                    String fileName = DanceFileUtil.getImageDir() + File.separator + System.currentTimeMillis() + ".jpg";
                    photoUri = Uri.fromFile(new File(fileName));
                    try {
                        ImageCropper.startCrop(this, uri, photoUri, false, 1, 1, 2);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                        e.printStackTrace();
                        // If the crop cannot start, the uncropped original is used: photoUri
                        // points at it and the request 2 branch runs directly; that branch does
                        // not read data, so the null Intent is fine.
                        photoUri = uri;
                        onActivityResult(2, RESULT_OK, null);
                    }
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Resolves the cropped image to a path, writes a resized copy named by the md5 of
                // the original file name into the image directory, bounded by 1000x1000 and
                // 1024*1024, then shows it at once as a local preview before uploading.
                String filePath = FileUtils.getFilePathFromUri(this, photoUri);
                File photoFile = new File(filePath);
                File file = new File(DanceFileUtil.getImageDir(), DeviceUtils.md5(photoFile.getName()) + ".jpg");
                ImageUtils.resizeImageFile(photoFile, file, 1000, 1000, 1024 * 1024);
                ImageLoader.loadCircle(this, Uri.fromFile(file).toString(), teamIconView);
                uploadTeamPicture(file);
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // Rename result: only the local label is updated here, and the posted event asks
                // other listeners to reload their network info.
                String newName = data.getStringExtra("group_name");
                teamNameView.setText(newName);
                // 修改队伍名称后发送事件通知
                EventEntity eventEntity = new EventEntity("EVENT_KEY_REQ_NET_INFO", "EVENT_KEY_REQ_NET_INFO");
                EventBus.getDefault().post(eventEntity);
            }
        } else if (requestCode == 4) {
            // Camera result: the photo is cropped in place (photoUri is both source and output),
            // and the crop reports back as request 2; nothing happens if storage is no longer
            // mounted.
            if (resultCode == RESULT_OK) {
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    ImageCropper.startCrop(MyDanceTeamCoachVersionActivity.this, photoUri, photoUri, false, 1, 1, 2);
                }
            }
        }
    }

    /**
     * Three chained requests: get an upload token, upload the file, then save the full picture URL
     * to the group; every failure or final branch dismisses the progress dialog, so each new
     * branch added here must dismiss it too.
     */
    private void uploadTeamPicture(File file) {

        final Dialog progressDialog = DialogFactory.getInstance().showProgress(this, "正在上传请稍后");

        ApiManager.getInstance().getSquareApi().requestUploadToken(new ResultCallback() {
            @Override
            public void onFailure(int tag, String url) {
                ToastUtils.showShortToast(MyDanceTeamCoachVersionActivity.this, "上传失败，请重试");
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int tag, String url, Object obj) {
                MapEntity entity = (MapEntity) obj;
                if (entity.isSuccess()) {
                    final Map<String, String> res = entity.res_data;
                    final String uploadToken = res.get("upload_token");
                    final String accessPrefixUrl = res.get("access_prefix_url");
                    // Both the token and the URL prefix are needed, since the prefix is joined to
                    // the uploaded path later; if either is missing the upload is not attempted.
                    if (TextUtils.isEmpty(uploadToken) || TextUtils.isEmpty(accessPrefixUrl)) {
                        ToastUtils.showShortToast(MyDanceTeamCoachVersionActivity.this, "服务器异常");
                        progressDialog.dismiss();
                    } else {
                        ApiManager.getInstance().getSquareApi().uploadFile(new ProgressCallback() {
                            @Override
                            public void onProgress(double progress) {

                            }

                            @Override
                            public void onFailure(int tag, String url) {
                                ToastUtils.showShortToast(MyDanceTeamCoachVersionActivity.this, "上传失败，请重试");
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onSuccess(int tag, String url, Object obj) {
                                // The public picture URL is access_prefix_url followed by the path
                                // that the upload callback returns.
                                final String realUrl = accessPrefixUrl + url;
                                ApiManager.getInstance().getGroupApi().updateGroupInfo(new ResultCallback() {
                                    @Override
                                    public void onFailure(int tag, String url) {
                                        ToastUtils.showShortToast(MyDanceTeamCoachVersionActivity.this, "网络错误");
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onSuccess(int what, String url, Object obj) {
                                        MapEntity entity = (MapEntity) obj;
                                        if (entity.isSuccess()) {
                                            ToastUtils.showShortToast(MyDanceTeamCoachVersionActivity.this, "修改成功");
                                            LogUtils2.logInfo(groupId,realUrl);
                                            ImageLoader.loadCircle(this, realUrl, teamIconView);
                                        } else {
                                            ToastUtils.showShortToast(MyDanceTeamCoachVersionActivity.this, "修改失败，请重试");
                                        }
                                        progressDialog.dismiss();
                                    }
                                }, groupId, null, null, realUrl);
                            }
                        }, file, uploadToken);
                    }
                } else {
                    ToastUtils.showShortToast(MyDanceTeamCoachVersionActivity.this, "服务器异常");
                    progressDialog.dismiss();
                }
            }
        }, UserPrefs.getInstance().getUserInfo().getUserId(), "1", "0", null);
    }
}
