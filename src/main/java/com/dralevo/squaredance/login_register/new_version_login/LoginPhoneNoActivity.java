/*
 * Runs the phone-number login screen: the user enters an 11-character number and a password, and
 * each edit decides whether the login button is enabled and, for a valid mobile number, asks the
 * server whether that number has a password and bound QQ or WeChat accounts. Server replies arrive
 * in onSuccess, keyed by request code. A successful login is routed back to the caller, to a
 * password change, or through an address check to MainActivity; a phone-state reply reshapes the
 * third-party row and may show a choice dialog. Meanwhile onStart runs a location poll whose fix
 * becomes province, city and district ids used by the address update and third-party logins.
 */
package com.dralevo.squaredance.login_register.new_version_login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.activity.ModifyPwdActivity;
import com.dralevo.squaredance.api.AreaAddressManager;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.db.DbManager;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.listener.LocationCallback;
import com.dralevo.squaredance.location.LocationHelper;
import com.dralevo.squaredance.location.LocationReceiver;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SimpleTextWatcher;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.util.ThirdPartyLoginHelper;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LoginPhoneNoActivity extends ToolBarBaseActivity implements Handler.Callback, View.OnClickListener, LocationCallback {
    private EditText etPhoneNo;
    private EditText etPassword;
    private TextView tipText;
    private TextView tv_forget;
    private Button btnLoginOk;
    private ImageView iv_yanjing;
    private ImageView iv_weixin;
    private ImageView iv_QQ;
    private TextView tv_tips;
    private TextView tv_weixin;
    private TextView tv_qq;
    private TextView tv_setPwd;
    private LinearLayout ll_weixin;
    private boolean pwdIsShow;
    private String phoneCode;
    @Override
    protected void initView() {
        setContentView(R.layout.new_phoneno_login_activity);
        toolBar.setHeaderTitlesSimple("返回", "手机号登录", null);
        etPhoneNo = (EditText) findViewById(R.id.etPhoneCode);
        etPassword = (EditText) findViewById(R.id.etPassword);
        iv_yanjing = (ImageView) findViewById(R.id.iv_yanjing);
        tipText = (TextView) findViewById(R.id.tvtest);
        tv_forget = (TextView) findViewById(R.id.tv_forget);
        btnLoginOk = (Button) findViewById(R.id.btnLogin);
        btnLoginOk.setEnabled(false);

        ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        tv_weixin = (TextView) findViewById(R.id.tv_weixin);
        iv_QQ = (ImageView) findViewById(R.id.iv_QQ);
        tv_qq = (TextView) findViewById(R.id.tv_qq);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        tv_setPwd = (TextView) findViewById(R.id.tv_setPwd);
        SoftInputUtils.focusAndShowSoftInput(etPhoneNo, this);
    }

    @Override
    protected void initData() {
        // Reads the launch extras: "current_index" (default 0) is kept as lastPage for routing
        // after login, and "type" (default -1) selects how the form is prefilled. Any type other
        // than 1 or 2 leaves both fields as they are.
        ShareSDK.initSDK(this);
        lastPage = getIntent().getIntExtra("current_index", 0);
        Logger.d("LoginPhoneNoActivity", "lastPage = " + lastPage);
        type = getIntent().getIntExtra("type", -1);
        if (type == 1) {//刚设置完密码
            String newPwd = getIntent().getStringExtra("newPwd");
            // This local shadows the phoneCode field; the field is only filled when checkPhoneNo
            // runs just below.
            String phoneCode = getIntent().getStringExtra("PhoneCode");
            etPassword.setText(newPwd);
            etPhoneNo.setText(phoneCode);
            //更新密码框
            updateLoginButton();
            //检查号码
            checkPhoneNo();
        } else if (type == 2) {
            //初始化手机号
            initPhoneNo();
        }
        // Applies the hidden-password input type at start, because passwordShown begins false.
        updatePwdStatusIcon();
    }

    /**
     * Prefills the number from the device first and falls back to the number stored in the saved
     * user info. checkPhoneNo runs even when both are empty, which then hides the third-party row.
     */
    private void initPhoneNo() {
        //从系统中获取
        String phoneNo = DeviceUtils.getPhoneNumber(this);
        if (!TextUtils.isEmpty(phoneNo)) {
            etPhoneNo.setText(phoneNo);
        } else {//设置显示号码
            String phone = UserPrefs.getInstance().getUserInfo().getPhoneNumber();
            if (!TextUtils.isEmpty(phone)) {
                etPhoneNo.setText(phone);
            }
        }
        checkPhoneNo();
    }

    @Override
    protected void initListener() {
        btnLoginOk.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
        iv_QQ.setOnClickListener(this);
        tv_setPwd.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        iv_yanjing.setOnClickListener(this);
        // Every edit of the number re-runs checkPhoneNo, so each change that leaves a valid
        // 11-character mobile number sends a new phone-state request.
        etPhoneNo.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkPhoneNo();
            }
        });
        etPassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButton();
            }
        });
    }

    /**
     * Recomputes the enable rule from the password side, for example 11 characters in the number
     * and 6 in the trimmed password enable login, while 5 do not. It also refreshes the password
     * field that the login click sends, so the click always sends the value captured by the last
     * call here.
     */
    private void updateLoginButton() {
        password = etPassword.getText().toString().trim();
        pwdLen = password.length();
        phoneCodeLen = etPhoneNo.length();
        if (phoneCodeLen == 11 && pwdLen >= 6) {
            btnLoginOk.setEnabled(true);
        } else {
            btnLoginOk.setEnabled(false);
        }
        // The show-password icon is only visible while the trimmed password is non-empty.
        if (password.length() > 0) {
            iv_yanjing.setVisibility(View.VISIBLE);
        } else {
            iv_yanjing.setVisibility(View.INVISIBLE);
        }
        tipText.setText("");
    }

    private int pwdLen;
    private int phoneCodeLen;

    /**
     * Stores the trimmed number in phoneCode, which is later read by the login click and
     * openInputPhoneNo. It applies the same enable rule as updateLoginButton, using the trimmed
     * lengths of both fields.
     */
    private void checkPhoneNo() {
        phoneCode = etPhoneNo.getText().toString().trim();
        phoneCodeLen = phoneCode.length();
        String password = etPassword.getText().toString().trim();
        pwdLen = password.length();
        if (phoneCodeLen == 11 && pwdLen >= 6) {
            btnLoginOk.setEnabled(true);
        } else {
            btnLoginOk.setEnabled(false);
        }
        // The server state check needs both the length of 11 and DeviceUtils.isMobileNumber; its
        // reply comes back to onSuccess as code 2012. Anything shorter, longer or invalid hides
        // the third-party row instead.
        if (phoneCodeLen == 11 && DeviceUtils.isMobileNumber(phoneCode)) {
            ApiManager.getInstance().getPrimaryProvider().checkPhoneState(this, phoneCode);
            Logger.d("LoginPhoneNoActivity", "phoneCode=>" + phoneCode);
        } else {
            hidePlatform();
        }
        tipText.setText("");
    }

    private boolean passwordShown;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_yanjing:
                // passwordShown is the show-password toggle, false (hidden) at start.
                passwordShown = !passwordShown;
                updatePwdStatusIcon();
                break;

            // The number is validated again here because the button rule only checks lengths. The
            // last argument "1" is passed to loginByPhone as given.
            case R.id.btnLogin:
                MobclickAgent.onEvent(this, "login");
                if (DeviceUtils.isNetworkConnected()) {
                    if (DeviceUtils.isMobileNumber(phoneCode)) {
                        showProgressDialog("请稍后...");
                        //登录服务器
                        ApiManager.getInstance().getPrimaryProvider().loginByPhone(this, phoneCode, password, "1");
                    } else {
                        tipText.setText("请输入有效的手机号码！");
                    }
                } else {
                    ToastUtils.showLongToast(this, R.string.network_unavailable);
                }
                break;
            case R.id.iv_QQ:
                MobclickAgent.onEvent(this, TrackingConstants.Codes.login, TrackingConstants.Labels.qqLogin);
                loginQQ();
                break;
            case R.id.iv_weixin:
                MobclickAgent.onEvent(this, TrackingConstants.Codes.login, TrackingConstants.Labels.wechatLogin);
                loginWeChat();
                break;
            // Both the forgot-password link and the set-password link open the same number-entry
            // screen with type 3.
            case R.id.tv_forget:
                openInputPhoneNo();
                break;
            case R.id.tv_setPwd:
                openInputPhoneNo();
                break;
        }
    }

    /**
     * Taken from the application in onStart, so onStop and handleMessage depend on onStart having
     * run first.
     */
    private LocationHelper locationClient;
    public LocationReceiver locationListener = new LocationReceiver();
    private Handler handler = new Handler(this);
    private String password;
    private double latitude;
    private double longitude;
    private String province;
    private String city;
    private String district;
    private ThirdPartyLoginHelper thirdPartyLogin;
    /**
     * Location-derived area ids, filled asynchronously by onLocated; they stay null until a fix
     * has been resolved.
     */
    private String provinceId;
    private String cityId;
    private String districtId;
    private QZone qZone;
    private Wechat weChat;
    private String platform;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listeners so the platform objects, created with the application context, no
        // longer call back into this finished activity.
        if (weChat != null) {
            weChat.setPlatformActionListener(null);
            weChat = null;
        }
        if (qZone != null) {
            qZone.setPlatformActionListener(null);
            qZone = null;
        }
    }

    /**
     * Marks the platform as "1" and builds a fresh helper with the area ids known right now, which
     * may still be null. If a fix arrives later, onLocated pushes the ids into this latest helper.
     * The QZone instance is reused across taps.
     */
    private void loginQQ() {
        MobclickAgent.onEvent(this, TrackingConstants.Codes.yhdl, TrackingConstants.Labels.qq);
        platform = "1";
        thirdPartyLogin = new ThirdPartyLoginHelper(this, platform, provinceId, cityId, districtId);
        if (qZone == null) {
            qZone = new QZone(MyApplication.getInstance());
        }
        thirdPartyLogin.authorize(qZone);
    }

    /**
     * Same flow as loginQQ, with platform "2" and a reused Wechat instance.
     */
    private void loginWeChat() {
        MobclickAgent.onEvent(this, TrackingConstants.Codes.yhdl, TrackingConstants.Labels.wechat);
        platform = "2";
        thirdPartyLogin = new ThirdPartyLoginHelper(this, platform, provinceId, cityId, districtId);
        if (weChat == null) {
            weChat = new Wechat(MyApplication.getInstance());
        }
        thirdPartyLogin.authorize(weChat);
    }

    private void openInputPhoneNo() {
        // Passes the current number along, so the next screen can start from what was typed here.
        startActivity(new Intent(this, InputPhoneNoActivity.class).putExtra("type", 3).putExtra("phoneCode", phoneCode));
    }

    /**
     * Shared callback for requests made with this activity as the listener; the progress dialog is
     * dismissed for every code.
     */
    @Override
    public void onSuccess(int what, String msg, Object obj) {
        super.onSuccess(what, msg, obj);
        dismissProgressDialog();
        switch (what) {
            // Code 7 is handled as the login result. On success the login info and token are
            // saved, a "login_success" event is posted and the database is reset before any
            // routing.
            case 7:
                //登录结果
                Logger.d("LoginPhoneNoActivity", "Login_result=>" + msg);
                MapEntity mapEntity = (MapEntity) obj;
                if (mapEntity.isSuccess()) {
                    Map<String, String> res_data = mapEntity.res_data;
                    if (res_data != null) {
                        MyApplication.getInstance().saveLoginInfo(res_data);
                        //保存登录信息
                        String flag_coach = res_data.get("flag");
                        String userId = res_data.get("user_id");
                        String token = res_data.get("token");

                        UserPrefs.getInstance().setToken(token);
                        Logger.d("xxx: 1=>" +
                                "\nuser_id:" + userId);

                        //通知全局，处理登录后的动作
                        EventBus.getDefault().post(new EventEntity("login_success", "loginSuccess"));
                        DbManager.resetDb();
                        // Routing order matters: a caller that passed current_index 5 just gets
                        // result 1 and this screen closes. Otherwise a flag of "1" opens
                        // ModifyPwdActivity with type 3 without finishing this screen, and
                        // anything else continues to the address check.
                        if (lastPage == 5) {
                            setResult(1);
                            finish();
                        } else if (!TextUtils.isEmpty(flag_coach) && flag_coach.equals("1")) {
                            startActivity(new Intent(this, ModifyPwdActivity.class).putExtra(ModifyPwdActivity.EXTRA_TYPE_KEY, 3));
                            Logger.d("xxx", "flag_coach 2 =>" + flag_coach);
                        } else {
                            checkUserAddressInfo(userId);
                        }
                    } else {
                        tipText.setText("服务器错误");
                    }
                } else {
                    tipText.setText(mapEntity.msg);
                }
                break;
            // Code 2012 is the phone-state reply started by checkPhoneNo; the values are compared
            // as the strings "0" and "1".
            case 2012:
                Logger.d("LoginPhoneNoActivity", "Check_result=>" + msg);
                MapEntity stateEntity = (MapEntity) obj;
                if (stateEntity.isSuccess()) {
                    Map<String, String> state = stateEntity.res_data;
                    if (state != null) {
                        String is_set_pass = state.get("is_set_pass");
                        String is_bind_qq = state.get("is_bind_qq");
                        String is_bind_weixin = state.get("is_bind_weixin");
                        //显示第三方登录
                        updatePlatform(is_bind_qq, is_bind_weixin);
                        //0没设置密码
                        if ("0".equals(is_set_pass)) {
                            String[] platform = getResources().getStringArray(R.array.select_type_login);
                            final List<String> types = Arrays.asList(platform);
                            // The options are built in a fixed order: QQ if bound, WeChat if
                            // bound, then always "设置密码". For example, a number bound only to
                            // WeChat gives ["微信登录","设置密码"], and tapping position 1 opens the
                            // number-entry screen.
                            List<String> list = new ArrayList<>();

                            if ("1".equals(is_bind_qq)) list.add("QQ登录");
                            if ("1".equals(is_bind_weixin)) list.add("微信登录");
                            list.add("设置密码");
                            // The click handler maps the tapped position back to its label through
                            // this same list, so labels and positions stay aligned.
                            final List<String> finalList = list;
                            DialogFactory.getInstance().showListDialog(this, "未设置密码", list, new DialogClickListener() {
                                        @Override
                                        public void onClick(int position) {
                                            switch (finalList.get(position)) {
                                                case "QQ登录":
                                                    if ("1".equals(is_bind_qq)) {
                                                        loginQQ();
                                                    }
                                                    break;
                                                case "微信登录":
                                                    if ("1".equals(is_bind_weixin)) {
                                                        loginWeChat();
                                                    }
                                                    break;
                                                case "设置密码":
                                                    openInputPhoneNo();
                                                    break;
                                            }
                                        }
                                    }
                            ).setCanceledOnTouchOutside(true);
                            tv_setPwd.setVisibility(View.VISIBLE);
                        } else {
                            tv_setPwd.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Asks the server whether the user's address still needs setting. A flag of "false" goes
     * straight to MainActivity. Any other non-empty flag either submits the located area ids, when
     * province and city are both known, or opens UserAreaActivity without finishing this screen.
     * An empty flag does nothing.
     */
    private void checkUserAddressInfo(String userId) {
        ResultCallback addressCallback = new ResultCallback() {
            @Override
            public void onSuccess(int what, String msg, Object obj) {
                handleResult(what, msg, (MapEntity) obj);
            }

            @Override
            public void onFailure(int what, String msg) {
                ToastUtils.showShortToast(LoginPhoneNoActivity.this, R.string.network_unavailable);
            }

            public void handleResult(int what, String msg, MapEntity mapEntity) {
                //判断用户有没有设置
                Logger.d("LoginPhoneNoActivity", "Check_address =>" + msg);
                if (mapEntity.isSuccess()) {
                    String flag = mapEntity.res_data.get("flag");
                    if (!TextUtils.isEmpty(flag)) {
                        if (flag.equals("false")) {
                            Logger.d("LoginPhoneNoActivity", "设置过了->首页");
                            goToMainActivity();
                        } else {
                            //如果已获取到定位地区，则直接提交请求，否则进位置设置
                            if (!TextUtils.isEmpty(provinceId) && !TextUtils.isEmpty(cityId)) {
                                updateUserAddress();
                            } else {//进设置页
                                startActivity(new Intent(LoginPhoneNoActivity.this, UserAreaActivity.class));
                                Logger.d("LoginPhoneNoActivity", "否：进设置页");
                            }
                        }
                    }
                } else {
                    tipText.setText(mapEntity.msg);
                }
            }
        };
        ApiManager.getInstance().getPrimaryProvider().checkAddress(addressCallback, userId);
        Logger.d("xxx: 2=>" + userId);
    }

    /**
     * Submits the located province, city and district ids. Only reply code 21 is acted on, and
     * only a successful entity leads on to MainActivity; a failed entity shows the server message.
     */
    private void updateUserAddress() {
        ResultCallback addressCallback = new ResultCallback() {
            @Override
            public void onSuccess(int what, String msg, Object obj) {
                MapEntity mapEntity = (MapEntity) obj;
                dismissProgressDialog();
                Logger.d("address _edit_info 修改信息=>" + msg);
                switch (what) {
                    case 21:
                        if (mapEntity != null) {
                            if (mapEntity.isSuccess()) {
                                Logger.d("LoginPhoneNoActivity", "是： 进入首页");
                                goToMainActivity();
                                Logger.d("address => 编辑成功" +
                                        "address/" + provinceId +
                                        "/" + cityId +
                                        "/" + districtId);
                            } else {
                                ToastUtils.showShortToast(LoginPhoneNoActivity.this, mapEntity.msg);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onFailure(int what, String msg) {
                dismissProgressDialog();
                ToastUtils.showShortToast(LoginPhoneNoActivity.this, R.string.update_error);
            }
        };

        ApiManager.getInstance().getPrimaryProvider().updateAddress(addressCallback, provinceId, cityId, districtId);
    }

    private void goToMainActivity() {
        // Hands lastPage back as current_index and closes the login screen.
        startActivity(new Intent(this, MainActivity.class).putExtra("current_index", lastPage));
        finish();
    }

    /**
     * QQ takes precedence: if both flags are "1", only the QQ option is shown and WeChat is
     * hidden. Values other than "0" or "1", such as null, leave the row's visibility unchanged.
     */
    private void updatePlatform(String is_bind_qq, String is_bind_weixin) {
        if ("0".equals(is_bind_qq) && "0".equals(is_bind_weixin)) {//都没绑定
            hidePlatform();
        } else if ("1".equals(is_bind_qq)) {
            ll_weixin.setVisibility(View.VISIBLE);
            iv_QQ.setVisibility(View.VISIBLE);
            tv_qq.setVisibility(View.VISIBLE);
            tv_tips.setVisibility(View.VISIBLE);
            tv_tips.setText(R.string.test_QQ);
            //微信不显示
            iv_weixin.setVisibility(View.GONE);
            tv_weixin.setVisibility(View.GONE);
        } else if ("1".equals(is_bind_weixin)) {
            ll_weixin.setVisibility(View.VISIBLE);
            iv_weixin.setVisibility(View.VISIBLE);
            tv_weixin.setVisibility(View.VISIBLE);
            tv_tips.setVisibility(View.VISIBLE);
            tv_tips.setText(R.string.test_weichat);
            //QQ不显示
            iv_QQ.setVisibility(View.GONE);
            tv_qq.setVisibility(View.GONE);
        }
    }

    /**
     * Also hides the set-password link, so a number that fails validation shows neither the
     * third-party options nor that link.
     */
    private void hidePlatform() {
        ll_weixin.setVisibility(View.GONE);
        tv_weixin.setVisibility(View.GONE);
        tv_qq.setVisibility(View.GONE);
        tv_tips.setVisibility(View.GONE);
        tv_setPwd.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(int what, String msg) {
        super.onFailure(what, msg);
        dismissProgressDialog();
        ToastUtils.showShortToast(this, R.string.network_error);
    }

    /**
     * lastPage comes from the "current_index" extra and decides routing after login; type comes
     * from the "type" extra and selects the prefill mode.
     */
    private int lastPage;
    private int type;

    /**
     * Changing the input type moves the cursor, so each branch puts the selection back at the end
     * of the text.
     */
    private void updatePwdStatusIcon() {
        if (passwordShown) {
            iv_yanjing.setImageResource(R.mipmap.sign_icon_yanjing2);
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            etPassword.setSelection(etPassword.getText().toString().length());
        } else {
            iv_yanjing.setImageResource(R.mipmap.sign_icon_yanjing1);
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPassword.setSelection(etPassword.getText().toString().length());
        }
    }

    @Override
    protected void onStop() {
        // Removes any pending poll message before stopping location, so handleMessage cannot run
        // against a stopped client after the activity is stopped.
        handler.removeMessages(2);
        locationClient.unregisterListener(locationListener);
        locationClient.stop();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Uses the application's shared location helper; it is stopped, given this activity's
        // listener and default options, and then the poll is started by message 2.
        locationClient = ((MyApplication) getApplication()).locationHelper;
        locationClient.stop();
        locationListener.setCallback(this);
        locationClient.registerListener(locationListener);    //注册监听函数
        locationClient.setOption(locationClient.getDefaultOption());
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onLocationSelected(double latitude, double longitude, String province, String city, String district) {

        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
        MyApplication.getInstance().latitude = latitude;
        MyApplication.getInstance().longitude = longitude;
        Logger.d("latitude2 回调2 =>" + latitude + "\n" +
                "longitude=>" + longitude + "\n" +
                "province=>" + province + "\n" +
                "city=>" + city + "\n" +
                "district=>" + district);
        AreaAddressManager.getInstance().locateArea(province, city, district, new AreaAddressManager.AreaCallback() {
            @Override
            public void onLocated(String pid, String cid, String did) {
                provinceId = pid;
                cityId = cid;
                districtId = did;
                // A third-party login started before the fix was resolved gets the new ids here.
                if (thirdPartyLogin != null) {
                    thirdPartyLogin.setProvince(provinceId);
                    thirdPartyLogin.setCity(cityId);
                    thirdPartyLogin.setDistrict(districtId);
                }
                Logger.d("latitude2 回调2 mPid =>" + provinceId + "\n" +
                        "mCid=>" + cityId + "\n" +
                        "mDid=>" + districtId);
            }

            @Override
            public void onFailed() {
            }
        });
        locationClient.unregisterListener(locationListener);    //注销监听函数
        locationClient.stop();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                // A non-zero longitude means a fix was stored, so polling ends. Otherwise a client
                // that is not started is started and this message is not rescheduled, while a
                // started client without a fix is checked again every 2000 ms.
                if (longitude != 0d && longitude != 0d) {
                    locationClient.stop();
                } else {
                    if (!locationClient.getClient().isStarted()) {//没启动
                        locationClient.start();
                        break;
                    }
                    handler.sendEmptyMessageDelayed(2, 2000);
                }
                break;
        }
        return false;
    }
}
