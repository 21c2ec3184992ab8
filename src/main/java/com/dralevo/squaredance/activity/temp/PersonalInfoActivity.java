/*
 * Shows another user's profile: initData reads the target id from the launching intent, hides the
 * chat buttons that don't apply, and requests that user's info. The answer arrives through
 * onSuccess or onFailure, and both close the progress dialog. onSuccess stores the first returned
 * user in userInfo and fills in the nickname and avatar. The click handlers read userInfo, so
 * before a successful response the chat and message actions do nothing, and the avatar preview
 * opens with an empty list.
 */
package com.dralevo.squaredance.activity.temp;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.PersonChatHistoryActivity;
import com.dralevo.squaredance.activity.PersonalChatActivity;
import com.dralevo.squaredance.activity.UserCircle2Activity;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.entity.UserInfoListEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.view.photoview.ViewPagerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户资料界面
 */
public class PersonalInfoActivity extends ToolBarBaseActivity implements View.OnClickListener {

    private ImageView iconView;
    private TextView nickNameView;
    private TextView jumpStateView;
    private TextView jumpChatView;
    private Button sendMessageButton;

    /**
     * Stays null until a response for request code 26 reports success with at least one user.
     * Every action that needs the other user's ids checks this field first.
     */
    private UserInfoListEntity.UserInfo userInfo;
    private String userId;/*****用户id********/
    private boolean fromChat; /*** 是否来在聊天界面 **/

    @Override
    protected void initView() {
        setContentView(R.layout.activity_personal_info);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        nickNameView = (TextView) findViewById(R.id.tv_nickname);
        jumpStateView = (TextView) findViewById(R.id.tv_jump_state);
        jumpChatView = (TextView) findViewById(R.id.tv_jump_chat);
        sendMessageButton = (Button) findViewById(R.id.bt_send_message);
        initTitleBar();
    }


    private void initTitleBar() {
        toolBar.setHeaderTitlesSimple(getString(R.string.title_left), "个人信息", null);
        initBackButton();
    }

    @Override
    protected void initData() {
        try {
            Intent intent = getIntent();
            userId = intent.getStringExtra("user_id");
            fromChat = intent.getBooleanExtra("isFromChat", false);
            String userIdStored = UserPrefs.getInstance().getUserInfo().getUserId();
            // Viewing your own profile hides the private-message button, since there is nobody
            // else to message.
            if (userIdStored.equals(userId)) {
                sendMessageButton.setVisibility(View.GONE);
            }
            // These two ids hide both the send button and the chat-history entry.
            if ("gcwadminuser".equals(userId) || "pwadminuser".equals(userId)) {
                sendMessageButton.setVisibility(View.GONE);
                jumpChatView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        //请求用户个人信息
        requestUserInfo();

    }

    private void requestUserInfo() {
        showProgressDialog("请稍后...");
        // Passes this activity as the callback, so the result comes back through onSuccess or
        // onFailure below.
        ApiManager.getInstance().getPrimaryProvider().requestUserInfo(this, userId);
    }


    @Override
    protected void initListener() {
        iconView.setOnClickListener(this);
        nickNameView.setOnClickListener(this);
        jumpStateView.setOnClickListener(this);
        jumpChatView.setOnClickListener(this);
        sendMessageButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_icon:
            case R.id.tv_nickname:
                openAvatarPreview();
                break;

            case R.id.tv_jump_state:
                // Without the fromUserCircleActivity extra, this opens the user's circle. With it,
                // the activity just finishes, which avoids stacking a second circle screen on top
                // of the one that opened this page.
                if (StringUtil.isEmpty(getIntent().getStringExtra("fromUserCircleActivity"))) {
                    startActivity(new Intent(PersonalInfoActivity.this, UserCircle2Activity.class).putExtra("user_id", userId));
                } else {
                    finish();
                }
                break;

            //跳转到聊天界面
            case R.id.tv_jump_chat:
                if (userInfo != null) {
                    // The chat-history screen takes the m_user_id with DeviceUtils.addMarkSuffix
                    // applied, the same form the private chat receives below.
                    startActivity(new Intent(PersonalInfoActivity.this, PersonChatHistoryActivity.class).putExtra("chatImId", DeviceUtils.addMarkSuffix(userInfo.m_user_id)));
                }
                break;
            //发送私信
            case R.id.bt_send_message:
                // Both ids are required because the chat screen receives both of them.
                if (userInfo == null || StringUtil.isEmpty(userInfo.user_id) || StringUtil.isEmpty(userInfo.m_user_id)) {
                    return;
                }
                // When this page was opened from a chat, going back returns to that chat instead
                // of starting a second one.
                if (fromChat) {
                    onBackPressed();
                    return;
                }

                Intent intent = new Intent(PersonalInfoActivity.this, PersonalChatActivity.class);
                intent.putExtra("user_id", userInfo.user_id);
                intent.putExtra("m_user_id", DeviceUtils.addMarkSuffix(userInfo.m_user_id));
                intent.putExtra("avatar", userInfo.avatar_address);
                intent.putExtra("nick", userInfo.nick_name);
                startActivity(intent);
                break;
        }
    }

    /**
     * 头像图片预览
     */
    private void openAvatarPreview() {
        // With no loaded user the list stays empty, and the preview still opens with zero paths.
        ArrayList<String> avatarPathList = new ArrayList<>();
        if (userInfo != null) {
            avatarPathList.add(userInfo.avatar_address);
        }
        Intent intent = new Intent(PersonalInfoActivity.this, ViewPagerActivity.class);
        intent.putExtra("type", 0);
        intent.putStringArrayListExtra("paths", avatarPathList);
        startActivity(intent);
    }


    @Override
    public void onSuccess(int requesCode, String result, Object t) {
        super.onSuccess(requesCode, result, t);
        dismissProgressDialog();
        // Only request code 26 is handled. Any other code just closes the dialog.
        switch (requesCode) {
            case 26:
                UserInfoListEntity entity = (UserInfoListEntity) t;
                if (entity.isSuccess()) {
                    List<UserInfoListEntity.UserInfo> userList = entity.res_data.user_ids;
                    // An empty user list leaves userInfo unchanged and the views as they were.
                    if (userList.size() == 0) {
                        return;
                    }
                    // Only the first entry is used, even though the response carries a list.
                    userInfo = userList.get(0);

                    String birthday = userInfo.birthday;
                    String gender = userInfo.gender;
                    String userId = userInfo.user_id;
                    String nick_name = userInfo.nick_name;
                    String user_type = userInfo.user_type;
                    String phone_number = userInfo.phone_number;

                    // Empty values keep whatever the layout already shows, rather than blanking
                    // the view.
                    if (!TextUtils.isEmpty(userInfo.nick_name)) {
                        nickNameView.setText(userInfo.nick_name);
                    }

                    if (!TextUtils.isEmpty(userInfo.avatar_address)) {
                        ImageLoader.loadCircle(this, userInfo.avatar_address, iconView);
                    }

                } else {
                    ToastUtils.showLongToast(this, entity.msg);
                }
                break;
        }
    }


    @Override
    public void onFailure(int requesCode, String error) {
        super.onFailure(requesCode, error);
        dismissProgressDialog();
        ToastUtils.showLongToast(this, R.string.network_error);
    }


}
