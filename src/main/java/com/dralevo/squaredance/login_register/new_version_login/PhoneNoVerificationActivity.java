/*
 * Runs the phone-number verification step for three flows, chosen by the intent's type extra: 1 is
 * register, 2 is bind and 3 is find password. When the network is up, initData sends a code
 * request and starts a 60-second countdown on the resend button. The countdown uses a Timer that
 * posts ticks to a main-thread Handler, and typing four characters submits the code for checking.
 * Replies come back through onSuccess, keyed by request code, and a verified code moves on to that
 * flow's next screen; for binding it first calls bindPhone and then routes by gotoType. Meanwhile
 * onStart starts location, and the resulting province, city and district ids later let
 * checkAddressAndEnter choose between the area page and uploading the address before going home.
 */
package com.dralevo.squaredance.login_register.new_version_login;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.activity.ConfirmationActivity;
import com.dralevo.squaredance.activity.Paiwu_ruleActivity;
import com.dralevo.squaredance.activity.Sqare_ruleActivity;
import com.dralevo.squaredance.activity.WebBannerActivity;
import com.dralevo.squaredance.api.AreaAddressManager;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.listener.LocationCallback;
import com.dralevo.squaredance.location.LocationHelper;
import com.dralevo.squaredance.location.LocationReceiver;
import com.dralevo.squaredance.observer.SmsObserver;
import com.dralevo.squaredance.util.CryptoUtil;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SimpleTextWatcher;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.view.InputCodeView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机号验证
 */
public class PhoneNoVerificationActivity extends ToolBarBaseActivity implements Handler.Callback , View.OnClickListener, LocationCallback {
    /**
     * Intent extra key read into gotoType after a bind succeeds: 2 opens the gift web page, 1 the
     * confirmation screen and 3 the main screen at index 4; any other value, including the -1
     * default, goes through checkAddressAndEnter.
     */
    public static String GOTO_TYPE_KEY = "type_goto";
    /**
     * Phone number from the PhoneCode extra; it is sent with the code request, the verification
     * and the bind call, and forwarded to the next screen.
     */
    private String phoneCode;
    /**
     * Forwarded unchanged to PhoneNoInforSetting_Activity when type is 1.
     */
    private String newPassword;
    /**
     * Forwarded to the register info screen and passed to bindPhone.
     */
    private String inviteCode;
    private InputCodeView codeInputView;
    private Button getCodeButton;
    /**
     * Non-null only while a countdown runs; stopCountdown cancels it and sets it back to null.
     */
    private Timer countdownTimer;
    /**
     * Main-thread handler: what 1 is a countdown tick, and what 100 carries in obj a code handed
     * over by the SMS observer.
     */
    private Handler countdownHandler;
    /**
     * Decremented on the Timer's thread and read by countdownHandler on the main thread.
     */
    private int countdownSeconds;
    /**
     * Built in initData around countdownHandler and unregistered in onDestroy.
     */
    private SmsObserver smsObserver = null;
    /**
     * Flow selector from the type extra: 1 register, 2 bind, 3 find password; it picks both the
     * layout and the next screen after verification.
     */
    private int type;
    /**
     * Shows the server's message when a code request or a verification reports failure.
     */
    private TextView tvTest;
    int jinBi;
    int gotoType;

    /**
     * Shared helper from the application; set up in onStart and stopped in onStop and after the
     * first fix.
     */
    private LocationHelper locationService;
    /**
     * Its callback is set to this activity in onStart, so fixes arrive in onLocationSelected.
     */
    public LocationReceiver locationListener = new LocationReceiver();
    /**
     * Built with this activity as its Handler.Callback, so what 2 messages run the location poll
     * in handleMessage.
     */
    private Handler handler = new Handler(this);

    private double latitude;//维度
    private double longitude;//经度
    private String province;//省
    private String city;//市
    private String district;//区
    /**
     * The three id fields stay null until AreaAddressManager reports onLocated;
     * checkAddressAndEnter treats an empty province or city id as having no location.
     */
    private String provinceId;//省ID
    private String cityId;//市ID
    private String districtId;//区ID

    /**
     * Reads every extra first because type decides which layout is set, and the step method and
     * all later findViewById calls look up views in that layout.
     */
    @Override
    protected void initView() {
        toolBar.setHeaderTitlesSimple("返回", "手机号验证",null);
        initBackButton();
        phoneCode = getIntent().getStringExtra("PhoneCode");
        newPassword = getIntent().getStringExtra("newPwd");
        inviteCode = getIntent().getStringExtra("str_invite");
        jinBi = getIntent().getIntExtra("myJinBi",-1);
        gotoType = getIntent().getIntExtra(GOTO_TYPE_KEY,-1);
        Log.i("flag", "typeGoto=>" + gotoType);
        type = getIntent().getIntExtra("type", -1);
        if (type == 1) {
            setContentView(R.layout.new_verifiaction_register_act);
            showRegisterStep();

        } else if (type == 2) {
            setContentView(R.layout.new_verifiaction_bind_act);
            showBindStep();

        } else if (type == 3) {
            setContentView(R.layout.new_verification_act);
            showFindPwdStep();
        }

        getCodeButton = (Button) findViewById(R.id.btn_getCheckCode);
        tvTest = (TextView) findViewById(R.id.tvtest);
        codeInputView = (InputCodeView) findViewById(R.id.etCheckCode);

        TextView PhoneCodeTextView = (TextView) findViewById(R.id.tv_PhoneCode);
        // When no number was passed, the label keeps the layout's own text.
        if (!TextUtils.isEmpty(phoneCode)) {
            PhoneCodeTextView.setText(phoneCode);
        }
        //获取焦点弹出软键盘
        SoftInputUtils.focusAndShowSoftInput(codeInputView, this);
    }

    /**
     * Marks step 2 of the find-password layout as current by recolouring its label and swapping
     * its icon.
     */
    private void showFindPwdStep() {
        Logger.d("PhoneNoVerificationActivity", "手机号验证(set_find_Pwd_step)=>" + type);
        TextView tv = (TextView) findViewById(R.id.tv_step_2);
        ImageView iv = (ImageView) findViewById(R.id.iv_step_2);
        tv.setTextColor(getResources().getColor(R.color.gray_dark));
        iv.setImageResource(R.mipmap.login_icon_codes);
    }

    /**
     * Same step-2 highlight as showFindPwdStep, but on the register layout's views.
     */
    private void showRegisterStep() {
        Logger.d("PhoneNoVerificationActivity", "手机号验证(register_step)=>" + type);
        TextView tv = (TextView) findViewById(R.id.tv_register_step_2);
        ImageView iv = (ImageView) findViewById(R.id.iv_register_step_2);
        tv.setTextColor(getResources().getColor(R.color.gray_dark));
        iv.setImageResource(R.mipmap.login_icon_codes);
    }

    /**
     * bind_step
     */
    private void showBindStep() {
        // Same step-2 highlight, applied to the bind layout's views.
        Logger.d("PhoneNoVerificationActivity", "手机号验证(bind_step)=>" + type);
        TextView tv = (TextView) findViewById(R.id.tv_bind_step_2);
        ImageView iv = (ImageView) findViewById(R.id.iv_bind_step_2);
        iv.setImageResource(R.mipmap.login_icon_codes);
        tv.setTextColor(getResources().getColor(R.color.gray_dark));
    }

    /**
     * The handler is built before the SMS observer because the observer is given that handler.
     * Then, if online, a code is requested right away without a tap; if offline, the button stays
     * enabled so the user can retry after reconnecting.
     */
    @Override
    protected void initData() {
        countdownHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // Starting from 60, the first tick fires immediately and shows 59, and the
                    // tick at about 59 s shows 0. The next tick brings the count to -1, which
                    // takes the reset branch.
                    case 1:

                        if (countdownSeconds < 0) {
                            //倒计时结束
                            resetGetCodeButton();
                        } else {
                            getCodeButton.setText(countdownSeconds + "''重新获取");
                        }
                        break;
                    case 100:
                        // Setting the text fires the watcher in initListener, so a four-character
                        // code from an SMS is checked without typing.
                        codeInputView.setText((String) msg.obj);
                        break;
                }

            }

        };
        smsObserver = new SmsObserver(countdownHandler);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);

        if (DeviceUtils.isNetworkConnected()) {
            startCountdown();
            sendVerificationCode();
            getCodeButton.setEnabled(false);
        } else {
            ToastUtils.showShortToast(this, R.string.network_unavailable);
            getCodeButton.setEnabled(true);
        }

    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // Restarts from 60 and cancels any running timer first, so two timers never decrement the
        // same counter. The TimerTask runs on the Timer's own thread, so it only decrements and
        // posts what 1; countdownHandler updates the button.
        getCodeButton.setEnabled(false);
        stopCountdown();
        countdownSeconds = 60;

        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                countdownSeconds--;
                countdownHandler.sendEmptyMessage(1);
            }

        }, 0, 1000);
    }

    /**
     * 结束倒计时
     */
    private void stopCountdown() {
        // Does nothing when no timer exists; otherwise it cancels the timer, purges its queue and
        // clears the field so startCountdown can create a fresh one.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
            countdownTimer = null;
        }
    }

    /**
     * Ends the countdown and restores the button's initial label and enabled state; it is called
     * when the count drops below zero and from onPause.
     */
    private void resetGetCodeButton() {
        stopCountdown();
        // A tick the timer posted before it was cancelled must not write its count back.
        countdownHandler.removeMessages(1);
        getCodeButton.setText("获取验证码");
        getCodeButton.setEnabled(true);
    }

    /**
     * 发送获取验证码
     */
    private void sendVerificationCode() {
        // The send time is recorded on the observer even when offline and no request is made. When
        // online, the request for phoneCode is made with the argument "1", and its reply reaches
        // this activity's onSuccess or onFailure.
        smsObserver.setStartTime(System.currentTimeMillis());// 时间打点
        if (DeviceUtils.isNetworkConnected()) {
            showProgressDialog("请稍后...");
            ApiManager.getInstance().getPrimaryProvider().getCheckCode(this, phoneCode, "1");

        } else {
            ToastUtils.showLongToast(this, R.string.network_unavailable);
        }

    }

    /**
     * The code is submitted as soon as the input holds exactly four characters. Deleting one and
     * typing it again sends another check, and no separate submit button is wired here.
     */
    @Override
    protected void initListener() {
        getCodeButton.setOnClickListener(this);
        codeInputView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                String code = codeInputView.getText().toString();
                if (cs.length() == 4) {
                    checkVerificationCode(code);
                }
            }
        });
    }

    /**
     * Resend tap: when online it restarts the countdown and requests a new code; when offline it
     * only shows a toast and leaves the button as it was.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_getCheckCode:
                if (DeviceUtils.isNetworkConnected()) {
                    startCountdown();
                    sendVerificationCode();
                } else {
                    ToastUtils.showShortToast(this, R.string.network_unavailable);

                }
                break;

        }
    }

    /**
     * 验证手机验证码
     */
    private void checkVerificationCode(String code) {
        // Connectivity and a non-empty code are checked before the progress dialog opens, so the
        // dialog appears only when a request is really sent; onSuccess dispatches the reply by its
        // request code.
        if (!DeviceUtils.isNetworkConnected()) {
            ToastUtils.showLongToast(this, R.string.network_unavailable);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShortToast(this, R.string.check_code_empty);
            return;
        }

        showProgressDialog("请稍后...");

        ApiManager.getInstance().getPrimaryProvider().verifyCheckCode(this, code, phoneCode);
    }


    /**
     * Shared result callback for the requests that pass this activity as listener. It dismisses
     * the progress dialog, then dispatches on the request code: 1, 2 and 4 are handled and any
     * other code is ignored.
     */
    @Override
    public void onSuccess(int code, String message, Object data) {
        super.onSuccess(code, message, data);
        dismissProgressDialog();
        switch (code) {
            //1注册或者绑定前是否被注册
            case 1:
                // If the entity reports success, only its message is shown. Otherwise, on a first
                // login, the bind flag is set and the user goes to Paiwu_ruleActivity for type 1,
                // Sqare_ruleActivity for type 2, or MainActivity at index 0 otherwise, and this
                // screen finishes. If it is not a first login, nothing happens.
                Logger.d("PhoneNoVerificationActivity", "（绑定）是否被注册_result=>" + message);
                BaseEntity baseEntity = (BaseEntity) data;
                if (baseEntity.isSuccess()) {
                    ToastUtils.showShortToast(this, baseEntity.msg);
                } else {
                    //跳转
                    if (UserPrefs.getInstance().isFirstLogin()) {
                        if (this.type == 1) {
                            UserPrefs.getInstance().setBindPhone(true);
                            startActivity(new Intent(this, Paiwu_ruleActivity.class));
                            this.finish();

                        } else if (this.type == 2) {
                            UserPrefs.getInstance().setBindPhone(true);
                            startActivity(new Intent(this, Sqare_ruleActivity.class));
                            this.finish();
                        } else {
                            UserPrefs.getInstance().setBindPhone(true);
                            startActivity(new Intent(this, MainActivity.class).putExtra("current_index", 0));
                            this.finish();
                        }

                    }
                }
                break;
            // On failure the server's message goes into tvTest. On success nothing more is done,
            // because the countdown was already started before the request.
            case 2:
                dismissProgressDialog();
                Logger.d("PhoneNoVerificationActivity", "获取验证码_result==>" + message);
                MapEntity parserCodeData = (MapEntity) data;
                if (parserCodeData.isSuccess()) {
                    final Map<String, String> res_data = parserCodeData.res_data;

                } else {
                    dismissProgressDialog();
                    String msg = parserCodeData.msg;
                    tvTest.setText(msg);
                }
                break;

            // A successful check yields a vali_code, and that value, not the typed code, is what
            // each next step receives.
            case 4:
                Logger.d("PhoneNoVerificationActivity", "校验验证码_result=>" + message);
                dismissProgressDialog();
                MapEntity parserCheckCodeData = (MapEntity) data;
                if (parserCheckCodeData.isSuccess()) {
                    final String valiCode = parserCheckCodeData.res_data.get("vali_code");
                    // Register flow: the number, password, invite code and vali_code go to the
                    // info screen. This activity is not finished, so Back returns here.
                    if (this.type == 1) {
                        //register_step
                        Intent codeIntent = new Intent(this,
                                PhoneNoInforSetting_Activity.class).putExtra("vali_code", valiCode)
                                .putExtra("PhoneCode", phoneCode)
                                .putExtra("newPwd", newPassword)
                                .putExtra("str_invite", inviteCode);
                        Logger.d("PhoneNoVerificationActivity", "PhoneNoRegisterStep");
                        startActivity(codeIntent);

                    } else if (this.type == 2) {
                        //bind_step
                        Logger.d("PhoneNoVerificationActivity", "（绑定）校验Step1");
                        // Bind flow: the stored open id and union id are sent to bindPhone with
                        // the number, vali_code and invite code. The reply goes to the anonymous
                        // callback below, not to this class's onSuccess.
                        final String open_id = UserPrefs.getInstance().getOpenId();
                        final String unionid = UserPrefs.getInstance().getUnionId();
                        Logger.d("PhoneNoVerificationActivity", "open_id + unionid =>" + open_id + "\n" + unionid);
                        ApiManager.getInstance().getPrimaryProvider().bindPhone(new ResultCallback() {

                            @Override
                            public void onFailure(int code, String message) {
                                dismissProgressDialog();
                                ToastUtils.showShortToast(PhoneNoVerificationActivity.this, R.string.network_unavailable);

                            }

                            @Override
                            public void onSuccess(int code, String message, Object data) {
                                dismissProgressDialog();

                                Logger.d("PhoneNoVerificationActivity", "（绑定）绑定手机号Step2");
                                switch (code) {
                                    // Only reply code 2013 is handled; any other code only
                                    // dismisses the dialog.
                                    case 2013:
                                        MapEntity parserRegisterData = (MapEntity) data;
                                        if (parserRegisterData.isSuccess()) {
                                            final Map<String, String> res_data = parserRegisterData.res_data;

                                            // The number is stored on the local user info before
                                            // routing. If res_data is missing, a toast is shown
                                            // and the user stays on this screen.
                                            UserPrefs.getInstance().getUserInfo().setPhoneNumber(phoneCode);
                                            Logger.d("PhoneNoVerificationActivity", "绑定手机号_phoneCode=>" + phoneCode);
                                            if (res_data != null) {
                                                // The login data is saved before any destination
                                                // opens, so the next screen and goToHome see the new
                                                // session.
                                                MyApplication.getInstance().saveLoginInfo(res_data);

                                                Logger.d("PhoneNoVerificationActivity", "res_data=>" + res_data);

                                                if (UserPrefs.getInstance().isFirstLogin()) {

                                                }

                                                //跳转到送礼物界面
                                                if (gotoType == 2) {
                                                    // gotoType 2 opens the gift page. As for 1 and 3,
                                                    // result code 4 is set for the caller before
                                                    // finishing.
                                                    openGiftWeb();
                                                    setResult(4);
                                                    finish();
                                                }
                                                else if (gotoType == 1) {
                                                    startActivity(new Intent(PhoneNoVerificationActivity.this,ConfirmationActivity.class));
                                                    setResult(4);
                                                    finish();
                                                }

                                                else if (gotoType == 3) {

                                                    startActivity(new Intent(PhoneNoVerificationActivity.this, MainActivity.class).putExtra("current_index", 4));
                                                    setResult(4);
                                                    finish();

                                                } else {
                                                    // With no destination given, the address check
                                                    // decides between the area page and home.
                                                    checkAddressAndEnter();
                                                }

                                            } else {
                                                ToastUtils.showShortToast(PhoneNoVerificationActivity.this, "服务器异常");
                                            }

                                        } else {
                                            ToastUtils.showShortToast(PhoneNoVerificationActivity.this, parserRegisterData.msg);
                                        }

                                        break;

                                }

                            }

                        }, phoneCode, open_id, unionid, valiCode, inviteCode);

                    } else if (this.type == 3) {
                        // Find-password flow: the number and vali_code go to the password screen,
                        // and this screen stays on the stack.
                        Logger.d("PhoneNoVerificationActivity", "SetOrFindPwdStep");
                        Intent pwdIntent = new Intent(this, InputPhonePwdActivity.class)
                                .putExtra("vali_code", valiCode)
                                .putExtra("PhoneCode", phoneCode);
                        startActivity(pwdIntent);
                    }
                } else {
                    // On a failed check the server's message is shown and the input is left as
                    // typed.
                    dismissProgressDialog();
                    String msg = parserCheckCodeData.msg;
                    tvTest.setText(msg);
                }
                break;
            default:
                break;
        }

    }


    /**
     * Marks the phone as bound, records a tracking event, opens MainActivity at index 0 and
     * finishes. It is reached from the address check and after a successful address upload.
     */
    private void goToHome() {
        UserPrefs.getInstance().setBindPhone(true);
        MobclickAgent.onEvent(this, TrackingConstants.Codes.jrsy);
        startActivity(new Intent(this, MainActivity.class).putExtra("current_index", 0));
        finish();
        Logger.d("PhoneNoVerificationActivity", "跳转了");
    }

    /**
     * Any failed request that uses this activity as listener dismisses the dialog and shows a
     * network-error toast. The countdown keeps running, so resend stays disabled until the count
     * ends.
     */
    @Override
    public void onFailure(int code, String message) {
        super.onFailure(code, message);
        dismissProgressDialog();
        ToastUtils.showShortToast(this, R.string.network_error);
    }

    /**
     * Unregisters the observer registered in initData; the countdown is stopped separately, in
     * onPause.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }

    }

    /**
     * Leaving the foreground stops the countdown and re-enables the button, so on return the user
     * can request a code at once.
     */
    @Override
    public void onPause() {
        super.onPause();
        resetGetCodeButton();
    }


    /**
     * 跳转到，送礼物界面
     */
    private void openGiftWeb() {
        // Builds the URL from the mobile base URL, the gift_url resource, the encrypted
        // URL-encoded token, a slash and the encrypted URL-encoded user id. If encryption or
        // encoding throws, the error is reported and only base URL plus gift path is used.
        final String uid;
        final String token;
        String url = "";
        try {
            uid = URLEncoder.encode(CryptoUtil.getInstance().encrypt(UserPrefs.getInstance().getUserInfo().getUserId()), "UTF-8");

            token = URLEncoder.encode(CryptoUtil.getInstance().encrypt(UserPrefs.getInstance().getToken()), "UTF-8");

            // Encoded line breaks (%0A) are removed from both values before they are placed in the
            // URL path.
            String uidString = uid.replaceAll("%0A", "");
            String tokenString = token.replaceAll("%0A", "");
            url = ApiConfig.mobileBaseUrl+getResources().getString(R.string.gift_url) + tokenString + "/" + uidString;

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            url = ApiConfig.mobileBaseUrl+getResources().getString(R.string.gift_url);
        }
        // WebBannerActivity receives the URL as info_url together with type 1.
        Intent intent_info = new Intent(this, WebBannerActivity.class);
        intent_info.putExtra("info_url", url);
        intent_info.putExtra("type", 1);
        startActivity(intent_info);
    }


    /**
     * 查看地址
     */
    private void checkAddressAndEnter() {
        // Asks the server about the user's address, using the stored user id. A flag of "false"
        // goes home; any other non-empty flag falls to the located ids. If either the province or
        // the city id is empty, for example because no fix has arrived yet, UserAreaActivity
        // opens; otherwise updateAddressInfo uploads them. An empty flag or a network failure
        // leaves the user on this screen.
        final String id;
        id = UserPrefs.getInstance().getUserInfo().getUserId();
        ApiManager.getInstance().getPrimaryProvider().checkAddress(new ResultCallback() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                MapEntity mapEntity = (MapEntity) data;
                handleResult(code, message, mapEntity);
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.showShortToast(PhoneNoVerificationActivity.this, R.string.network_unavailable);

            }

            public void handleResult(int code, String message, MapEntity parserData) {
                Logger.d("PhoneNoVerificationActivity", "Main_Check_address =>" + message);
                if (parserData.isSuccess()) {
                    final String result = parserData.res_data.get("flag");
                    if (!TextUtils.isEmpty(result)) {
                        if (result.equals("false")) {
                            //表示设置过了-》首页
                            Logger.d("PhoneNoVerificationActivity", "设置过了->首页");
                            goToHome();
                        } else {
                            //表示没设置过,判断定位的地址信息
                            if (TextUtils.isEmpty(provinceId) || TextUtils.isEmpty(cityId)) {
                                //进入设置页
                                startActivity(new Intent(PhoneNoVerificationActivity.this, UserAreaActivity.class));
                                Logger.d("PhoneNoVerificationActivity", "否：进设置页");
                            } else {
                                //进入首页，更新后台地址
                                Logger.d("PhoneNoVerificationActivity", "是： 进入首页");

                                updateAddressInfo();
                            }

                        }
                    }

                } else {
                    ToastUtils.showShortToast(PhoneNoVerificationActivity.this, parserData.msg);
                }
            }


        }, id);
    }

    /**
     * 上传地址信息
     */
    private void updateAddressInfo() {
        // Uploads the located province, city and district ids. Only reply code 21 with a
        // successful entity goes home; a failed entity shows its message, and a null entity or any
        // other code only dismisses the dialog.
        ApiManager.getInstance().getPrimaryProvider().updateAddress(new ResultCallback() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                MapEntity mapEntity = (MapEntity) data;
                handleResult(code, message, mapEntity);
            }

            @Override
            public void onFailure(int code, String message) {

                dismissProgressDialog();
                ToastUtils.showShortToast(PhoneNoVerificationActivity.this, R.string.update_error);


            }

            public void handleResult(int code, String message, MapEntity parserData) {
                dismissProgressDialog();
                Logger.d("address _edit_info 修改信息=>" + message);
                switch (code) {
                    //保存修改后的用户信息
                    case 21:
                        if (parserData != null) {
                            if (parserData.isSuccess()) {
                                //进入首页
                                Logger.d("PhoneNoVerificationActivity", "是： 进入首页");
                                goToHome();
                                Logger.d("address => 编辑成功address/" + provinceId + "/" + cityId + "/" + districtId);
                            } else {
                                ToastUtils.showShortToast(PhoneNoVerificationActivity.this, parserData.msg);
                            }
                        }

                        break;
                }
            }

        }, provinceId, cityId, districtId);

    }

    /**
     * Mirrors onStart. A pending what 2 poll is removed first so it cannot restart location after
     * the screen is hidden; then the listener is detached and the helper stopped.
     */
    @Override
    protected void onStop() {
        handler.removeMessages(2);
        locationService.unregisterListener(locationListener);
        locationService.stop();

        super.onStop();
    }

    /**
     * Takes the shared helper and stops it before re-registering, points locationListener at this
     * activity, applies the default option and posts what 2 to start polling.
     */
    @Override
    protected void onStart() {
        super.onStart();
        locationService = ((MyApplication) getApplication()).locationHelper;
        locationService.stop();
        locationListener.setCallback(this);
        locationService.registerListener(locationListener);
        locationService.setOption(locationService.getDefaultOption());
        handler.sendEmptyMessage(2);

    }

    /**
     * Stores the fix here and on the application, then asks AreaAddressManager to map the names to
     * ids. The id fields change only when onLocated runs; onFailed leaves them as they were.
     */
    @Override
    public void onLocationSelected(double Latitude, double Longitude, String province, String city, String district) {
        latitude = Latitude;
        longitude = Longitude;
        this.province = province;
        this.city = city;
        this.district = district;
        MyApplication.getInstance().latitude = Latitude;
        MyApplication.getInstance().longitude = Longitude;
        Logger.d("latitude4 回调4 =>" + Latitude +
                "\nlongitude=>" + Longitude +
                "\nprovince=>" + province + "\n"
                + "city=>" + city + "\n" +
                "district=>" + district);

        AreaAddressManager.getInstance().locateArea(province, city, district, new AreaAddressManager.AreaCallback() {
            @Override
            public void onLocated(String pid, String cid, String did) {
                provinceId = pid;
                cityId = cid;
                districtId = did;
                Logger.d("latitude4 回调4 mPid =>" + provinceId +
                        "\nmCid=>" + cityId +
                        "\nmDid=>" + districtId);

            }

            @Override
            public void onFailed() {

            }
        });

        // After one fix the listener is detached and the helper stopped, so later polls only see
        // the stored coordinate.
        locationService.unregisterListener(locationListener);
        locationService.stop();
    }

    /**
     * Location poll. Once a non-zero longitude has been stored, the helper is stopped. Otherwise a
     * client that has already started is checked again after 2000 ms, and one that has not is
     * started without rescheduling, leaving further progress to the callback. Returning false lets
     * the Handler's own handleMessage run too, and on this plain Handler that does nothing.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            //定位
            case 2:

                if (longitude != 0 && longitude != 0) {
                    locationService.stop();
                } else {
                    if (locationService.getClient().isStarted()) {
                        handler.sendEmptyMessageDelayed(2, 2000L);
                    } else {
                        locationService.start();
                    }
                }

                break;
        }
        return false;
    }


}
