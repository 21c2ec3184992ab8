/*
 * Lets the user set a new password on a screen opened with a "type" extra and a "vali_code" extra.
 * Typing in either field calls afterTextChanged, which copies both fields into newPwd and surePwd
 * and enables the submit button only when both are non-empty. A submit click checks that the two
 * entries match and meet the length rule for the type. For type 1 with a network, it then sends
 * the phone number from UserPrefs, the new password and the code to the primary provider, whose
 * reply comes back through onSuccess or onFailure.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.view.EditTextWithDel;

/**
 * 设置密码界面
 *
 */
public class ResetPwdActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    /**
     * Set to 1 when the extra is absent; 2 switches both fields to numeric password input and to
     * the exact six-character rule in onClick.
     */
    private int passwordType;
    private EditTextWithDel newPwdInput;
    private EditTextWithDel surePwdInput;
    private Button submitButton;
    private String newPwd;
    private String surePwd;
    /**
     * Verification code from the intent, passed unchanged to resetPassword.
     */
    private String valiCode;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reset_pwd);
        newPwdInput = (EditTextWithDel) findView(R.id.et_pwd_new);
        surePwdInput = (EditTextWithDel) findView(R.id.et_pwd_sure);
        submitButton = (Button) findView(R.id.btn_submit);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        passwordType = intent.getIntExtra("type", 1);
        valiCode = intent.getStringExtra("vali_code");
        // Starts disabled, so onClick cannot run before afterTextChanged has filled newPwd and
        // surePwd.
        submitButton.setEnabled(false);
        if (2 == passwordType) {
            newPwdInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            surePwdInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:// 提交

                // The comparison is exact and case-sensitive, and a mismatch is reported before
                // any length check.
                if (newPwd.equals(surePwd)) {
                    if (2 == passwordType) {
                        // Type 2 needs exactly six characters, so "12345" and "1234567" are both
                        // rejected.
                        if (newPwd.length() != 6) {
                            ToastUtils.showShortToast(this, "请输入6位的支付密码");
                            return;
                        }
                    } else {
                        // Other types need at least six characters, so "abc123" passes and "abc12"
                        // is rejected.
                        if (newPwd.length() < 6) {
                            ToastUtils.showShortToast(this, "请输入6位以上的密码");
                            return;
                        }
                    }

                    if (DeviceUtils.isNetworkConnected()) {
                        // Only type 1 sends a request; for type 2 nothing happens after the checks
                        // pass.
                        if (passwordType == 1) {// 找回密码
                            ApiManager.getInstance().getPrimaryProvider().resetPassword(this, UserPrefs.getInstance().getUserInfo().getPhoneNumber(), newPwd, valiCode);
                        } else if (passwordType == 2) {// 支付密码
                        }
                    } else {
                        ToastUtils.showShortToast(this, R.string.network_unavailable);
                    }

                } else {
                    ToastUtils.showShortToast(this, "两次密码不一致，请重新输入");
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void initListener() {
        submitButton.setOnClickListener(this);
        newPwdInput.addTextChangedListener(this);
        surePwdInput.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Both fields are reread on every edit because this one watcher is shared by both inputs,
        // and the Editable argument does not say which field changed.
        newPwd = newPwdInput.getText().toString();
        surePwd = surePwdInput.getText().toString();
        if (!TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(surePwd)) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onSuccess(int type, String message, Object result) {
        super.onSuccess(type, message, result);
        dismissProgressDialog();
        switch (type) {
            case 9:// 重置
                MapEntity entity = (MapEntity) result;
                // A reply that reaches the server but reports failure shows the server's msg and
                // keeps the screen open for another try.
                if (entity.isSuccess()) {
                    ToastUtils.showShortToast(this, "密码修改成功");
                    finish();
                } else {
                    ToastUtils.showShortToast(this, entity.msg);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onFailure(int type, String message) {
        super.onFailure(type, message);
        // Any failed call shows the same generic server error, whatever the type.
        dismissProgressDialog();
        ToastUtils.showShortToast(this, R.string.connect_server_error);
    }
}
