/*
 * Menu that lets the user either modify or reset a login password (type 1) or a payment password
 * (type 2). Modify opens ModifyPwdActivity with the same type and finishes this screen. Reset
 * opens VerifyMobileActivity for a result. onActivityResult maps the request code to the next
 * screen, passes on the returned vali_code, and then finishes.
 */
package com.dralevo.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;

public class ModifyPwdSelectActivity extends BaseActivity implements View.OnClickListener {

    private TextView modifyPwdText;
    private TextView resetPwdText;
    private int type;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_modify_pwd_select);
        modifyPwdText = findView(R.id.tv_modify_pwd);
        resetPwdText = findView(R.id.tv_reset_pwd);
    }

    @Override
    protected void initData() {
        type = getIntent().getIntExtra("type", 1);
    }

    @Override
    protected void initListener() {
        modifyPwdText.setOnClickListener(this);
        resetPwdText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Stays -1 when type is neither 1 nor 2; startActivityForResult with a negative code
        // returns no result.
        int requestCode = -1;
        switch (v.getId()) {
            case R.id.tv_modify_pwd:
                intent = new Intent(this, ModifyPwdActivity.class);
                intent.putExtra("type", type);
                if (type == 1) {//登录密码
                    requestCode = 1;
                } else if (type == 2) {//支付密码
                    requestCode = 3;
                }
                // finish only marks this activity to close; the intent built above is still
                // started below.
                finish();
                break;
            case R.id.tv_reset_pwd:
                intent = new Intent(this, VerifyMobileActivity.class);
                if (type == 1) {//登录密码
                    // Only the login reset sends key_type "2"; the payment reset sends no
                    // key_type.
                    intent.putExtra("key_type", "2");
                    requestCode = 2;
                } else if (type == 2) {//支付密码
                    requestCode = 4;
                }
                break;
        }
        if (intent != null) {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK continues. vali_code stays null when no data comes back and is still
        // passed on.
        if (Activity.RESULT_OK == resultCode) {
            String vali_code = null;
            if (data != null) {
                vali_code = data.getStringExtra("vali_code");
            }
            Intent intent = null;
            // Codes match those set in onClick: 1 is modify login, 2 is reset login, 3 is modify
            // payment and 4 is reset payment. For example, reset with type 2 gives 4, which opens
            // ResetPwdActivity with type 2.
            switch (requestCode) {
                case 1://修改登录密码
                    intent = new Intent(this, ModifyPwdActivity.class);
                    intent.putExtra("type", 1);
                    break;
                case 2://(忘记)重置登录密码
                    intent = new Intent(this, ResetPwdActivity.class);
                    intent.putExtra("type", 1);
                    break;
                case 3://修改支付密码
                    intent = new Intent(this, ModifyPwdActivity.class);
                    intent.putExtra("type", 2);
                    break;
                case 4://(忘记)重置支付密码
                    intent = new Intent(this, ResetPwdActivity.class);
                    intent.putExtra("type", 2);
                    break;
            }
            if (intent != null) {
                intent.putExtra("vali_code", vali_code);
                startActivity(intent);
                finish();
            }
        }
    }
}
