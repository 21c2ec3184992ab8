/*
 * Last step of setting a password. The user types a new password, and a watcher enables the finish
 * button once the trimmed text reaches 6 characters. Clicking finish sends the "PhoneCode" and
 * "vali_code" extras with the password to resetPassword, and the reply arrives in onSuccess under
 * request code 9. On success the phone login screen opens and this one closes. On failure the
 * server message shows in the tip line. The eye icon toggles masking through passwordVisible and
 * applyPasswordVisibility.
 */
package com.dralevo.squaredance.login_register.new_version_login;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SimpleTextWatcher;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.Map;

public class InputPhonePwdActivity extends ToolBarBaseActivity implements View.OnClickListener {

    private TextView tipText;// 错误提示语
    private ImageView eyeIcon;// 密码眼睛是否可见
    private EditText passwordEdit;// 密码设置

    private Button loginButton;// 完成/登录

    /**
     * Starts false, so the field is masked until the eye icon is tapped.
     */
    private boolean passwordVisible;
    private String password;
    private int passwordLength;// 密码长度

    private TextView stepTwoText, stepThreeText;
    private ImageView stepTwoIcon, stepThreeIcon;

    @Override
    protected void initView() {
        setContentView(R.layout.new_input_pwd_activity);
        toolBar.setHeaderTitlesSimple("返回", "设置密码", null);

        initStepViews();
        passwordEdit = (EditText) findViewById(R.id.et_newPwd);
        eyeIcon = (ImageView) findViewById(R.id.iv_yanjing);
        tipText = (TextView) findViewById(R.id.tvtest);
        loginButton = (Button) findViewById(R.id.btn_Login);

        // Stays disabled until the watcher sees a long enough password. That also guarantees
        // password is non-null by the time it can be clicked.
        loginButton.setEnabled(false);// 暂时不可用
    }

    /**
     * Sets the step 2 and step 3 labels to dark gray and assigns their icons.
     */
    private void initStepViews() {
        stepTwoText = (TextView) findViewById(R.id.tv_step_2);
        stepThreeText = (TextView) findViewById(R.id.tv_step_3);

        stepTwoIcon = (ImageView) findViewById(R.id.iv_step_2);
        stepThreeIcon = (ImageView) findViewById(R.id.iv_step_3);

        stepTwoText.setTextColor(getResources().getColor(R.color.gray_dark));
        stepTwoIcon.setImageResource(R.mipmap.login_icon_codes);

        stepThreeText.setTextColor(getResources().getColor(R.color.gray_dark));
        stepThreeIcon.setImageResource(R.mipmap.login_icon_password);
    }

    @Override
    protected void initData() {
        // Applies the initial masked state and icon before the keyboard opens.
        applyPasswordVisibility();
        // 键盘弹出
        SoftInputUtils.focusAndShowSoftInput(passwordEdit, this);
    }

    @Override
    protected void initListener() {
        eyeIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length rule uses the trimmed text. For example, "  12345 " trims to "12345",
                // length 5, so the button stays disabled.
                password = passwordEdit.getText().toString().trim();
                passwordLength = passwordEdit.getText().toString().trim().length();
                if (TextUtils.isEmpty(password) || passwordLength < 6) {
                    if (loginButton.isEnabled()) {
                        loginButton.setEnabled(false);
                    }
                } else {
                    if (!loginButton.isEnabled()) {
                        loginButton.setEnabled(true);
                    }
                }
                // The eye icon follows the untrimmed text, so a box holding only spaces still
                // shows it.
                if (s.length() > 0) {
                    eyeIcon.setVisibility(View.VISIBLE);
                } else {
                    eyeIcon.setVisibility(View.INVISIBLE);
                }
                tipText.setText("");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_yanjing:// 密码是否显示
                passwordVisible = !passwordVisible;
                applyPasswordVisibility();
                break;

            case R.id.btn_Login:// 完成点击

                if (DeviceUtils.isNetworkConnected()) {

                    // Repeats the watcher's rule of at least 6 trimmed characters before calling
                    // the server.
                    if (password.length() >= 6) {
                        String valiCode = getIntent().getStringExtra("vali_code");
                        String PhoneCode = getIntent().getStringExtra("PhoneCode");
                        showProgressDialog("请稍后...");
                        ApiManager.getInstance().getPrimaryProvider().resetPassword(this, PhoneCode, password, valiCode);
                    } else {
                        tipText.setText("密码不能小于6位！");
                    }
                } else {
                    ToastUtils.showLongToast(this, R.string.network_unavailable);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, String message, Object t) {
        super.onSuccess(requestCode, message, t);
        Logger.d("InputPhonePwdActivity", "重置密码==>" + message);
        dismissProgressDialog();
        switch (requestCode) {

            // Only request code 9 is handled. On success res_data is read, but navigation does not
            // depend on it.
            case 9:// 重置密码
                MapEntity mapEntity = (MapEntity) t;
                if (mapEntity.isSuccess()) {
                    Map<String, String> res_data = mapEntity.res_data;
                    startActivity(new Intent(this, LoginPhoneNoActivity.class));
                    finish();
                } else {
                    tipText.setText(mapEntity.msg);
                    dismissProgressDialog();
                }
                break;

        }
    }

    @Override
    public void onFailure(int requestCode, String error) {
        super.onFailure(requestCode, error);
        dismissProgressDialog();
        ToastUtils.showLongToast(this, R.string.network_error);

    }

    /**
     * Swaps both the icon and the input type. TYPE_TEXT_VARIATION_VISIBLE_PASSWORD shows the
     * characters, while TYPE_TEXT_VARIATION_PASSWORD masks them.
     */
    private void applyPasswordVisibility() {
        if (passwordVisible) {
            eyeIcon.setImageResource(R.mipmap.sign_icon_yanjing2);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            eyeIcon.setImageResource(R.mipmap.sign_icon_yanjing1);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
