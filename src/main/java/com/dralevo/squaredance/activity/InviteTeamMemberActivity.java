/*
 * Hub screen for adding members to the team given by the "team_id" extra. It loads pending join
 * applications, the team's QR link, its member ids and its name, and offers entry points to
 * search, nearby users, contacts, a share dialog and SMS. Replies arrive in onSuccess keyed by
 * state code and fill fields the buttons use later, so SMS and sharing depend on qrUrl and
 * groupName having arrived. Three static fields hold member ids, invited ids and the team they
 * belong to. InviteNearUserJoinTeamActivity reads these to mark users, and invited ids survive
 * reopening this screen for the same team.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.zxing.BarcodeFormat;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.ApplyListAdapter;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.ApplyListEntity;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.GroupDetailEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.SeeTeamMemberEntity;
import com.dralevo.squaredance.utils.ListUtil;
import com.dralevo.squaredance.util.DeviceUtil;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.squaredance.util.ViewUtils;
import com.dralevo.view.MyNotScrollListView;
import com.dralevo.zxing.QrCodeEncoder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class InviteTeamMemberActivity extends ToolBarBaseActivity implements View.OnClickListener {
    LinearLayout searchBar;
    RelativeLayout nearUserBtn;
    RelativeLayout contactsBtn;
    RelativeLayout wechatQqBtn;
    RelativeLayout mobileNumberBtn;
    ImageView qrCodeImage;
    TextView agreeAllText;
    TextView emptyText;
    MyNotScrollListView listView;
    ApplyListAdapter adapter;
    ProgressBar progressBar;

    private String teamId;
    private String qrUrl;
    private String groupName;
    /**
     * Filled from the member-list reply and reset in onCreate and onDestroy; it stays null if that
     * reply lists no members.
     */
    public static List<String> memberIds;//已是该团队用户的ID

    /**
     * Kept across visits while currentTeamId stays the same; only initListener and clearInvited
     * reset it.
     */
    public static List<String> invitedIds;//记录邀请过的用户Id
    public static String currentTeamId;//记录上一次teamId

    public static void addInvite(String userId) {
        Logger.d("addInvite:" + userId);
        if (!TextUtils.isEmpty(userId)) {
            // Unlike addInvites, this does not call ListUtil.removeRepeat.
            if (invitedIds == null) invitedIds = new ArrayList<String>();
            invitedIds.add(userId);
        }
    }

    /**
     * When invitedIds is null, the given list object itself becomes invitedIds. Later batches are
     * appended, and ListUtil.removeRepeat then removes duplicates.
     */
    public static void addInvites(List<String> ids) {
        if (ids != null) {
            if (invitedIds == null) invitedIds = ids;
            else invitedIds.addAll(ids);
            ListUtil.removeRepeat(invitedIds);
        }
    }

    public static void clearInvited() {
        invitedIds = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Member ids from an earlier visit are cleared before setup, so marks come only from this
        // visit's member reply.
        memberIds = null;
        Logger.d("sTeamId:" + currentTeamId + ",邀请过的:" + invitedIds);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        toolBar.setHeaderTitlesSimple("返回", "添加舞队队员", null);
        initBackButton();
        setContentView(R.layout.activity_invite_team_member);
        searchBar = (LinearLayout) findView(R.id.ll_search_bar);
        nearUserBtn = (RelativeLayout) findView(R.id.btn_near_user);
        contactsBtn = (RelativeLayout) findView(R.id.btn_contacts);
        wechatQqBtn = (RelativeLayout) findView(R.id.btn_wechat_qq);
        mobileNumberBtn = (RelativeLayout) findView(R.id.btn_mobile_number);
        qrCodeImage = (ImageView) findView(R.id.img_QRcode);
        agreeAllText = (TextView) findView(R.id.tv_agree_all);
        listView = (MyNotScrollListView) findView(R.id.listview);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        emptyText = (TextView) findView(R.id.tv_empty);
    }

    @Override
    protected void initData() {
        // Pending applications are requested only when online; otherwise the spinner is hidden at
        // once because no reply will come.
        teamId = getIntent().getStringExtra("team_id");
        adapter = new ApplyListAdapter(this);
        listView.setAdapter(adapter);

        if (DeviceUtils.isNetworkConnected()) {
            emptyText.setVisibility(View.GONE);
            // 待处理的入团申请
            ApiManager.getInstance().getGroupApi().getApplyList(this, teamId);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        // The agree-all button stays hidden until a 1009 reply shows applications.
        agreeAllText.setVisibility(View.GONE);

        // These replies fill qrUrl, memberIds and groupName; offline they all stay unset.
        if (DeviceUtils.isNetworkConnected()) {
            // 团队二维码
            ApiManager.getInstance().getGroupApi().getTeamQrCode(this, teamId);
            // 查询团队成员
            ApiManager.getInstance().getUserApi().getGroupMembers(this, teamId, "300", UserPrefs.getInstance().getUserInfo().getUserId(), null);
            // 获取团队信息
            ApiManager.getInstance().getGroupApi().getGroupDetail(this, teamId);
        }
    }

    @Override
    protected void initListener() {
        // An empty id closes the screen without wiring any button. Otherwise the invited set is
        // kept only when the same team is reopened; a different id replaces currentTeamId and
        // drops the set.
        if (StringUtil.isEmpty(teamId)) {
            ToastUtils.show(this, "出错了");
            finish();
        } else {
            //teamId 不同 邀请过的User清空
            if (!teamId.equals(currentTeamId)) {
                currentTeamId = teamId;
                invitedIds = null;
            }
            Logger.d("bindEvent sTeamId:" + currentTeamId + ",邀请过的:" + invitedIds);
            nearUserBtn.setOnClickListener(this);
            contactsBtn.setOnClickListener(this);
            wechatQqBtn.setOnClickListener(this);
            mobileNumberBtn.setOnClickListener(this);
            agreeAllText.setOnClickListener(this);
            searchBar.setOnClickListener(this);
        }
    }

    @Override
    public void onSuccess(int stateCode, String messageInfo, Object obj) {
        super.onSuccess(stateCode, messageInfo, obj);
        switch (stateCode) {
            case 1010:  // 团队二维码
                if (obj != null) {
                    MapEntity mapEntity = (MapEntity) obj;
                    if (mapEntity.isSuccess()) {
                        // qrUrl is stored even when empty, but the image is drawn only for a
                        // non-empty url, 200 dp converted to pixels wide. Encoding errors are
                        // reported rather than thrown.
                        String url = mapEntity.res_data.get("url");
                        qrUrl = mapEntity.res_data.get("url");
                        if (!TextUtils.isEmpty(url)) {
                            try {
                                Bitmap qrBitmap = QrCodeEncoder.encode(url, BarcodeFormat.QR_CODE, ViewUtils.dpToPx(this, 200.0F));
                                ImageView imageView = (ImageView) findViewById(R.id.img_QRcode);
                                imageView.setImageBitmap(qrBitmap);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    }
                }
                break;
            case 1009:  // 待处理的入团申请
                if (obj != null) {
                    ApplyListEntity applyListEntity = (ApplyListEntity) obj;
                    if (applyListEntity.isSuccess()) {
                        // The adapter is updated only for a non-empty list, so an empty reply
                        // keeps any applications already shown.
                        if (applyListEntity.res_data != null && applyListEntity.res_data.list != null && applyListEntity.res_data.list.size() > 0) {
                            adapter.setApplies(applyListEntity.res_data.list);
                        }
                    }
                }
                progressBar.setVisibility(View.GONE);
                // Hides the empty text and shows the agree-all button when applies exist,
                // otherwise shows the empty text.
                if (adapter.getApplies() != null && adapter.getApplies().size() > 0) {
                    emptyText.setVisibility(View.GONE);
                    agreeAllText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
                break;
            case 3026: // 批量同意申请入团
                if (obj != null) {
                    BaseEntity baseEntity = (BaseEntity) obj;
                    // Code "3" is accepted alongside success, and the list is cleared locally
                    // instead of being reloaded.
                    if (baseEntity.isSuccess() || "3".equals(baseEntity.code)) {
                        agreeAllText.setVisibility(View.GONE);
                        adapter.setApplies(null);
                    }
                }
                break;
            case 2001:  // 查询团队成员返回
                if (obj != null) {
                    SeeTeamMemberEntity seeTeamMemberEntity = (SeeTeamMemberEntity) obj;
                    if (seeTeamMemberEntity.isSuccess()) {
                        // memberIds is rebuilt only from a non-empty member list, one user_id per
                        // member.
                        if (seeTeamMemberEntity.res_data != null && seeTeamMemberEntity.res_data.list != null && seeTeamMemberEntity.res_data.list.size() > 0) {
                            memberIds = new ArrayList<String>();
                            List<SeeTeamMemberEntity.SeeTeamMemberItem> list = seeTeamMemberEntity.res_data.list;
                            for (SeeTeamMemberEntity.SeeTeamMemberItem item : list) {
                                memberIds.add(item.user_id);
                            }
                            Logger.d("members:" + memberIds);
                        }
                    }
                }
                break;
            case 3027:// 团队详情
                if (obj != null) {
                    GroupDetailEntity groupDetailEntity = (GroupDetailEntity) obj;
                    if (groupDetailEntity.isSuccess()) {
                        if (groupDetailEntity.res_data != null) {
                            groupName = groupDetailEntity.res_data.group_name;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int stateCode, String messageInfo) {
        super.onFailure(stateCode, messageInfo);
        if (stateCode == 1009) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * This only ever hides the button, once the adapter has no applications left; only the 1009
     * reply shows it.
     */
    public void updateAgreeAllVisibility() {
        if (adapter.getApplies() == null || adapter.getApplies().size() <= 0) {
            agreeAllText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Cases that build an intent share the tail below, which adds team_id and starts the
        // screen; the other cases act directly.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_search_bar: // 搜索
                MobclickAgent.onEvent(this, TrackingConstants.Codes.wdtj);
                MobclickAgent.onEvent(this, TrackingConstants.Codes.wdss);
                intent = new Intent(this, InviteSearchUserActivity.class);
                break;
            case R.id.btn_near_user:  // 附近用户
                MobclickAgent.onEvent(this, TrackingConstants.Codes.wdtj, TrackingConstants.Labels.addNearbyDancers);
                MobclickAgent.onEvent(this, TrackingConstants.Codes.wdfj);
                intent = new Intent(this, InviteNearUserJoinTeamActivity.class);
                break;
            case R.id.btn_contacts:  // 手机通讯录
                MobclickAgent.onEvent(this, TrackingConstants.Codes.wdtj, TrackingConstants.Labels.phoneContacts);
                MobclickAgent.onEvent(this, TrackingConstants.Codes.wdtxl);
                intent = new Intent(this, InviteContactsJoinTeamActivity.class);
                // qrUrl and groupName are passed as they are and are still null if their replies
                // have not arrived.
                intent.putExtra("MSG_SMS_URL", qrUrl);
                intent.putExtra("MSG_SMS_GROUP_NAME", groupName);
                Logger.d("InviteTeamMemberActivity2", groupName);
                break;
            case R.id.btn_wechat_qq:  // 微信朋友
                MobclickAgent.onEvent(this, TrackingConstants.Codes.wdtj, TrackingConstants.Labels.wechatQq);
                MobclickAgent.onEvent(this, TrackingConstants.Codes.wdqq);
                showShareDialog();
                break;
            case R.id.btn_mobile_number:  // 发短信
                MobclickAgent.onEvent(this, TrackingConstants.Codes.wdtj, TrackingConstants.Labels.phoneNumber);
                MobclickAgent.onEvent(this, TrackingConstants.Codes.wdsj);
                // The SMS text needs both the team name and the QR link, which come from separate
                // replies.
                if (TextUtils.isEmpty(groupName) || TextUtils.isEmpty(qrUrl)) {
                    ToastUtils.show(this, "出错了");
                    break;
                }
                String message = getResources().getString(R.string.group_share_sms);
                DeviceUtil.sendSms(this, "我在" + groupName + message + qrUrl, new ArrayList<String>());
                break;
            case R.id.tv_agree_all: // 全部同意入团
                // Sends every shown application id in one request; with no applications, nothing
                // is sent.
                List<String> applyIds = new ArrayList<String>();
                List<ApplyListEntity.ApplyItem> applies = adapter.getApplies();
                if (applies != null && applies.size() > 0) {
                    for (ApplyListEntity.ApplyItem item : applies) {
                        applyIds.add(item.apply_id);
                    }
                }
                if (applyIds.size() > 0) {
                    ApiManager.getInstance().getGroupApi().handleApplies(this, applyIds, "3");
                }
                break;
            default:
                break;
        }
        if (intent != null) {
            intent.putExtra("team_id", teamId);
            startActivity(intent);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only memberIds is cleared; invitedIds and currentTeamId stay for the next visit.
        memberIds = null;
    }


    /**
     * Uses qrUrl as the title link, link and site URL, so sharing before the QR reply arrives
     * passes a null link.
     */
    public void showShareDialog() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle(getString(R.string.group_share_title));
        oks.setTitleUrl(qrUrl);
        oks.setText(getString(R.string.group_share_des));
        oks.setImageUrl(ApiConfig.mobileBaseUrl + getString(R.string.group_icon_url));
        oks.setUrl(qrUrl);
        oks.setComment(getString(R.string.group_share_des));
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(qrUrl);

        // 启动分享GUI
        oks.show(this);
    }


}
