/*
 * Runs the phone-number sign-up screen: it collects a phone number, a password and an optional
 * invite code, and enables the next button only while the watchers find a valid 11-digit mobile
 * number and a password of at least 6 characters. A click on next checks the network and the
 * password range, then asks the API provider whether the phone is registered. Results come back
 * through onSuccess, keyed by method number; a good result either triggers an invite-code check or
 * opens PhoneNoVerificationActivity with the phone, password and invite code. Layout and focus
 * listeners post delayed messages to the handler, which scrolls the form down while the password
 * or invite field has focus. initData and initListener use the views that initView looks up, so
 * they must run after it.
 */
package com.dralevo.squaredance.login_register.new_version_login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.login_register.UserAgreementActivity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SimpleTextWatcher;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.view.label.AgreementTextBuilder;
import com.dralevo.view.label.ClickSpan;
import com.dralevo.view.label.ExtendedLabel;
import com.dralevo.view.label.OnLinkClickListener;

public class PhoneNoRegisterActivity extends ToolBarBaseActivity implements Handler.Callback, View.OnClickListener {
    /**
     * Every message, whatever its what value, is delivered to this activity's handleMessage.
     */
    private Handler handler = new Handler(this);
    private ScrollView scrollView;
    private View phoneBodyLayout;
    private ImageView step1Icon;
    private ImageView step2Icon;
    private ImageView step3Icon;
    private TextView step1Label;
    private TextView step2Label;
    private TextView step3Label;

    private EditText phoneInput;
    private EditText passwordInput;
    private ImageView eyeIcon;
    /**
     * 密码是否可见
     */
    private boolean passwordVisible;
    private TextView agreementText;
    private TextView errorText;
    private Button nextButton;
    /**
     * 手机号长度
     */
    private int phoneLength;
    /**
     * 密码长度
     */
    private int passwordLength;
    /**
     * Refreshed only by the phone field's watcher, and used both for validation and as the extra
     * passed to the next screens.
     */
    private String phoneNo;
    private String password;

    private EditText inviteInput;
    private RelativeLayout inviteLayout;
    /**
     * Stays null until the invite field changes, so TextUtils.isEmpty treats an untouched field
     * the same as an empty one.
     */
    private String inviteCode;


    /**
     * 协议的界面
     */
    private Intent agreementIntent;

    /**
     * 判断输入框是否获取到焦点
     */
    private boolean passwordFocused, inviteFocused;
    /**
     * Reused on every layout pass as the target of getWindowVisibleDisplayFrame.
     */
    private Rect visibleFrame = new Rect();
    private int keyboardHeight;

    @Override
    protected void initView() {
        setContentView(R.layout.new_phoneno_register_act);
        toolBar.setHeaderTitlesSimple("返回", "手机号注册", null);
        step1Label = (TextView) findViewById(R.id.tv_register_step_1);
        step2Label = (TextView) findViewById(R.id.tv_register_step_2);
        step3Label = (TextView) findViewById(R.id.tv_register_step_3);

        step1Icon = (ImageView) findViewById(R.id.iv_register_step_1);
        step2Icon = (ImageView) findViewById(R.id.iv_register_step_2);
        step3Icon = (ImageView) findViewById(R.id.iv_register_step_3);

        phoneBodyLayout = findViewById(R.id.ll_phone_body);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        phoneInput = (EditText) findViewById(R.id.etPhoneCode);
        passwordInput = (EditText) findViewById(R.id.etPassword);
        eyeIcon = (ImageView) findViewById(R.id.iv_yanjing);
        errorText = (TextView) findViewById(R.id.tvtest);

        nextButton = (Button) findViewById(R.id.btnRegister_next);
        // Starts disabled; only the text watchers turn it on.
        nextButton.setEnabled(false);
        agreementText = (TextView) findViewById(R.id.tv_register_agreement);
        inviteLayout = (RelativeLayout) findViewById(R.id.rl_inivte);
        inviteInput = (EditText) findViewById(R.id.et_invite);

        //自动弹出软键盘
        SoftInputUtils.focusAndShowSoftInput(phoneInput, this);

        initTitleBar();//初始化右上角的内容
    }

    /**
     * 初始化右上角的内容
     */
    private void initTitleBar() {
        // The right toolbar button is set up as the invite toggle, with this activity as its click
        // listener, but starts hidden.
        Button btnTitleRight = toolBar.getBtnTitleRight();
        btnTitleRight.setVisibility(View.GONE);
        btnTitleRight.setText(R.string.hint_invite);
        btnTitleRight.setTextSize(15f);
        btnTitleRight.setOnClickListener(this);
        btnTitleRight.setTextColor(getResources().getColor(R.color.black));
    }

    @Override
    protected void initData() {
        // With passwordVisible still false, this applies the masked input type and the closed-eye
        // icon.
        updateEyeIcon();
        setupAgreementText();
        addTextWatchers();

    }

    /**
     * 添加文本框的内容监听
     */
    private void addTextWatchers() {
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The enable rule for the next button is recomputed on every phone edit. It uses
                // the trimmed phone and the trimmed password length, so "13800000000" plus
                // "abc123" enables the button if isMobileNumber accepts the number.
                phoneLength = s.length();
                passwordLength = passwordInput.getText().toString().trim().length();
                phoneNo = phoneInput.getText().toString().trim();
                if (phoneLength == 11 && passwordLength >= 6 && DeviceUtils.isMobileNumber(phoneNo)) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
                // Any edit clears a previous error such as the password-range message.
                errorText.setText("");//输入时清空错误提示
            }
        });

        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Here the password length is the raw length, spaces included, and phoneNo is
                // whatever value the phone watcher stored last.
                passwordLength = s.length();
                phoneLength = phoneInput.length();
                if (phoneLength == 11 && passwordLength >= 6 && DeviceUtils.isMobileNumber(phoneNo)) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
                // The eye toggle is shown only while the password field has text.
                if (s.length() > 0) {
                    eyeIcon.setVisibility(View.VISIBLE);
                } else {
                    eyeIcon.setVisibility(View.INVISIBLE);
                }
                errorText.setText("");
            }
        });
        inviteInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                s.length();
                // The trimmed value is what later decides whether an invite-code check is made.
                inviteCode = inviteInput.getText().toString().trim();
                Logger.d("PhoneNoRegisterActivity", "str_invite1=>" + inviteCode);
            }
        });
    }

    private void setupAgreementText() {
        // The builder joins plain text and clickable labels into one text for agreementText.
        AgreementTextBuilder atb = new AgreementTextBuilder(this, agreementText);
        atb.append("点击下一步表示同意");

        ExtendedLabel userLabel = new ExtendedLabel("《用户服务协议》", getResources().getColor(R.color.register_agree))
                .setListener(new ClickSpan(new OnLinkClickListener() {
                    @Override
                    public void onLinkClick(TextView view, String url) {
                        // The user-agreement link opens UserAgreementActivity with no extras.
                        Intent intent = new Intent(PhoneNoRegisterActivity.this, UserAgreementActivity.class);
                        startActivity(intent);
                    }
                }));
        atb.append(userLabel);
        atb.append("和");
        ExtendedLabel privacyLabel = new ExtendedLabel("《隐私权政策》", getResources().getColor(R.color.register_agree))
                .setListener(new ClickSpan(new OnLinkClickListener() {
                    @Override
                    public void onLinkClick(TextView view, String url) {
                        Intent intent = new Intent(PhoneNoRegisterActivity.this, UserAgreementActivity.class);
                        // The privacy link passes a URL built from ApiConfig.mobileBaseUrl, plus a
                        // title, to the same activity.
                        intent.putExtra("url", ApiConfig.mobileBaseUrl + "web/xieyi2");
                        intent.putExtra("title", "隐私权政策");
                        startActivity(intent);
                    }
                }));
        atb.append(privacyLabel);
        SpannableString string = new SpannableString("注册表示同意《注册协议》");
        string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bg_gray_2)), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.register_agree)), 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Only the builder's output is displayed.
        agreementText.setText(atb.build());
    }

    @Override
    protected void initListener() {
        nextButton.setOnClickListener(this);
        eyeIcon.setOnClickListener(this);

        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The keyboard height is estimated as the scroll view height minus the visible
                // window height. For example, with a 1800 px scroll view and 1100 px visible,
                // keyboardHeight is 700 and a scroll message is posted.
                scrollView.getWindowVisibleDisplayFrame(visibleFrame);
                int heightDifference = visibleFrame.bottom - visibleFrame.top;
                int scrollViewHeight = scrollView.getHeight();
                keyboardHeight = scrollViewHeight - heightDifference;
                // Any nonzero difference posts a message, and this listener fires on every global
                // layout pass.
                if (keyboardHeight != 0) {
                    // The scroll runs 100 ms later, after this layout pass.
                    handler.sendEmptyMessageDelayed(0, 100);
                }
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus is recorded on loss as well as gain, so handleMessage stops scrolling once
                // neither field is focused.
                passwordFocused = hasFocus;
                handler.sendEmptyMessageDelayed(0, 100);
            }
        });
        inviteInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                inviteFocused = hasFocus;
                handler.sendEmptyMessageDelayed(0, 100);
            }
        });

    }

    @Override
    public void onClick(View v) {

        // The password is read fresh on every click, before the switch, so the value placed in
        // later intents matches the one that was validated.
        password = passwordInput.getText().toString().trim();
        switch (v.getId()) {

            case R.id.iv_yanjing:
                // Flips the visibility state and re-applies the icon and input type.
                passwordVisible = !passwordVisible;
                updateEyeIcon();
                break;

            case R.id.btnTitleRight:
                if (inviteLayout.getVisibility() == View.GONE) {
                    inviteLayout.setVisibility(View.VISIBLE);
                } else {
                    inviteLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.btnRegister_next:
                // Without a network no request is made and no validation message is shown.
                if (!DeviceUtils.isNetworkConnected()) {
                    ToastUtils.showLongToast(this, R.string.network_unavailable);
                    return;
                }
                // The trimmed password must be 6 to 16 characters inclusive. A 17-character
                // password sets the error text, and no request is sent.
                if (password.length() >= 6 && password.length() <= 16) {
                    // The phone check relies on phoneLength and phoneNo as stored by the watchers;
                    // when it passes, checkPhoneRegistered is called with this activity as the
                    // callback.
                    if (phoneLength == 11 && DeviceUtils.isMobileNumber(phoneNo)) {
                        //校验手机号是否注册
                        ApiManager.getInstance().getPrimaryProvider().checkPhoneRegistered(this, phoneNo);
                    } else {
                        ToastUtils.showShortToast(PhoneNoRegisterActivity.this, "请输入有效的手机号码");
                    }
                } else {
                    errorText.setText("请输入6-16位密码！");

                }
                break;

            case R.id.tv_register_agreement:
                agreementIntent = new Intent(this, UserAgreementActivity.class);
                startActivity(agreementIntent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onSuccess(int method, String message, Object response) {
        super.onSuccess(method, message, response);
        // Method 1 keeps the progress dialog, since its success may chain into the invite-code
        // request; every other method dismisses it first.
        if (method != 1) {
            dismissProgressDialog();
        }
        switch (method) {
            case 1:
                Logger.d("PhoneNoRegisterActivity", "是否已经被注册_Register_result=>" + message);
                BaseEntity registerEntity = (BaseEntity) response;
                // Only a successful entity lets the flow continue to the invite check or to the
                // next screen.
                if (registerEntity.isSuccess()) {
                    //1.如果邀请码为空，继续下面步骤
                    //如果不为空，校验邀请码
                    if (!TextUtils.isEmpty(inviteCode)) {
                        // When an invite code is present, opening the next screen is deferred to
                        // the method 2015 branch; the return stops it from happening here.
                        ApiManager.getInstance().getPrimaryProvider().checkInviteCode(this, inviteCode);
                        return;
                    }
                    //2.跳到下个界面
                    startActivity(new Intent(this, PhoneNoVerificationActivity.class).putExtra("type", 1).putExtra(
                            "PhoneCode", phoneNo).putExtra("newPwd", password).putExtra("str_invite", inviteCode));
                } else {
                    // On a failed check the server's message is both toasted and shown in a
                    // two-button dialog.
                    ToastUtils.showShortToast(this, registerEntity.msg);
                    dismissProgressDialog();

                    DialogFactory.getInstance().showTwoButtonDialog(PhoneNoRegisterActivity.this, null, registerEntity.msg, "重新输入", "重新登陆", new DialogClickListener() {
                        @Override
                        public void onClick(int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Only the positive button acts: it opens LoginPhoneNoActivity
                                    // with the entered phone and password; any other button just
                                    // closes the dialog.
                                    startActivity(new Intent(PhoneNoRegisterActivity.this, LoginPhoneNoActivity.class).putExtra("newPwd", password).putExtra("PhoneCode", phoneNo).putExtra("type", 1));
                                    return;
                                default:
                            }

                        }
                    });

                }
                break;
            case 2015:
                Logger.d("PhoneNoRegisterActivity", "注册_邀请码是否存在_result=>" + message);
                BaseEntity verificationResult = (BaseEntity) response;
                if (verificationResult.isSuccess()) {
                    // The invite code counts as valid only when isSuccess holds and code equals
                    // "0". Otherwise the server message is toasted and the user stays on this
                    // screen.
                    if ("0".equals(verificationResult.code)) {
                        //1.跳到下个页面
                        startActivity(new Intent(this, PhoneNoVerificationActivity.class).putExtra("type", 1).putExtra(
                                "PhoneCode", phoneNo).putExtra("newPwd", password).putExtra("str_invite", inviteCode));
                    } else {
                        ToastUtils.showShortToast(this, verificationResult.msg);
                    }
                } else {
                    ToastUtils.showShortToast(this, verificationResult.msg);
                }
                break;


        }
    }

    @Override
    public void onFailure(int method, String message) {
        super.onFailure(method, message);
        // Every failure, whatever the method, dismisses the progress dialog and shows the same
        // network-error toast.
        dismissProgressDialog();
        ToastUtils.showShortToast(this, R.string.network_error);
    }

    /**
     * Swaps both the icon and the input type. The visible-password variation shows plain
     * characters, while the password variation masks them.
     */
    private void updateEyeIcon() {
        if (passwordVisible) {
            eyeIcon.setImageResource(R.mipmap.sign_icon_yanjing2);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {

            eyeIcon.setImageResource(R.mipmap.sign_icon_yanjing1);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The form scrolls only while the password or invite field is focused; messages posted for
        // the phone field or from layout changes do nothing otherwise.
        if (inviteFocused == true || passwordFocused == true) {
            int bottom = phoneBodyLayout.getHeight();
            // Scrolling to the height of the phone body moves the form down by that height,
            // bringing the lower fields toward view above the keyboard.
            scrollView.scrollTo(0, bottom);
        }
        // Returning false lets the Handler's own handleMessage run too, which does nothing for a
        // plain Handler.
        return false;
    }
}
