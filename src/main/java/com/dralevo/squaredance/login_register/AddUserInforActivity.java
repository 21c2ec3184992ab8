/*
 * Binds a phone number to a third-party login, starting from the avatar, nickname and open id
 * passed in the launching intent. Typing an 11-digit number enables the get-code button, checks
 * the number's registration (reply id 1) and lets the user request an SMS code (reply id 2) with a
 * 60-second countdown. The next button verifies the code (reply id 4) and, on success, hands
 * everything to SetPwdActivity. Replies arrive through onSuccess and onFailure keyed by these ids.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SimpleTextWatcher;
import com.dralevo.squaredance.util.SmsObserver;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.view.TimerTaskButton;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 三方登录第一步绑定手机号界面
 */
public class AddUserInforActivity extends ToolBarBaseActivity implements
        Handler.Callback, View.OnClickListener {

    private ImageView avatarView;
    private TextView nickNameView;
    private EditText phoneInput;
    private EditText checkCodeInput;
    private Button nextButton;
    private TextView tipView;

    /**
     * Cached by the two text watchers; the code watcher reads phoneLength from here instead of
     * re-reading the phone field.
     */
    public int phoneLength;
    public int checkCodeLength;
    private AddUserInforActivity.RegisterSmsObserver smsObserver;

    private ContentResolver resolver;
    private SmsObserver smsCodeObserver;
    private TimerTaskButton getCodeButton;
    /**
     * headIcon, nickName and openId are filled from the intent in initData and forwarded unchanged
     * to SetPwdActivity after verification.
     */
    private String headIcon;
    private String nickName;
    private String openId;
    /**
     * Refreshed on every phone edit and sent with both the code request and the verification; it
     * is not trimmed here.
     */
    private String phone;
    private String checkCode;

    @Override
    protected void initView() {
        // The layout must be set before any findViewById call below, or those lookups have no
        // views to find.
        setContentView(R.layout.add_user_info_activity);

        // 标题栏文字
        toolBar.setHeaderTitlesSimple("返回", "补充资料", null);
        initBackButton();

        avatarView = (ImageView) findViewById(R.id.iv_touxiang);
        nickNameView = (TextView) findViewById(R.id.tv_nick);
        phoneInput = (EditText) findViewById(R.id.etPhoneCode);
        checkCodeInput = (EditText) findViewById(R.id.etCheckCode);
        // 获取验证码按钮
        getCodeButton = (TimerTaskButton) findViewById(R.id.btn_getCheckCode);
        getCodeButton.bindEditText(phoneInput);
        // 下一步按钮
        nextButton = (Button) findViewById(R.id.btn_next_login);
        // Both buttons start disabled; only the text watchers enable them once the input is long
        // enough.
        nextButton.setEnabled(false);
        getCodeButton.setEnabled(false);
        //提示信息
        tipView = (TextView) findViewById(R.id.tvtest);
        smsObserver = new AddUserInforActivity.RegisterSmsObserver(new Handler());
        addTextWatchers();

        // 注册短信变化监听
        resolver = getContentResolver();
        smsCodeObserver = new SmsObserver(new Handler(), checkCodeInput, this);
        resolver.registerContentObserver(Uri.parse("content://sms/"), true, smsCodeObserver);

    }

    @Override
    protected void initData() {
        //接受传递过来的值
        Intent intent = getIntent();
        headIcon = intent.getStringExtra("head_icon");
        nickName = intent.getStringExtra("third_nick_name");
        openId = intent.getStringExtra("open_id");
        nickNameView.setText(nickName);
        ImageLoader.loadCircle(this, headIcon, avatarView);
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
                // Next needs exactly 11 phone characters and at least 4 trimmed code characters,
                // e.g. "13800138000" with "1234" enables it, while "123" keeps it disabled.
                phoneLength = s.length();
                checkCodeLength = checkCodeInput.getText().toString().trim().length();
                phone = phoneInput.getText().toString();
                if (phoneLength == 11 && checkCodeLength >= 4) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }

                // The get-code button is enabled at once, but a failed registration reply (id 1)
                // disables it again.
                if (phoneLength == 11 && DeviceUtils.isMobileNumber(phone)) {
                    getCodeButton.setEnabled(true);
                    // Fires on every edit that leaves a valid 11-digit number, so retyping the
                    // last digit sends a new check.
                    ApiManager.getInstance().getPrimaryProvider().checkPhoneRegistered(AddUserInforActivity.this, phone);
                } else {
                    getCodeButton.setEnabled(false);
                }
                // Any edit clears the previous error or server message.
                tipView.setText("");
            }


        });
        checkCodeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The raw length of s is used here, not a trimmed one, so a trailing space counts
                // toward the 4 characters.
                checkCodeLength = s.length();
                if (phoneLength == 11 && checkCodeLength >= 4) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
                tipView.setText("");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Read on every click, but only the next-button branch uses it.
        checkCode = checkCodeInput.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_getCheckCode:      //获取验证码
                MobclickAgent.onEvent(this, TrackingConstants.Codes.hqyzm);

                // The countdown starts before the request is sent, so it runs even if the request
                // later fails.
                if (DeviceUtils.isNetworkConnected()) {
                    getCodeButton.initTimer();
                    // 60 * 1000L = 60000 ms, a one-minute lockout before a new code can be
                    // requested.
                    getCodeButton.setCountdownText("''重新获取").setNormalText("获取验证码").startTimer(60 * 1000L);
                    showProgressDialog("请稍后...");
                    ApiManager.getInstance().getPrimaryProvider().getCheckCode(this, phone, "1");
                } else {
                    ToastUtils.showLongToast(this, R.string.network_unavailable);
                }
                break;
            case R.id.btn_next_login:         //下一步
                if (DeviceUtils.isNetworkConnected()) {
                    // Next is enabled by length alone, so an 11-character string that is not a
                    // mobile number is caught here.
                    if (DeviceUtils.isMobileNumber(phone)) {

                        showProgressDialog("请稍后...");
                        ApiManager.getInstance().getPrimaryProvider().verifyCheckCode(this, checkCode, phone);
                    } else {
                        tipView.setText("请输入有效的手机号码！");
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
        // The registration check (id 1) is sent while typing without its own progress dialog, so
        // its success leaves any dialog opened by a code or verify request showing.
        if (method != 1) {
            dismissProgressDialog();
        }

        switch (method) {
            case 1://手机号校验
                BaseEntity checkEntity = (BaseEntity) data;
                // A successful check enables code requests; otherwise the dialog offers to
                // re-enter the number or go to login.
                if (checkEntity.isSuccess()) {
                    getCodeButton.setEnabled(true);
                } else {
                    dismissProgressDialog();
                    getCodeButton.setEnabled(false);
                    //跳转对话框
                    DialogFactory.getInstance().showTwoButtonDialog(this,
                            null, checkEntity.msg, "重新输入", "重新登陆",
                            new DialogClickListener() {
                                @Override
                                public void onClick(int buttonId) {
                                    switch (buttonId) {
                                        // Button id -1 opens LoginActivity; any other id takes no
                                        // action here.
                                        case -1:
                                            startActivity(new Intent(AddUserInforActivity.this, LoginActivity.class));
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            });
                }
                break;
            case 2://获取验证码
                Logger.d("AddUserInforActivity","获取验证码_addUserInfor_result======>"+json);
                MapEntity mapEntity = (MapEntity) data;
                if (mapEntity.isSuccess()) {
                    Map<String, String> resData = mapEntity.res_data;
                } else {
                    dismissProgressDialog();
                    tipView.setText(mapEntity.msg);
                }
                break;
            case 4://注册校验验证码

                Logger.d("AddUserInforActivity", "校验验证码_addUserInfo======>");
                dismissProgressDialog();
                MapEntity verifyEntity = (MapEntity) data;
                if (verifyEntity.isSuccess()) {
                    // The server-issued vali_code, not the SMS code the user typed, is what
                    // SetPwdActivity receives.
                    String registerValicode = verifyEntity.res_data.get("vali_code");
                    Intent intent = new Intent(this, SetPwdActivity.class);
                    intent.putExtra("vali_code", registerValicode);
                    intent.putExtra("PhoneCode", phone);
                    intent.putExtra("open_id",openId);
                    // type 2 travels with the third-party open id, avatar and nickname so
                    // SetPwdActivity gets the whole binding context.
                    intent.putExtra("type", 2);
                    intent.putExtra("head_icon",headIcon);
                    intent.putExtra("third_nick_name",nickName);
                    startActivity(intent);
                    // Finishing removes this screen, so back navigation from SetPwdActivity skips
                    // it.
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
        // Every failure, including the silent registration check, dismisses the dialog before the
        // id-specific toast.
        dismissProgressDialog();
        switch (method) {
            case 1:
                ToastUtils.showLongToast(this, R.string.network_error);
                break;
            case 2:
                ToastUtils.showLongToast(this, R.string.network_error);
                break;
            case 4://注册校验验证码
                ToastUtils.showLongToast(this, R.string.network_error);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown is stopped before the activity tears down so it no longer updates the
        // button.
        getCodeButton.stopTimer();
        super.onDestroy();
        // Unregistering ends SMS change callbacks into this destroyed activity's code field.
        getContentResolver().unregisterContentObserver(smsCodeObserver);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false reports that no message was handled here.
        return false;
    }

    /**
     * Content observer that reads the newest unread inbox SMS from one fixed sender and writes the
     * digits it extracts into the code field.
     */
    class RegisterSmsObserver extends ContentObserver {

        private Cursor cursor = null;

        public RegisterSmsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // managedQuery ties the cursor to the activity's lifecycle; rows come newest first
            // because of the _id desc ordering.
            cursor = managedQuery(
                    Uri.parse("content://sms/inbox"),
                    // 输出成字段列名
                    new String[]{"_id", "address", "read", "body"},
                    // WHERE子句
                    " address=? and read=?",
                    // WHERE子句的占位符参数
                    new String[]{"10690576934719149", "0"},
                    // ORDER BY子句
                    "_id desc");
            Logger.d("cursor.isBeforeFirst() " + cursor.isBeforeFirst() + " cursor.getCount()  " + cursor.getCount());
            if (cursor != null && cursor.getCount() > 0) {
                new ContentValues().put("read", "1");

                // A fresh cursor sits before the first row, so one moveToNext lands on the highest
                // _id, the latest matching message.
                cursor.moveToNext();
                // 读取短信内容
                int bodyColumn = cursor.getColumnIndex("body");
                String smsBody = cursor.getString(bodyColumn);
                Logger.d("smsBody received");

                // The field is set to whatever DeviceUtils.extractSixDigits returns for the
                // message body, which also triggers the code watcher.
                checkCodeInput.setText(DeviceUtils.extractSixDigits(smsBody));


            }
            // On API 14 and later the cursor is left open for the activity to close as a managed
            // cursor.
            if (Build.VERSION.SDK_INT < 14) {
                cursor.close();
            }
        }
    }
}
