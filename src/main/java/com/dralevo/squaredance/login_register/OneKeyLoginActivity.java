/*
 * Shows a stored account's nickname and avatar, read from PublicSpEngine, and logs it in with one
 * tap using that account's saved user id and token, or hands off to the regular LoginActivity.
 * initView looks up the views, and initData writes into them, so initView has to run first. The
 * login request reports back to this activity, which acts as the OnRequestCallBack, through
 * onSuccess or onFailure. On success, the returned user map replaces the stored user info. Back
 * navigation and post-login navigation both depend on currentIndex, where 5 means the activity
 * returns to its caller instead of opening MainActivity.
 */
package com.dralevo.squaredance.login_register;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.data.PublicSpEngine;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.view.ToolBarView;

import java.util.Map;

/**
 * 一键登陆
 *
 */

public class OneKeyLoginActivity extends ToolBarBaseActivity implements View.OnClickListener, OnRequestCallBack {

    private ImageView avatarImage;
    private TextView nickNameView;
    private Button loginButton;
    private TextView teamMemberView;
    private TextView otherLoginView;

    /**
     * Read from the "current_index" extra. The value 5 marks a launch that expects this screen to
     * close back to the caller, on back and on success. Any other value routes to MainActivity.
     */
    private int currentIndex;

    @Override
    protected void initView() {
        setContentView(R.layout.onekey_login_activity);
        toolBar.setHeaderTitlesSimple("返回", "一键登录", null);
        initBackButton();
        avatarImage = (ImageView) findViewById(R.id.iv_touxiang);
        nickNameView = (TextView) findViewById(R.id.tv_nick);
        teamMemberView = (TextView) findViewById(R.id.tv_team_member);
        loginButton = (Button) findViewById(R.id.btn_onekey_login);
        otherLoginView = (TextView) findViewById(R.id.tv_other_login);

    }

    @Override
    protected void initData() {
        // The default is 0 when the extra is missing, so a launch without it behaves like a non-5
        // launch.
        currentIndex = getIntent().getIntExtra("current_index", 0);
        String otherNickName = PublicSpEngine.getInstance().getOtherNickName();
        String otherAvatarAddress = PublicSpEngine.getInstance().getOtherAvatarAddress();
        Logger.d("OneKeyLoginActivity", "otherNickName==>" + otherNickName + "\notherAvatarAddress==>" + otherAvatarAddress);
        ImageLoader.getInstance().displayImage(otherAvatarAddress, avatarImage, MyApplication.getInstance().getDisplayOptions());
        nickNameView.setText(otherNickName);
    }

    @Override
    protected void initListener() {
        loginButton.setOnClickListener(this);
        otherLoginView.setOnClickListener(this);
        toolBar.setOnClickLeft(new ToolBarView.OnHeaderItemClickListener() {
            @Override
            public void onHeaderItemClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // For any index other than 5, MainActivity is started with index 0, whatever currentIndex
        // holds, and then super closes this screen. With 5 no result is set, so the caller
        // receives the default cancelled result.
        if (currentIndex != 5) {
            Intent intent = new Intent(this, MainActivity.class)
                    .putExtra("current_index", 0);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_onekey_login:
                // The progress dialog shown here is dismissed in both onFailure and onSuccess.
                // Those callbacks are the only places where it is closed.
                String token = PublicSpEngine.getInstance().getOtherToken();
                String userId = PublicSpEngine.getInstance().getOtherUserId();
                Logger.d("OneKeyLoginActivity", "otherUserId=>" + userId);
                showProgressDialog("请稍后...");
                // This activity is passed as the callback, so the response comes back through
                // onSuccess with type 10, or through onFailure.
                RequestFactory.getInstance().getUserEngine().requestOneKeyLogin(OneKeyLoginActivity.this, userId, token);
                break;
            case R.id.tv_other_login:
                // The same currentIndex is forwarded so the regular login screen can route the
                // same way. finish() removes this screen so back does not return to it.
                Intent intent = new Intent(this, LoginActivity.class)
                        .putExtra("current_index", currentIndex);
                startActivity(intent);
                finish();
                break;
        }
    }


    @Override
    public void onFailure(int type, String error_msg) {
        // Every failure shows the same network-error toast. error_msg is passed only to super.
        super.onFailure(type, error_msg);
        dismissProgressDialog();
        ToastUtils.show(OneKeyLoginActivity.this, R.string.network_error);
    }


    @Override
    public void onSuccess(int type, String msg, Object returnObj) {
        super.onSuccess(type, msg, returnObj);
        Logger.d("OneKeyLoginActivity", "一键登陆===>" + msg);
        dismissProgressDialog();
        // Only type 10, the one-key login response, is acted on. Other types only dismiss the
        // dialog.
        switch (type) {
            case 10:
                MapEntity entity = (MapEntity) returnObj;
                if (entity.isSuccess()) {
                    Map<String, String> res_data = entity.res_data;
                    String nick_name = res_data.get("nick_name");
                    String avatar_address = res_data.get("avatar_address");

                    // The current user info is cleared before res_data is saved as the logged-in
                    // user through MyApplication.
                    UserPrefs.getInstance().getUserInfo().clear();
                    MyApplication.getInstance().saveUserInfo(res_data);
                    // The avatar and nickname are refreshed from the response, although the screen
                    // finishes right after in both branches.
                    ImageLoader.getInstance().displayImage(avatar_address, avatarImage, MyApplication.getInstance().getDisplayOptions());

                    Logger.d("OneKeyLoginActivity", "avatar_address==>" + avatar_address + "\nnick_name==>" + nick_name);
                    nickNameView.setText(nick_name);

                    // With current_index 5 the caller receives result code 1 and this screen
                    // closes. Otherwise MainActivity opens with the same index passed through, and
                    // this activity is finished.
                    if (currentIndex == 5) {
                        setResult(1);
                        finish();
                    } else {
                        Intent intent = new Intent(this, MainActivity.class)
                                .putExtra("current_index", currentIndex);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // When the server reports failure, its own message is shown and the user stays
                    // on this screen to retry.
                    ToastUtils.show(this, entity.msg);
                }
                break;
        }
    }


}
