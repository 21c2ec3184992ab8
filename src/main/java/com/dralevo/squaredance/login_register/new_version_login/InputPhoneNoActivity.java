/*
 * Collects a phone number for one of two flows picked by the "type" extra: 2 binds a phone,
 * optionally with an invite code, and 3 sets or recovers a password. initView picks the layout,
 * fillPhoneNo prefills the number, and a text watcher enables the next button only for a valid
 * number. On next, type 2 calls checkPhoneState with an inline callback that ends in a toast, an
 * invite code check or the SMS verification screen. Type 3 calls checkPhoneRegistered with this
 * activity as listener, so its answer arrives in onSuccess. Verification is opened for a result,
 * and result code 4 closes this screen as well.
 */
package com.dralevo.squaredance.login_register.new_version_login;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SimpleTextWatcher;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.Map;

public class InputPhoneNoActivity extends ToolBarBaseActivity implements View.OnClickListener {

    /**
     * Any value other than 2 or 3 sets no layout here. gotoType is only forwarded to the
     * verification screen under GOTO_TYPE_KEY.
     */
    private int type, gotoType;// type：2 绑定手机号；3 设置或找回密码

    private TextView tipView;// 错误提示语

    /**
     * inviteEdit exists only in the type 2 layout and stays null for type 3.
     */
    private EditText phoneEdit, inviteEdit;// 手机号、邀请码输入框
    private RelativeLayout inviteLayout;

    private Button nextButton;// 下一步/完成按钮
    /**
     * Passed on unchanged as the "user_info_entity" extra to the verification screen.
     */
    private MapEntity userInfo;
    /**
     * phoneNo is refreshed from the edit box on every change by updateNextButton and is the value
     * read at click time and sent onward. inviteCode stays null until the invite box is edited.
     */
    private String phoneNo, inviteCode;// 手机号、邀请码
    private int phoneLength;
    private Intent intent;

    private int flag;// 我的金币入口标记

    @Override
    protected void initView() {
        intent = getIntent();
        type = intent.getIntExtra("type", -1);
        flag = intent.getIntExtra("flag_myJinBi", -1);
        gotoType = intent.getIntExtra("type_goto", -1);
        userInfo = (MapEntity) intent.getSerializableExtra("user_info_entity");
        Log.i("flag", "TYPE_GOTO=>" + gotoType);

        if (type == 2) {// 绑定第一步
            setContentView(R.layout.new_phoneno_input_bind_activity);
            toolBar.setHeaderTitlesSimple("返回", "绑定手机号", null);
            Logger.d("InputPhoneNoActivity", "绑定step=>" + type);

            inviteLayout = (RelativeLayout) findViewById(R.id.rl_inivte);
            inviteEdit = (EditText) findViewById(R.id.et_invite);

        } else if (type == 3) {
            setContentView(R.layout.new_phoneno_input_activity);
            toolBar.setHeaderTitlesSimple("返回", "输入手机号", null);
            Logger.d("InputPhoneNoActivity", "设置或找回Pwd_step=>" + type);
        }

        phoneEdit = (EditText) findViewById(R.id.etPhoneCode);
        tipView = (TextView) findViewById(R.id.tvtest);
        nextButton = (Button) findViewById(R.id.btnLogin_next);

        initBackButton();
        fillPhoneNo();

    }

    /**
     * Prefill order is the SIM number first, then the "phoneCode" extra, then the stored user's
     * number. The first non-empty one wins.
     */
    private void fillPhoneNo() {
        phoneNo = getIntent().getStringExtra("phoneCode");
        Logger.d("InputPhoneNoActivity", "phoneCode_传入=>" + phoneNo);
        String simPhone = DeviceUtils.getPhoneNumber(this);
        String userPhone = UserPrefs.getInstance().getUserInfo().getPhoneNumber();
        if (!TextUtils.isEmpty(simPhone)) {
            phoneEdit.setText(simPhone);
        } else if (!TextUtils.isEmpty(phoneNo)) {
            phoneEdit.setText(phoneNo);
        } else if (!TextUtils.isEmpty(userPhone)) {
            phoneEdit.setText(userPhone);
        }
        // Runs the validity check once, because setText may also fire the watcher, but an empty
        // box would not.
        updateNextButton();
    }

    @Override
    protected void initData() {
        SoftInputUtils.focusAndShowSoftInput(phoneEdit, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The verification screens are started with request code 1. When one returns result code
        // 4, this screen closes too, so back does not land on it.
        switch (resultCode) {
            case 4:// 绑定第二步回调
                finish();
                break;

        }
    }

    @Override
    protected void initListener() {
        nextButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButton();
            }
        });

        // Null for type 3, where the invite field is not in the layout.
        if (inviteEdit != null) {

            inviteEdit.addTextChangedListener(new SimpleTextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int len = s.length();
                    // Kept trimmed so that a box holding only spaces counts as empty in
                    // checkRegistered and sends it straight to verification.
                    inviteCode = inviteEdit.getText().toString().trim();
                    Logger.d("InputPhoneNoActivity", "str_invite2=>" + inviteCode);
                }
            });
        }
    }

    /**
     * The button is enabled only for exactly 11 characters after trimming that
     * DeviceUtils.isMobileNumber also accepts. For example, a 10-digit entry such as 1380013800
     * leaves it disabled.
     */
    private void updateNextButton() {
        phoneNo = phoneEdit.getText().toString().trim();
        phoneLength = phoneNo.length();
        Logger.d("InputPhoneNoActivity", "length==1>" + phoneNo);
        if (phoneLength == 11 && DeviceUtils.isMobileNumber(phoneNo)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
            tipView.setText("请输入正确的手机号码！");
        }

        tipView.setText("");
    }

    @Override
    public void onClick(View v) {
        // phoneNo here is the last value captured by updateNextButton. It is not re-read from the
        // box.
        Logger.d("InputPhoneNoActivity", "length==2>" + phoneNo);
        switch (v.getId()) {
            case R.id.btnTitleRight:// 显示/隐藏邀请码输入
                // inviteLayout is only looked up in the type 2 branch of initView.
                if (inviteLayout.getVisibility() == View.GONE) {
                    inviteLayout.setVisibility(View.VISIBLE);
                } else {
                    inviteLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.btnLogin_next:// 下一步

                // Network is checked first. Without it only a toast appears and the number is not
                // validated.
                if (DeviceUtils.isNetworkConnected()) {
                    if (DeviceUtils.isMobileNumber(phoneNo) && !TextUtils.isEmpty(phoneNo)) {
                        onNextClick();
                    } else {
                        tipView.setText("请输入正确的手机号码！");
                    }
                } else {
                    ToastUtils.showLongToast(this, R.string.network_unavailable);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Next_click(Bind_step/设置或重置密码 step)
     */
    private void onNextClick() {
        // Type 2 handles its answer in the inline callback below. Type 3 shows a progress dialog
        // that onSuccess or onFailure dismisses.
        if (type == 2) {
            Logger.d("InputPhoneNoActivity", "InputPhoneNo_(Bind_step)1=>" + type);
            checkRegistered();// 是否已被注册

        } else if (type == 3) {//设置或找回密码
            Logger.d("InputPhoneNoActivity", "InputPhoneNo_(SetOrFind_step)=>" + type);

            showProgressDialog(getString(R.string.waitting));
            ApiManager.getInstance().getPrimaryProvider().checkPhoneRegistered(this, phoneNo);//是否已注册
            Logger.d("InputPhoneNoActivity", "length==4>" + phoneNo);

        }

    }

    /**
     * 是否已注册
     */
    private void checkRegistered() {
        // Branches on the server code. Success or "0" checks the third-party binding flags, "2"
        // goes on to verification or an invite check, and "1" shows the server message. Any other
        // code does nothing.
        ApiManager.getInstance().getPrimaryProvider().checkPhoneState(new ResultCallback() {

            @Override
            public void onSuccess(int code, String message, Object t) {
                MapEntity mapEntity = (MapEntity) t;
                if (mapEntity.isSuccess() || mapEntity.code.equals("0")) {
                    String isFirst = UserPrefs.getInstance().getUserInfo().getIsFirst();
                    String thirdTye = UserPrefs.getInstance().getUserInfo().getThirdPartyType();
                    Logger.d("InputPhoneNoActivity", "首次登录1=>" + isFirst + "\nqq:1OrWeixin:2=>" + thirdTye);
                    Map<String, String> res_data = mapEntity.res_data;
                    // res_data values are compared with "1" below. A missing key would give null
                    // here.
                    String isQQ = res_data.get("is_bind_qq");// 绑定与否：0未绑定，1已绑定
                    String isWX = res_data.get("is_bind_weixin");// 绑定与否：0未绑定，1已绑定
                    // isFirst "1" is a first login and may continue to SMS verification. "2"
                    // only shows the bind_phone toast.
                    if (isFirst.equals("1")) {// 首次登录
                        // The third-party type must match the bound flag. For example, is_bind_qq
                        // "1" with type "2" and is_bind_weixin "0" falls through to verification.
                        if (isQQ.equals("1") && thirdTye.equals("1")) {// 绑定qq
                            ToastUtils.showLongToast(InputPhoneNoActivity.this, "该帐号已被其他QQ绑定,请绑定其它手机号");
                        } else if (isWX.equals("1") && thirdTye.equals("2")) {// 绑定微信
                            ToastUtils.showLongToast(InputPhoneNoActivity.this, "该帐号已被其他微信绑定,请绑定其它手机号");
                        } else {
                            // 跳转短信验证页,type=>2(绑定第二步)
                            startActivityForResult(new Intent(InputPhoneNoActivity.this, PhoneNoVerificationActivity.class)
                                            .putExtra("type", 2).putExtra("PhoneCode", phoneNo)
                                            .putExtra(PhoneNoVerificationActivity.GOTO_TYPE_KEY, gotoType)
                                            .putExtra("str_invite", inviteCode).putExtra("user_info_entity", userInfo)
                                    , 1);
                        }

                    } else if (isFirst.equals("2")) {// 非首次登录
                        ToastUtils.showLongToast(InputPhoneNoActivity.this, R.string.bind_phone);

                    }

                } else if (mapEntity.code.equals("2")) {
                    // With no invite code, the flow goes straight to verification. Otherwise the
                    // code is checked first, and the reply is handled in onSuccess under case
                    // 2015.
                    if (TextUtils.isEmpty(inviteCode)) {
                        // 跳转短信验证页,type=>2(绑定第二步)
                        startActivityForResult(new Intent(InputPhoneNoActivity.this, PhoneNoVerificationActivity.class)
                                        .putExtra("type", 2).putExtra("PhoneCode", phoneNo)
                                        .putExtra(PhoneNoVerificationActivity.GOTO_TYPE_KEY, gotoType)
                                        .putExtra("str_invite", inviteCode).putExtra("user_info_entity", userInfo)
                                , 1);
                        Logger.d("InputPhoneNoActivity", "length==3>" + phoneNo);

                    } else {// 绑定手机号_是否存在邀请码
                        // This dialog is dismissed at the top of onSuccess or onFailure.
                        showProgressDialog(getString(R.string.waitting));
                        ApiManager.getInstance().getPrimaryProvider().checkInviteCode(InputPhoneNoActivity.this, inviteCode);// 绑定_邀请码是否存在

                    }
                } else if (mapEntity.code.equals("1")) {
                    ToastUtils.showLongToast(InputPhoneNoActivity.this, mapEntity.msg);
                }

            }

            @Override
            public void onFailure(int code, String error) {
                ToastUtils.showLongToast(InputPhoneNoActivity.this, R.string.network_error);

            }
        }, phoneNo);
    }

    @Override
    public void onSuccess(int requestCode, String message, Object t) {
        super.onSuccess(requestCode, message, t);
        dismissProgressDialog();
        switch (requestCode) {

            case 1:// 是否已经被注册
                Logger.d("InputPhoneNoActivity", "是否已经被注册_inputPhoneNo_result=>" + message);
                BaseEntity baseEntityRegistered = (BaseEntity) t;
                // When isSuccess is false, only type 3 moves on to verification, with
                // startActivity rather than for a result. When it is true, a dialog shows the
                // server message instead.
                if (!baseEntityRegistered.isSuccess()) {

                    if (type == 3) {
                        Logger.d("InputPhoneNoActivity", "InputPhoneNo_(SetOrFind_step)=>" + type);
                        // 跳转短信验证页,type=>3(找回密码)
                        startActivity(new Intent(this, PhoneNoVerificationActivity.class).putExtra("type", 3).putExtra("PhoneCode", phoneNo));
                        Logger.d("InputPhoneNoActivity", "length==6>" + phoneNo);
                    }
                    break;
                }

                dismissProgressDialog();
                DialogFactory.getInstance().showTwoButtonDialog(this, null, baseEntityRegistered.msg, "重新输入", "重新登陆", new DialogClickListener() {

                    @Override
                    public void onClick(int which) {
                        switch (which) {
                            // Only the positive button acts: it opens the phone login screen and
                            // closes this one. Other buttons take no action here.
                            case DialogInterface.BUTTON_POSITIVE:
                                startActivity(new Intent(InputPhoneNoActivity.this, LoginPhoneNoActivity.class));
                                finish();
                                break;

                            default:
                                break;
                        }

                    }
                });
                break;

            case 2015:// 绑定_邀请码是否存在
                Logger.d("InputPhoneNoActivity", "绑定_邀请码是否存在_result=>" + message);
                BaseEntity baseEntityExist = (BaseEntity) t;
                // The flow continues only when isSuccess holds and code is "0". Otherwise the
                // server message is shown.
                if (baseEntityExist.isSuccess()) {
                    if ("0".equals(baseEntityExist.code)) {
                        Logger.d("InputPhoneNoActivity", "InputPhoneNo_(Bind_step)2=>" + type);
                        startActivityForResult(new Intent(this, PhoneNoVerificationActivity.class).putExtra("type", 2)
                                .putExtra("PhoneCode", phoneNo).putExtra(PhoneNoVerificationActivity.GOTO_TYPE_KEY, gotoType)
                                .putExtra("str_invite", inviteCode).putExtra("user_info_entity", userInfo)
                                , 1);// 跳转短信验证页,type=>2(绑定第二步)
                        Logger.d("InputPhoneNoActivity", "length==5>" + phoneNo);
                    } else {
                        ToastUtils.showShortToast(this, baseEntityExist.msg);
                    }
                } else {
                    ToastUtils.showShortToast(this, baseEntityExist.msg);
                }

                break;

        }
    }

    @Override
    public void onFailure(int requestCode, String error) {
        super.onFailure(requestCode, error);
        dismissProgressDialog();
        // Request codes other than 4, 1 and 2015 only dismiss the dialog.
        switch (requestCode) {

            case 4:
                ToastUtils.showLongToast(this, R.string.network_error);
                break;

            case 1:
                ToastUtils.showLongToast(this, R.string.network_error);
                break;
            case 2015:
                ToastUtils.showLongToast(this, R.string.network_error);
                break;
        }

    }
}
