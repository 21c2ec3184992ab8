/*
 * Collects a new password twice and submits it along with the phone number and verification code
 * carried in the launching intent. One TextWatcher listens to both inputs. Each change clears the
 * tip text and re-reads newPwd and confirmPwd, and the finish button is enabled only while both
 * are non-empty. On click, the values are checked for length and equality before resetPassword is
 * sent with this activity as the callback. onSuccess for request 9 opens LoginActivity when the
 * server reports success and otherwise shows the server message. onFailure shows a network error
 * toast.
 */
package com.dralevo.squaredance.login_register;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.Map;

public class ResetPwdActivity extends ToolBarBaseActivity implements TextWatcher, View.OnClickListener {

    private Intent loginIntent;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private Button submitButton;
    private TextView tipText;
    /**
     * Cached by afterTextChanged and read by onClick. Because the button stays disabled until both
     * inputs have text, both fields are non-null by the time a click arrives.
     */
    private String newPwd;
    private String confirmPwd;


    @Override
    protected void initView() {
        setContentView(R.layout.reset_pwd_activity);
        onRecordStarted();
        toolBar.setHeaderTitlesSimple("返回", "重置密码", null);
        newPwdInput = (EditText) findViewById(R.id.et_newPwd);
        confirmPwdInput = (EditText) findViewById(R.id.et_confirmPwd);
        tipText = (TextView) findViewById(R.id.tvtest);
        submitButton = (Button) findViewById(R.id.btn_finish);

        // Starts disabled because both inputs begin empty; afterTextChanged enables it once both
        // have text.
        submitButton.setEnabled(false);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        newPwdInput.addTextChangedListener(this);
        confirmPwdInput.addTextChangedListener(this);
        submitButton.addTextChangedListener(this);
        submitButton.setOnClickListener(this);
    }

    /*
    点击事件跳转
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_finish:
                // Both passwords must have at least 6 characters, so a matching 5-character pair
                // fails here. Length is checked first, so a short pair reports length rather than
                // a mismatch.
                if (newPwd.length() < 6 || confirmPwd.length() < 6) {
                    tipText.setText("密码不能小于6位！");
                } else if (!newPwd.equals(confirmPwd)) {
                    tipText.setText("两次密码不一致!");
                } else {

                    Intent intent = getIntent();
                    final String valiCode = intent.getStringExtra("vali_code");
                    final String phoneCode = intent.getStringExtra("PhoneCode");
                    // confirmPwd is sent, which equals newPwd at this point. The answer arrives in
                    // onSuccess or onFailure, and both dismiss the dialog shown next.
                    ApiManager.getInstance().getPrimaryProvider().resetPassword(ResetPwdActivity.this, phoneCode, confirmPwd, valiCode);
                    showProgressDialog("请稍后...");
                }
                break;
        }

    }

    /**
     * 监听接口
     */
    @Override
    public void onSuccess(int requestCode, String msg, Object result) {
        super.onSuccess(requestCode, msg, result);
        Logger.d("ResetPwdActivity", "重置密码==>" + msg);
        dismissProgressDialog();
        switch (requestCode) {
            // 找回密码请求
            case 9:
                MapEntity res = (MapEntity) result;
                // On success LoginActivity is opened, but this screen is not finished.
                if (res.isSuccess()) {
                    Map<String, String> map = res.res_data;
                    loginIntent = new Intent(this, LoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    tipText.setText(res.msg);
                    dismissProgressDialog();
                }
                break;
        }

    }

    @Override
    public void onFailure(int requestCode, String msg) {
        super.onFailure(requestCode, msg);
        dismissProgressDialog();
        ToastUtils.showLongToast(this, R.string.network_error);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    //文本框tipText初始化赋空值
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Clearing on every edit removes a stale error as soon as the user changes either input.
        tipText.setText("");
    }

    //两个密码框都有内容时才启用完成按钮
    @Override
    public void afterTextChanged(Editable editable) {
        newPwd = newPwdInput.getText().toString();
        confirmPwd = confirmPwdInput.getText().toString();
        // The isEnabled checks avoid calling setEnabled when the state would not change.
        if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
            if (submitButton.isEnabled()) {
                submitButton.setEnabled(false);
            }
        } else {
            if (!submitButton.isEnabled()) {
                submitButton.setEnabled(true);
            }
        }
    }
}
