/*
 * Registration screen: collects a mobile number and an SMS code, keeps the two buttons enabled
 * only while the input looks complete, and sends check-registration, request-code and verify-code
 * calls through the primary API provider. Responses come back to onSuccess or onFailure, keyed by
 * an integer api type, and a successful verification hands the number and the returned code to
 * SetPwdActivity. The two text watchers share phone, phoneLength and codeLength, so the next
 * button's state comes from whichever field changed last, reading the other. An SMS content
 * observer, given the code field, is registered in initView and unregistered in onDestroy.
 */
package com.dralevo.squaredance.login_register;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SimpleTextWatcher;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.view.TimerTaskButton;
import com.dralevo.view.label.AgreementTextBuilder;
import com.dralevo.view.label.ClickSpan;
import com.dralevo.view.label.ExtendedLabel;
import com.dralevo.view.label.OnLinkClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 注册
 */
public class RegisterActivity extends ToolBarBaseActivity implements Handler.Callback, View.OnClickListener {

    private EditText phoneEdit;
    private EditText codeEdit;
    private TimerTaskButton getCodeButton;

    private Button nextButton;
    private TextView agreementText;
    private Intent agreementIntent;
    private TextView hintText;

    /**
     * Trimmed phone text, refreshed on every phone edit and read by the click handler and by the
     * verify result.
     */
    private String phone;
    /**
     * Captured at each click, before the switch, so the verify request sends what the field holds
     * at that moment.
     */
    private String code;

    /**
     * Untrimmed length of the phone field; both watchers compare it with 11.
     */
    private int phoneLength;
    private int codeLength;
    /**
     * Built with a Handler created here, so its onChange callbacks are posted to this thread's
     * looper.
     */
    private SmsObserver smsObserver;

    private ContentResolver resolver;
    /**
     * Observer from the util package, given the code field and this activity; it is registered on
     * the whole SMS provider below.
     */
    private com.dralevo.squaredance.util.SmsObserver codeObserver;

    @Override
    protected void initView() {
        setContentView(R.layout.register_activity);
        toolBar.setHeaderTitlesSimple("返回", "注册", null);

        initBackButton();

        phoneEdit = (EditText) findViewById(R.id.etPhoneCode);
        codeEdit = (EditText) findViewById(R.id.etCheckCode);
        getCodeButton = (TimerTaskButton) findViewById(R.id.btn_getCheckCode);
        getCodeButton.bindEditText(phoneEdit);
        // Both buttons start disabled; the watchers enable them once the input qualifies.
        getCodeButton.setEnabled(false);
        nextButton = (Button) findViewById(R.id.btn_nextLogin);
        nextButton.setEnabled(false);
        agreementText = (TextView) findViewById(R.id.tv_register_agreement);
        hintText = (TextView) findViewById(R.id.tvtest);

        smsObserver = new SmsObserver(new Handler());

        addTextWatchers();
        resolver = getContentResolver();
        codeObserver = new com.dralevo.squaredance.util.SmsObserver(new Handler(), codeEdit, this);
        // Passing true for notifyForDescendants also delivers changes under child URIs such as the
        // inbox.
        resolver.registerContentObserver(Uri.parse("content://sms/"), true, codeObserver);
    }

    /**
     * Both watchers apply the same rule to the next button: exactly 11 phone characters and at
     * least 4 code characters, so "13800138000" with "1234" enables it, while the same number with
     * "123" does not.
     */
    private void addTextWatchers() {
        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneLength = s.length();
                // Reads the code field directly, so the rule uses its current trimmed length
                // rather than a value left from the last code edit.
                codeLength = codeEdit.getText().toString().trim().length();
                phone = phoneEdit.getText().toString().trim();
                if (phoneLength == 11 && codeLength >= 4) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }

                // Each edit that leaves a valid 11-character number enables the code button and
                // starts a registration check; a rejected number disables the button again in
                // onSuccess. Retyping the same number sends another check.
                if (phoneLength == 11 && DeviceUtils.isMobileNumber(phone)) {
                    getCodeButton.setEnabled(true);
                    ApiManager.getInstance().getPrimaryProvider().checkPhoneRegistered(RegisterActivity.this, phone);// 判断手机号码是否被注册接口调用
                    hintText.setText("");
                } else {
                    getCodeButton.setEnabled(false);
                }
            }
        });

        codeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Untrimmed here, unlike the trimmed length the phone watcher reads, so spaces
                // count toward the 4-character minimum.
                codeLength = s.length();
                if (phoneLength == 11 && codeLength >= 4) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
                // Clears any earlier error hint as soon as the user edits.
                hintText.setText("");
            }
        });
    }

    @Override
    protected void initData() {

        // The builder assembles the agreement sentence from plain text and two clickable labels;
        // builder.build() becomes the text view's content.
        AgreementTextBuilder builder = new AgreementTextBuilder(this, agreementText);
        builder.append("点击下一步表示同意");// 点击下一步表示同意

        // “用户服务协议”
        ExtendedLabel label = new ExtendedLabel("《用户服务协议》", getResources().getColor(R.color.register_agree));
        label.setListener(new ClickSpan(new OnLinkClickListener() {

            @Override
            public void onLinkClick(TextView widget, String url) {
                // No extras are sent, so UserAgreementActivity loads its default page and title.
                Intent intent = new Intent(RegisterActivity.this, UserAgreementActivity.class);
                startActivity(intent);
            }
        }));
        builder.append(label);

        builder.append("和");// 点击下一步表示同意和

        ExtendedLabel privacyLabel = new ExtendedLabel("《隐私权政策》", getResources().getColor(R.color.register_agree));
        privacyLabel.setListener(new ClickSpan(new OnLinkClickListener() {

            @Override
            public void onLinkClick(TextView widget, String url) {
                Intent intent = new Intent(RegisterActivity.this, UserAgreementActivity.class);
                // These extras replace the page address and the toolbar title in
                // UserAgreementActivity.
                intent.putExtra("url", ApiConfig.mobileBaseUrl + "web/xieyi2");
                intent.putExtra("title", "隐私权政策");
                startActivity(intent);
            }
        }));
        builder.append(privacyLabel);

        final SpannableString spannableString = new SpannableString("注册表示同意《注册协议》");
        // The first six characters (0 to 6) are gray and the last six (6 to 12), the bracketed
        // agreement name, use the agreement color.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bg_gray_2)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.register_agree)), 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(builder.build());
    }

    @Override
    protected void initListener() {
        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        code = codeEdit.getText().toString().trim().toString();
        switch (v.getId()) {
            case R.id.btn_getCheckCode:
                MobclickAgent.onEvent(this, TrackingConstants.Codes.zchqyzm);
                // 请输入有效手机号码！
                if (!DeviceUtils.isMobileNumber(phone)) {
                    hintText.setText("请输入有效手机号码！");
                    return;
                }
                if (!DeviceUtils.isNetworkConnected()) {
                    ToastUtils.showLongToast(this, R.string.network_unavailable);
                    return;
                }
                // The timer is reset and then restarted for 60000 ms, a 60-second countdown.
                getCodeButton.initTimer();
                getCodeButton.setCountdownText("''重新获取").setNormalText("获取验证码").startTimer(60000L);//设置点击发送验证码后的按钮效果
                showProgressDialog("请稍后...");
                ApiManager.getInstance().getPrimaryProvider().getCheckCode(RegisterActivity.this, phone, "1");// 获取注册时的验证码
                break;
            case R.id.btn_nextLogin:
                if (!DeviceUtils.isNetworkConnected()) {
                    ToastUtils.showLongToast(this, R.string.network_unavailable);
                    return;
                }

                if (!DeviceUtils.isMobileNumber(phone)) {
                    ToastUtils.showLongToast(this, "请输入有效手机号码！");
                    return;
                }
                // The dialog shown here is dismissed in onSuccess or onFailure.
                showProgressDialog("请稍后...");
                ApiManager.getInstance().getPrimaryProvider().verifyCheckCode(RegisterActivity.this, code, phone);// 测试校验验证码是否正确接口
                break;
            case R.id.tv_register_agreement:
                agreementIntent = new Intent(RegisterActivity.this, UserAgreementActivity.class);
                startActivity(agreementIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(int apiType, String result, Object t) {
        super.onSuccess(apiType, result, t);

        // Every type except 1 dismisses the progress dialog at once. A type 1 result dismisses it
        // only when the number is rejected, so a dialog opened for another request is not closed
        // by the background registration check.
        if (apiType != 1) {
            dismissProgressDialog();
        }

        switch (apiType) {
            case 1:// 是否已经被注册
                Logger.d("RegisterActivity", "是否已经被注册_Forgetpwd_result======>" + result);
                BaseEntity mEntity = (BaseEntity) t;
                // On success the code button is enabled again; on failure it is disabled and the
                // entity's message is shown in a two-button dialog.
                if (mEntity.isSuccess()) {
                    getCodeButton.setEnabled(true);
                } else {
                    dismissProgressDialog();
                    getCodeButton.setEnabled(false);
                    DialogFactory.getInstance().showTwoButtonDialog(RegisterActivity.this, null, mEntity.msg, "重新输入", "重新登陆", new DialogClickListener() {
                        @Override
                        public void onClick(int whichButton) {
                            switch (whichButton) {
                                // Only the positive button acts, by finishing this activity; any
                                // other button leaves the screen open.
                                case Dialog.BUTTON_POSITIVE:
                                    finish();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
                break;
            case 2:// 获取验证码
                dismissProgressDialog();
                Logger.d("RegisterActivity", "获取验证码_Forgetpwd_result======>" + result);
                MapEntity mapEntity = (MapEntity) t;
                // On failure the server message goes to the hint text; the countdown started at
                // click time is not stopped.
                if (mapEntity.isSuccess()) {
                    Map<String, String> map = mapEntity.res_data;
                } else {
                    dismissProgressDialog();
                    hintText.setText(mapEntity.msg);
                }
                break;
            case 4:// 测试校验验证码是否正确接口
                Logger.d("RegisterActivity", "校验验证码_Forgetpwd_result======>" + result);
                dismissProgressDialog();
                MapEntity verifyEntity = (MapEntity) t;
                if (verifyEntity.isSuccess()) {
                    // The vali_code from the response, the phone and type 1 are passed to
                    // SetPwdActivity; this activity stays on the back stack.
                    String vali_code = verifyEntity.res_data.get("vali_code");
                    Intent intent = new Intent(RegisterActivity.this, SetPwdActivity.class);
                    intent.putExtra("vali_code", vali_code);
                    intent.putExtra("PhoneCode", phone);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else {
                    dismissProgressDialog();
                    hintText.setText(verifyEntity.msg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int apiType, String errorMsg) {
        super.onFailure(apiType, errorMsg);
        // Failures of any type close the progress dialog, but only types 1, 2 and 4 show the
        // network error toast.
        dismissProgressDialog();
        switch (apiType) {

            case 1:
                ToastUtils.showLongToast(RegisterActivity.this, R.string.network_error);
                break;
            case 2:
                ToastUtils.showLongToast(RegisterActivity.this, R.string.network_error);
                break;
            case 4:
                ToastUtils.showLongToast(RegisterActivity.this, R.string.network_error);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer here and in onPause keeps the countdown from running while the screen
        // is hidden or gone.
        getCodeButton.stopTimer();
        super.onDestroy();
        // Removes the observer registered in initView, so the provider stops calling back into
        // this destroyed activity.
        getContentResolver().unregisterContentObserver(codeObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        getCodeButton.stopTimer();
        Logger.d("RegisterActivity", "返回时onDestroy");
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false marks no message as handled, which leaves each one to the Handler's own
        // handleMessage.
        return false;
    }

    /**
     * Reads the newest unread inbox message from one fixed sender and writes the six digits
     * extracted from its body into the code field.
     */
    class SmsObserver extends ContentObserver {
        private Cursor cursor = null;

        public SmsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The selection matches the address and read flag against the two arguments, newest
            // _id first, so the first row is the latest matching message.
            super.onChange(selfChange);
            // 读取收件箱中指定号码的短信
            cursor = managedQuery(Uri.parse("content://sms/inbox"),
                    new String[]{"_id", "address", "read", "body"},
                    " address=? and read=?", new String[]{"10690000000000000", "0"}, "_id desc");
            Logger.d("cursor.isBeforeFirst() " + cursor.isBeforeFirst() + " cursor.getCount()  " + cursor.getCount());
            if (cursor != null && cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("read", "1");
                // moveToNext from the before-first position lands on the first row, the newest
                // message.
                cursor.moveToNext();
                int smsbodyColumn = cursor.getColumnIndex("body");
                String smsBody = cursor.getString(smsbodyColumn);
                Logger.d("smsBody = " + smsBody);
                // Setting the text fires the code watcher, so six digits together with an
                // 11-character phone enable the next button.
                codeEdit.setText(DeviceUtils.extractSixDigits(smsBody));
            }

            // The cursor is closed by hand only below API level 14; on later levels it is left to
            // the activity that manages it through managedQuery.
            if (Build.VERSION.SDK_INT < 14) {
                cursor.close();
            }
        }
    }
}
