/*
 * initData reads the flow type and open_id, and a click on the finish button validates the
 * password before branching. Type 2 shows a progress dialog and calls register on the primary
 * provider. Its result comes back through the base class onSuccess or onFailure, and both dismiss
 * the dialog. A successful registration saves the login info, binds open_id when one was passed
 * and opens MainActivity. Any other type forwards the code, phone and password to the profile
 * screen and closes this one.
 */
package com.dralevo.squaredance.login_register;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.login_register.new_version_login.PhoneNoInforSetting_Activity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.Map;

/**
 * Set password: sets the login password after the verification code has been checked.
 * type 1 (register): goes on to the profile screen with vali_code, PhoneCode and the password to finish registering;
 * type 2 (binding a phone to a third-party login): registers with the third-party nickname and avatar, then binds open_id and opens the home screen
 */
public class SetPwdActivity extends ToolBarBaseActivity implements View.OnClickListener {

    private EditText passwordEdit;
    private TextView tipText;
    private Button finishButton;
    private int type;
    private String openId;

    @Override
    protected void initView() {
        setContentView(R.layout.set_pwd_activity);
        toolBar.setHeaderTitlesSimple("返回", "设置密码", null);
        initBackButton();

        passwordEdit = (EditText) findViewById(R.id.et_newPwd);
        tipText = (TextView) findViewById(R.id.tvtest);
        finishButton = (Button) findViewById(R.id.btn_Login);
    }

    @Override
    protected void initData() {
        // Defaults to 1, so a missing extra takes the profile-screen path.
        type = getIntent().getIntExtra("type", 1);
        // May be null, and the binding call after registration is then skipped.
        openId = getIntent().getStringExtra("open_id");
    }

    @Override
    protected void initListener() {
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String password = passwordEdit.getText().toString().trim();
        // Length is checked after trimming, for example "  abc12 " becomes "abc12", which is 5
        // characters and rejected.
        if (password.length() < 6) {
            tipText.setText("密码不能小于6位！");
            return;
        }
        // The network check runs before either branch, including the one that only opens another
        // screen.
        if (!DeviceUtils.isNetworkConnected()) {
            ToastUtils.showLongToast(this, R.string.network_unavailable);
            return;
        }
        Intent intent = getIntent();
        String valiCode = intent.getStringExtra("vali_code");
        String phone = intent.getStringExtra("PhoneCode");
        if (type == 2) {
            showProgressDialog("请稍后...");
            // Arguments this flow has no value for are passed as null. The nickname and avatar
            // come from the third-party login extras.
            ApiManager.getInstance().getPrimaryProvider().register(this, valiCode, phone, password, DeviceUtils.getDeviceId(this),
                    intent.getStringExtra("third_nick_name"), null, intent.getStringExtra("head_icon"), null, null, null);
        } else {
            startActivity(new Intent(this, PhoneNoInforSetting_Activity.class)
                    .putExtra("vali_code", valiCode)
                    .putExtra("PhoneCode", phone)
                    .putExtra("newPwd", password));
            // Finishing here means going back from the profile screen does not return to this
            // form.
            finish();
        }
    }

    @Override
    public void onSuccess(int requestCode, String msg, Object object) {
        super.onSuccess(requestCode, msg, object);
        // The dialog is dismissed before the switch, so any request code closes it.
        dismissProgressDialog();
        switch (requestCode) {
            case 5:// register
                MapEntity mapEntity = (MapEntity) object;
                // Both the success flag and non-null res_data are required, and otherwise the
                // server's message is shown in the tip text.
                if (mapEntity.isSuccess() && mapEntity.res_data != null) {
                    Map<String, String> result = mapEntity.res_data;
                    MyApplication.getInstance().saveLoginInfo(result);
                    if (!TextUtils.isEmpty(openId)) {
                        // Uses the user_id from the registration result. The screen does not wait
                        // for this call before leaving, and request codes other than 5 match no
                        // case.
                        ApiManager.getInstance().getPrimaryProvider().confirmReceipt(this, openId, result.get("user_id"));
                    }
                    // current_index 0 opens MainActivity on its first tab.
                    startActivity(new Intent(this, MainActivity.class).putExtra("current_index", 0));
                    finish();
                } else {
                    tipText.setText(mapEntity.msg);
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, String msg) {
        super.onFailure(requestCode, msg);
        dismissProgressDialog();
        // Every failure shows the same network error toast, whatever msg says.
        ToastUtils.showLongToast(this, R.string.network_error);
    }
}
