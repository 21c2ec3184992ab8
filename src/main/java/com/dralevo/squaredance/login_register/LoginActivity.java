/*
 * Presents the login choices: WeChat and QQ sign-in through a LoginPresenter, phone login, phone
 * registration, a guest entry into MainActivity, and a close button. The presenter is created in
 * createPresenter. It calls back through the ProgressView2 methods at the bottom to show toasts
 * and a progress dialog, toggle the third-party entries, and route to the home page or the area
 * setting page. Two intent extras shape navigation: anim turns on a slide-out animation in finish,
 * and current_index records the page to return to, with 5 handled specially. Most clicks are also
 * reported to the analytics agent before acting.
 */
package com.dralevo.squaredance.login_register;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.dralevo.DanceBaseActivity;
import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.contract.BaseView;
import com.dralevo.squaredance.contract.ProgressContract;
import com.dralevo.squaredance.login_register.new_version_login.LoginPhoneNoActivity;
import com.dralevo.squaredance.login_register.new_version_login.PhoneNoRegisterActivity;
import com.dralevo.squaredance.presenter.LoginPresenter;
import com.dralevo.squaredance.util.ActivityNavigator;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.squaredance.util.ViewUtils;
import com.dralevo.view.label.AgreementTextBuilder;
import com.dralevo.view.label.ClickSpan;
import com.dralevo.view.label.ExtendedLabel;
import com.dralevo.view.label.OnLinkClickListener;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends DanceBaseActivity implements View.OnClickListener, ProgressContract.ProgressView2 {

    private ImageView closeButton;
    private RelativeLayout weixinLayout;
    private RelativeLayout qqLayout;
    private Button phoneLoginButton;
    private Button registerButton;
    private TextView tempLoginView;
    /**
     * The presenter is kept as its concrete type so the click handlers can call its WeChat and QQ
     * login methods. The same object is returned to the base class from createPresenter.
     */
    private LoginPresenter thirdPartyLogin;
    private boolean animEnabled;
    /**
     * Index passed in by the caller, defaulting to 0. It is forwarded to MainActivity after a
     * successful login and also controls back navigation.
     */
    private int lastPageIndex;

    private TextView agreementText;

    @Override
    protected BaseView createPresenter() {
        thirdPartyLogin = new LoginPresenter(this, ApiManager.getInstance().getPrimaryProvider());
        return thirdPartyLogin;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.new_login_activity);

        closeButton = (ImageView) findViewById(R.id.iv_quxiao);
        weixinLayout = (RelativeLayout) findViewById(R.id.rl_weixin);
        qqLayout = (RelativeLayout) findViewById(R.id.rl_QQ);
        phoneLoginButton = (Button) findViewById(R.id.btn_phoneNo_login);
        registerButton = (Button) findViewById(R.id.btn_phoneNo_register);
        tempLoginView = (TextView) findViewById(R.id.temp_login);

        agreementText = (TextView) findViewById(R.id.tv_test_agree);

    }

    @Override
    protected void initData() {
        // ShareSDK is initialised with this activity as context for the WeChat and QQ logins
        // started from onClick.
        ShareSDK.initSDK(this);
        Intent intent = getIntent();
        animEnabled = intent.getBooleanExtra("anim", false);
        lastPageIndex = intent.getIntExtra("current_index", 0);
        Logger.d(TAG, "lastPage = " + lastPageIndex);
        setupAgreementText();
    }

    @Override
    protected void initListener() {
        closeButton.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        phoneLoginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        tempLoginView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //关闭本页面,不跳转
            case R.id.iv_quxiao:
                finish();
                break;
            //微信登录
            case R.id.rl_weixin:
                // Each third-party login logs two events: one under the generic login code with a
                // method-specific label, and one under the yhdl code with the platform label.
                MobclickAgent.onEvent(LoginActivity.this, TrackingConstants.Codes.login, TrackingConstants.Labels.wechatLogin);
                MobclickAgent.onEvent(LoginActivity.this, TrackingConstants.Codes.yhdl, TrackingConstants.Labels.wechat);
                thirdPartyLogin.loginWithWechat();
                break;
            //QQ登录
            case R.id.rl_QQ:
                MobclickAgent.onEvent(LoginActivity.this, TrackingConstants.Codes.login, TrackingConstants.Labels.qqLogin);
                MobclickAgent.onEvent(LoginActivity.this, TrackingConstants.Codes.yhdl, TrackingConstants.Labels.qq);
                thirdPartyLogin.loginWithQZone();
                break;
            //临时登录
            case R.id.temp_login:
                MobclickAgent.onEvent(LoginActivity.this, TrackingConstants.Codes.login, TrackingConstants.Labels.guestTrial);
                // The guest entry opens MainActivity at index 0 without finishing this screen.
                startActivity(new Intent(LoginActivity.this, MainActivity.class).putExtra("current_index", 0));
                break;
            //手机登录
            case R.id.btn_phoneNo_login:
                MobclickAgent.onEvent(LoginActivity.this, TrackingConstants.Codes.login, TrackingConstants.Labels.phoneLogin);
                startActivity(new Intent(LoginActivity.this, LoginPhoneNoActivity.class).putExtra("type", 2));
                break;
            //手机注册
            case R.id.btn_phoneNo_register:
                MobclickAgent.onEvent(LoginActivity.this, TrackingConstants.Codes.login, TrackingConstants.Labels.phoneRegister);
                startActivity(new Intent(LoginActivity.this, PhoneNoRegisterActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Logger.d(TAG, "onBackPressed = 1");
        // Unless the caller passed index 5, backing out opens MainActivity at index 0 before this
        // screen closes. With 5, no new activity is started.
        if (lastPageIndex != 5) {
            startActivity(new Intent(this, MainActivity.class).putExtra("current_index", 0));
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // overridePendingTransition is called after super.finish() so that it replaces this
        // finish's exit transition. When anim is false, the default transition is used.
        super.finish();
        if (animEnabled) {
            overridePendingTransition(R.anim.no_anim, R.anim.translate_bottom_out);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewUtils.setStatusBarColor(this, R.color.colorPrimary);
        // Re-enables the third-party entries on every return, in case the presenter left them
        // disabled through setLoginClickable.
        weixinLayout.setEnabled(true);
        qqLayout.setEnabled(true);
    }

    private void setupAgreementText() {
        // The builder builds the agreement line from plain text pieces and clickable labels;
        // build() produces what is set on agreementText.
        AgreementTextBuilder builder = new AgreementTextBuilder(this, agreementText);

        builder.append("使用本应用需同意");
        // The user agreement link opens UserAgreementActivity with no extras. The privacy link
        // below passes a url built from mobileBaseUrl and a title.
        builder.append(new ExtendedLabel("《用户服务协议》", getResources().getColor(R.color.white)).setListener(new ClickSpan(new OnLinkClickListener() {
            @Override
            public void onLinkClick(TextView textView, String url) {
                Intent intent = new Intent(LoginActivity.this, UserAgreementActivity.class);
                startActivity(intent);
            }
        })));
        builder.append("和");
        builder.append(new ExtendedLabel("《隐私权政策》", getResources().getColor(R.color.white)).setListener(new ClickSpan(new OnLinkClickListener() {
            @Override
            public void onLinkClick(TextView textView, String url) {
                Intent intent = new Intent(LoginActivity.this, UserAgreementActivity.class);
                intent.putExtra("url", ApiConfig.mobileBaseUrl + "web/xieyi2");
                intent.putExtra("title", "隐私权政策");
                startActivity(intent);
            }
        })));

        SpannableString ss = new SpannableString("注册表示同意《注册协议》");
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bg_gray_2)), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 6, ss.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(builder.build());
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    @Override
    public void showLoading(boolean isShow) {
        if (isShow) {
            // true shows the progress dialog with the waiting string, and false dismisses it.
            showProgressDialog(getString(R.string.waitting));
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public void showToast(int res) {
        ToastUtils.showShortToast(this, res);
    }

    @Override
    public void setLoginClickable(boolean enabled) {
        // The presenter uses this to turn both third-party entries off or on. onResume turns them
        // back on in any case.
        weixinLayout.setEnabled(enabled);
        qqLayout.setEnabled(enabled);
    }

    @Override
    public void toHomePage() {
        // The first-login flag is set before navigating away.
        UserPrefs.getInstance().setFirstLogin(true);

        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // MainActivity opens on the page the caller came from. For index 5, result code 1 is also
        // set for the launching activity.
        intent.putExtra("current_index", lastPageIndex);
        startActivity(intent);

        if (lastPageIndex == 5) {
            setResult(1);
        }
        finish();
    }

    @Override
    public void toAddressSettingPage() {
        // Opens the user area page without finishing this screen.
        ActivityNavigator.startUserArea(this);
    }
}
