/*
 * First step of password recovery: the user enters a phone number, requests an SMS code (reply id
 * 2, sent with type "2") and submits it for verification (reply id 4). A successful verification
 * opens InputPhonePwdActivity with the returned vali_code and the phone, then finishes this
 * screen. The text watchers keep the get-code and next buttons in step with the input. A
 * TimerTaskButton counts down 60 seconds after each request and is stopped on pause and destroy.
 * An SMS content observer fills the code field and is unregistered in onDestroy.
 */
package com.dralevo.squaredance.login_register;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.login_register.new_version_login.InputPhonePwdActivity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SimpleTextWatcher;
import com.dralevo.squaredance.util.SmsObserver;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.view.TimerTaskButton;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 忘记密码第一步界面
 */
public class ForgetPwdActivity extends ToolBarBaseActivity implements Handler.Callback, View.OnClickListener {

    private EditText phoneInput;
    private EditText checkCodeInput;
    private TimerTaskButton getCodeButton;
    private Button nextButton;
    /**
     * Cached by the text watchers; the code watcher reuses phoneLength from the last phone edit.
     */
    private int phoneLength;
    private int checkCodeLength;

    private ContentResolver resolver;
    private SmsObserver smsCodeObserver;
    private TextView tipView;
    private ResetSmsObserver smsObserver;
    /**
     * Trimmed on each phone edit; this is the value validated and sent with both requests.
     */
    private String phone;
    private String checkCode;

    @Override
    protected void initView() {
        // The layout must be set before the findViewById lookups that follow.
        setContentView(R.layout.forget_pwd_activity);

        // 标题栏文字
        toolBar.setHeaderTitlesSimple("返回", "找回密码", null);
        initBackButton();

        phoneInput = (EditText) findViewById(R.id.etPhoneCode);
        checkCodeInput = (EditText) findViewById(R.id.etCheckCode);
        // 获取验证码按钮
        getCodeButton = (TimerTaskButton) findViewById(R.id.btn_getCheckCode);
        getCodeButton.bindEditText(phoneInput);
        // Both buttons stay disabled until the watchers see enough input.
        getCodeButton.setEnabled(false);
        tipView = (TextView) findViewById(R.id.tvtest);
        // 下一步按钮
        nextButton = (Button) findViewById(R.id.btn_nextLogin);
        nextButton.setEnabled(false);

        smsObserver = new ResetSmsObserver(new Handler());
        addTextWatchers();
        //注册短信变化监听
        resolver = getContentResolver();
        smsCodeObserver = new SmsObserver(new Handler(), checkCodeInput, this);
        // true also delivers changes under child URIs such as the inbox; the observer is removed
        // in onDestroy.
        resolver.registerContentObserver(Uri.parse("content://sms/"), true, smsCodeObserver);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * 设置文本监听事件
     */
    private void addTextWatchers() {
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length comes from the raw text while phone is trimmed, so " 13800138000" has
                // length 12 and keeps both buttons disabled.
                phoneLength = s.length();
                checkCodeLength = checkCodeInput.getText().toString().trim().length();
                phone = phoneInput.getText().toString().trim();
                if (phoneLength == 11 && checkCodeLength >= 4) {

                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }

                // No registration check is made here; a valid 11-digit number is enough to enable
                // code requests.
                if (phoneLength == 11 && DeviceUtils.isMobileNumber(phone)) {
                    getCodeButton.setEnabled(true);
                } else {
                    getCodeButton.setEnabled(false);
                }
                tipView.setText("");
            }


        });
        checkCodeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Pairs the raw code length with the cached phone length, e.g. phone length 11 and
                // code "1234" enables next.
                checkCodeLength = s.length();
                if (phoneLength == 11 && checkCodeLength >= 4) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
                // Any edit clears the last error or server message.
                tipView.setText("");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Captured on every click but used only when verifying.
        checkCode = checkCodeInput.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_getCheckCode://获取验证码
                MobclickAgent.onEvent(this, TrackingConstants.Codes.hqyzm);
                // The number is checked again before the timer starts, so an invalid number never
                // starts a countdown.
                if (DeviceUtils.isMobileNumber(phone)) {
                    if (DeviceUtils.isNetworkConnected()) {
                        getCodeButton.initTimer();
                        // 60 * 1000L = 60000 ms before the button can request another code.
                        getCodeButton.setCountdownText("''重新获取").setNormalText("获取验证码").startTimer(60 * 1000L);
                        showProgressDialog("请稍后...");
                        Logger.d("ForgetPwdActivity", "Forget_获取验证码==>我走了");
                        // Type "2" is sent here; the reply comes back to onSuccess or onFailure
                        // with id 2.
                        ApiManager.getInstance().getPrimaryProvider().getCheckCode(this, phone, "2");
                    } else {
                        ToastUtils.showLongToast(this, R.string.network_unavailable);
                    }
                } else {
                    tipView.setText("请输入有效手机号码！");
                }
                break;
            case R.id.btn_nextLogin: //下一步验证验证码
                if (DeviceUtils.isNetworkConnected()) {
                    // Next is enabled by length alone, so this check rejects 11-character strings
                    // that are not mobile numbers.
                    if (DeviceUtils.isMobileNumber(phone)) {
                        showProgressDialog("请稍后...");
                        ApiManager.getInstance().getPrimaryProvider().verifyCheckCode(this, checkCode, phone);
                    } else {
                        tipView.setText("请输入有效手机号码！");
                    }
                } else {
                    ToastUtils.showLongToast(this, R.string.network_unavailable);
                }
                break;
        }
    }

    @Override
    public void onSuccess(int method, String json, Object data) {
        super.onSuccess(method, json, data);
        // Every reply closes the progress dialog first, whichever request opened it.
        dismissProgressDialog();
        switch (method) {
            case 2://获取验证码
                Logger.d("ForgetPwdActivity", "Forget_获取验证码==>" + json);
                MapEntity mapEntity = (MapEntity) data;
                if (mapEntity.isSuccess()) {
                    Map<String, String> resData = mapEntity.res_data;
                } else {
                    dismissProgressDialog();
                    tipView.setText(mapEntity.msg);
                }
                break;
            case 4://验证验证码
                Logger.d("ForgetPwdActivity","Forget_校验验证码==>");
                dismissProgressDialog();
                MapEntity verifyEntity = (MapEntity) data;
                if (verifyEntity.isSuccess()) {
                    // This server-issued code, not the typed SMS code, is what the next screen
                    // receives.
                    String registerValicode = verifyEntity.res_data.get("vali_code");
                    // InputPhonePwdActivity receives the vali_code and the phone under "PhoneCode".
                    // Finishing keeps back navigation from returning here.
                    Intent intent = new Intent(this, InputPhonePwdActivity.class);
                    intent.putExtra("vali_code", registerValicode);
                    intent.putExtra("PhoneCode", phone);
                    startActivity(intent);
                    finish();
                } else {
                    dismissProgressDialog();
                    tipView.setText(verifyEntity.msg);
                }

                break;
        }
    }

    @Override
    public void onFailure(int method, String error) {
        super.onFailure(method, error);
        // Both request ids show the same network-error toast after the dialog is closed.
        dismissProgressDialog();
        switch (method) {
            case 2:
                ToastUtils.showLongToast(this, R.string.network_error);
                break;
            case 4://校验验证码
                ToastUtils.showLongToast(this, R.string.network_error);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown is stopped before teardown so it no longer touches the button.
        getCodeButton.stopTimer();
        super.onDestroy();
        // Unregistering ends SMS callbacks into this destroyed activity's code field.
        getContentResolver().unregisterContentObserver(smsCodeObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the screen, for example by opening the SMS app, stops the running countdown.
        getCodeButton.stopTimer();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // false reports that the message was not handled here.
        return false;
    }

    /**
     * Content observer that reads the newest unread inbox message from one fixed sender and writes
     * its extracted digits into the code field.
     */
    class ResetSmsObserver extends ContentObserver {


        private Cursor cursor = null;

        public ResetSmsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Rows are ordered by _id descending, so the newest matching message comes first.
            cursor = managedQuery(Uri.parse("content://sms/inbox"),
                    // 输出哪些字段
                    new String[]{"_id", "address", "read", "body"},
                    // WHERE子句
                    " address=? and read=?",
                    // WHERE子句的占位符参数
                    new String[]{"10690576934719149", "0"},
                    // ORDER BY子句
                    "_id desc");

            Logger.d("cursor.isBeforeFirst() " + cursor.isBeforeFirst()+ " cursor.getCount()  " + cursor.getCount());
            if (cursor != null && cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("read", "1");
                // One moveToNext moves from before the first row to the newest message.
                cursor.moveToNext();
                // 读取短信内容
                int bodyColumn = cursor.getColumnIndex("body");
                String smsBody = cursor.getString(bodyColumn);
                Logger.d("smsBody received");

                // Setting the text also runs the code watcher, which can enable the next button.
                checkCodeInput.setText(DeviceUtils.extractSixDigits(smsBody));


            }
            // On API 14 and later the managed cursor is left for the activity to close.
            if (Build.VERSION.SDK_INT < 14) {
                cursor.close();
            }
        }

    }
}
