/*
 * Form for changing a login password (type 1) or a payment password (type 2), with old, new and
 * confirm fields, a checkbox that reveals the old password, and a submit button. The button is
 * enabled only while all three fields are non-empty. On submit, checkInput validates the fields
 * and stores them, the network is checked, and modifyPassword is called with this activity as the
 * callback, so the reply arrives in onSuccess or onFailure. When extraType is 3, a tip is shown,
 * and both back navigation and a rejected change call logout.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.view.EditTextWithDel;

/**
 * 适用于修改密码(登录/支付)
 */
public class ModifyPwdActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private EditTextWithDel oldPwdEdit;//原密码
    private EditTextWithDel newPwdEdit;//新密码
    private EditTextWithDel confirmPwdEdit;//确认密码
    private Button submitButton;
    private CheckBox showPwdCheckBox;
    private ImageView backImage;
    private TextView tipText;

    /**
     * type 1-login 2-pay
     */
    private int type;
    /**
     * Filled by checkInput; submitModify sends oldPwd and newPwd, so checkInput must run before
     * it.
     */
    private String oldPwd;
    private String newPwd;
    private String confirmPwd;
    /**
     * 3 shows the tip, submits whatever the type is, and logs out on back or on a rejected change.
     */
    private int extraType;

    /**
     * The key is "type", so extraType and type read the same extra and differ only in their
     * defaults (-1 and 1). For example, an extra of 3 gives both fields the value 3.
     */
    public static String EXTRA_TYPE_KEY = "type";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_modify_pwd);
        oldPwdEdit = findView(R.id.et_pwd_old);
        newPwdEdit = findView(R.id.et_pwd_new);
        confirmPwdEdit = findView(R.id.et_pwd_sure);
        submitButton = findView(R.id.btn_submit);
        showPwdCheckBox = findView(R.id.cb_yanjing);
        backImage = findView(R.id.iv_back);
        tipText = findView(R.id.tv_tip_desc);
    }

    @Override
    protected void initData() {
        // Stays disabled until afterTextChanged sees all three fields filled.
        submitButton.setEnabled(false);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 1);
        extraType = intent.getIntExtra(EXTRA_TYPE_KEY, -1);
        Logger.d("type_extra=>" + extraType);
        if (extraType == 3) {
            tipText.setVisibility(View.VISIBLE);
        } else {
            tipText.setVisibility(View.GONE);
        }
        if (2 == type) {
            // Payment passwords get numeric, masked input in all three fields.
            oldPwdEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            newPwdEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            confirmPwdEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
    }

    @Override
    protected void initListener() {
        backImage.setOnClickListener(this);
        oldPwdEdit.addTextChangedListener(this);
        newPwdEdit.addTextChangedListener(this);
        confirmPwdEdit.addTextChangedListener(this);
        submitButton.setOnClickListener(this);

        showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int selectionStart = oldPwdEdit.getSelectionStart();
                if (!oldPwdEdit.hasFocus()) {
                    SoftInputUtils.showSoftInputFromView(oldPwdEdit);
                }
                // Only the old-password field switches between plain and masked text; the new and
                // confirm fields keep their own settings.
                if (isChecked) {
                    oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // 切换显示方式后恢复光标位置
                oldPwdEdit.setSelection(selectionStart);
            }
        });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * All three fields share this watcher, so every edit rechecks all of them. The isEnabled
     * checks avoid calling setEnabled when the state would not change.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(oldPwdEdit.getText().toString())
                || TextUtils.isEmpty(newPwdEdit.getText().toString())
                || TextUtils.isEmpty(confirmPwdEdit.getText().toString())) {
            if (submitButton.isEnabled()) {
                submitButton.setEnabled(false);
            }
        } else {
            if (!submitButton.isEnabled()) {
                submitButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                handleBackPress();
                finish();
                break;
            case R.id.btn_submit:
                // checkInput shows a toast for the first rule that fails and returns false, so no
                // request is sent.
                if (checkInput()) {
                    Logger.d("ModifyPwdActivity", "checkValid=>" + checkInput());
                    if (DeviceUtils.isNetworkConnected()) {
                        // With extraType 3 the change is submitted for any type; otherwise only
                        // type 1 submits here.
                        if (extraType == 3) {
                            submitModify();
                        } else {
                            if (type == 1) {//设置登录密码
                                submitModify();
                            } else if (type == 2) {//设置支付密码
                            }
                        }
                    } else {
                        ToastUtils.showShortToast(this, R.string.network_unavailable);
                    }
                }
                break;
        }
    }

    /**
     * The progress dialog is dismissed in onSuccess or onFailure, whichever the request reaches.
     */
    private void submitModify() {
        showProgressDialog(getString(R.string.waitting), false);
        ApiManager.getInstance().getPrimaryProvider().modifyPassword(this, oldPwd, newPwd);
    }

    /**
     * Logs the user out only when extraType is 3. It is called from the back image, the back key
     * and a rejected change.
     */
    private void handleBackPress() {
        if (extraType == 3) {
            MyApplication.getInstance().logout();
        }
    }

    /**
     * Rules are checked in order: new password length of at least 6, confirm equals new, a type 2
     * password of exactly 6, then new differs from old. For example, a type 2 password of
     * "1234567" matched in confirm fails the exact-6 rule, and type 1 with old and new both
     * "abc123" fails the last rule.
     */
    private boolean checkInput() {
        boolean valid = false;
        oldPwd = oldPwdEdit.getText().toString();
        newPwd = newPwdEdit.getText().toString();
        confirmPwd = confirmPwdEdit.getText().toString();

        if (newPwd.length() < 6) {
            ToastUtils.showShortToast(this, "密码长度至少6位");
        } else if (!newPwd.equals(confirmPwd)) {
            ToastUtils.showShortToast(this, "两次密码不一致");
        } else {
            if (2 == type) {
                if (newPwd.length() != 6) {
                    ToastUtils.showShortToast(this, "请输入6位的支付密码");
                    return valid;
                }
            } else {
                if (newPwd.length() < 6) {
                    ToastUtils.showShortToast(this, "请输入6位以上的密码");
                    return valid;
                }
            }
            if (newPwd.equals(oldPwd)) {
                ToastUtils.showShortToast(this, "新旧密码相同,请重新输入");
            } else {
                valid = true;
            }
        }
        return valid;
    }

    @Override
    public void onFailure(int requestCode, String result) {
        super.onFailure(requestCode, result);
        dismissProgressDialog();
        ToastUtils.showShortToast(this, R.string.connect_server_error);
    }

    @Override
    public void onSuccess(int requestCode, String msg, Object result) {
        super.onSuccess(requestCode, msg, result);
        dismissProgressDialog();
        // The response for this request is a MapEntity whose isSuccess reports whether the server
        // accepted the change.
        if (result != null) {
            if (((MapEntity) result).isSuccess()) {
                ToastUtils.showShortToast(this, "密码修改成功");
                // On success, MainActivity opens on index 0; this activity is not finished here.
                startActivity(new Intent(this, MainActivity.class).putExtra("current_index", 0));
            } else {
                // On a rejected change with extraType 3, the user is logged out before the
                // server's message is shown.
                handleBackPress();
                ToastUtils.showShortToast(this, ((MapEntity) result).msg);
            }
        } else {
            ToastUtils.showShortToast(this, "密码修改失败，请稍后再试...");
        }
    }

    /**
     * handleBackPress runs first, then super closes this activity, as the back image does.
     */
    @Override
    public void onBackPressed() {
        handleBackPress();
        super.onBackPressed();
    }
}
