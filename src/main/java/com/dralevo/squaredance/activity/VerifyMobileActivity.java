/*
 * Verifies the logged-in user's phone number by SMS code. On opening it requests a code for the
 * stored number and key_type, starts a 60-second resend countdown, and watches the SMS content
 * provider. Countdown ticks and the observer both reach the UI through one Handler, which fills
 * the input from what 100 messages. Submitting sends the typed code. A response under code 4 that
 * carries vali_code returns it to the caller with RESULT_OK and finishes. The timer and the
 * observer are released in onDestroy.
 */
package com.dralevo.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.observer.SmsObserver;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyMobileActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    TextView tipsView;

    TextView getCodeView;

    EditText codeInput;

    Button submitButton;

    /**
     * Null whenever no countdown is running; cancelCountdown restores that.
     */
    Timer countDownTimer;

    /**
     * Decremented on the timer thread and read on the main thread in the handler.
     */
    int countdown;

    Handler handler;

    private SmsObserver smsObserver = null;

    private String keyType;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_verify_mobile);
        tipsView = findView(R.id.tv_tips);
        getCodeView = findView(R.id.tv_get_checkcode);
        codeInput = findView(R.id.et_checkcode);
        submitButton = findView(R.id.btn_submit);
    }

    @Override
    protected void initData() {
        keyType = getIntent().getStringExtra("key_type");
        SpannableString ss = new SpannableString("请输入" + UserPrefs.getInstance().getUserInfo().getPhoneNumber() + "收到的验证码");
        // Colours from index 3, just after the three-character prefix, up to where the fixed
        // suffix starts, so only the phone number is orange.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 3, ss.length() - "收到的验证码".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsView.setText(ss);
        // Stays disabled until afterTextChanged sees a non-empty code.
        submitButton.setEnabled(false);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:// 计时
                        // The timer fires at once, so the first tick shows 59. After 60 ticks the
                        // label reads 0, and the 61st tick takes countdown to -1, which restores
                        // the button and stops the timer.
                        if (countdown < 0) {
                            getCodeView.setText("获取验证码");
                            getCodeView.setEnabled(true);
                            cancelCountdown();
                            return;
                        }
                        getCodeView.setText(countdown + "S重新获取");
                        break;
                    // what 100 carries a code string that fills the input, which in turn enables
                    // submit through afterTextChanged.
                    case 100:
                        codeInput.setText((String) msg.obj);
                        break;
                }
            }
        };
        smsObserver = new SmsObserver(handler);
        // notifyForDescendants is true, so changes under any path below the SMS URI reach the
        // observer.
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
        // Without a network nothing is sent and the get-code button stays enabled so the user can
        // retry.
        if (DeviceUtils.isNetworkConnected()) {
            startCountdown();
            sendCheckCode();
            getCodeView.setEnabled(false);
        } else {
            ToastUtils.showShortToast(this, R.string.network_unavailable);
            getCodeView.setEnabled(true);
        }
    }

    @Override
    protected void initListener() {
        getCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        codeInput.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Network and non-empty checks come before the progress dialog; onSuccess and
                // onFailure both dismiss it.
                if (!DeviceUtils.isNetworkConnected()) {
                    ToastUtils.showShortToast(this, R.string.network_unavailable);
                    return;
                }
                String checkCode = codeInput.getText().toString();
                if (TextUtils.isEmpty(checkCode)) {
                    ToastUtils.showShortToast(this, R.string.check_code_empty);
                    return;
                }
                showProgressDialog(getString(R.string.waitting));
                ApiManager.getInstance().getPrimaryProvider().verifyCheckCode(this, checkCode, UserPrefs.getInstance().getUserInfo().getPhoneNumber());
                break;
            case R.id.tv_get_checkcode:
                if (DeviceUtils.isNetworkConnected()) {
                    // startCountdown disables the button again, so it can be clicked only after a
                    // countdown ends.
                    startCountdown();
                    sendCheckCode();
                } else {
                    ToastUtils.showShortToast(this, R.string.network_unavailable);
                }
                break;
        }
    }

    private void sendCheckCode() {
        // The observer is given the time of this request before it is made.
        smsObserver.setStartTime(System.currentTimeMillis());
        ApiManager.getInstance().getPrimaryProvider().getCheckCode(this, UserPrefs.getInstance().getUserInfo().getPhoneNumber(), keyType);
    }

    @Override
    public void onFailure(int what, String url) {
        super.onFailure(what, url);
        dismissProgressDialog();
    }

    @Override
    public void onSuccess(int what, String url, Object result) {
        super.onSuccess(what, url, result);
        dismissProgressDialog();
        switch (what) {
            // Code 2 only toasts the server message when the response is unsuccessful.
            case 2:
                MapEntity codeEntity = (MapEntity) result;
                if (!codeEntity.isSuccess()) {
                    ToastUtils.showShortToast(this, codeEntity.msg);
                }
                break;
            case 4:
                MapEntity entity = (MapEntity) result;
                String validCode = null;
                if (entity.isSuccess()) {
                    validCode = entity.res_data.get("vali_code");
                }
                // A failed response, or one without a non-empty vali_code, toasts the server
                // message and stays on the screen.
                if (StringUtil.isNotEmpty(validCode)) {
                    Intent intent = new Intent();
                    intent.putExtra("vali_code", validCode);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.showShortToast(this, entity.msg);
                }
                break;
        }
    }

    private void startCountdown() {
        getCodeView.setEnabled(false);
        // The old timer is cancelled first, so repeated starts never leave two timers decrementing
        // the same counter.
        cancelCountdown();
        countdown = 60;
        countDownTimer = new Timer();
        countDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdown--;
                // Runs on the timer thread, so the label is updated through the handler on the
                // main thread.
                handler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.purge();
            countDownTimer = null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String code = codeInput.getText().toString();
        submitButton.setEnabled(!TextUtils.isEmpty(code));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks reaching the handler after destruction and unregisters the SMS
        // observer if one was created.
        cancelCountdown();
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
    }
}
