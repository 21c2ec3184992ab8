/*
 * Signs the user in through ShareSDK with WeChat or QZone, finishes the login on the app server,
 * then routes the user by address state. A login call clears the platform's cached account and
 * requests the user's profile. The ShareSDK callbacks copy the profile into fields and post
 * numbered messages to handleMessage on the UI thread, where code 4 sends those fields to the
 * server. The server reply in onSuccess saves the session and checks for an address. If none is
 * set, region ids from the location lookup started in onPause are uploaded, or the address page
 * opens when none were found.
 */
package com.dralevo.squaredance.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api3.GoldApi;
import com.dralevo.squaredance.api.AreaAddressManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.contract.ProgressContract;
import com.dralevo.squaredance.db.DbManager;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.listener.LocationCallback;
import com.dralevo.squaredance.location.LocationHelper;
import com.dralevo.squaredance.location.LocationReceiver;
import com.dralevo.squaredance.util.DeviceUtil;
import com.dralevo.squaredance.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance is the ShareSDK listener, the Handler callback for UIHandler and its own handler,
 * the server ResultCallback and the location callback, so all these results meet in its fields.
 */
public class LoginPresenter extends BasePresenter implements
        Handler.Callback, PlatformActionListener, ProgressContract.ProgressBaseView, LocationCallback, ResultCallback {
    private final ProgressContract.ProgressView2 view;
    private final GoldApi model;
    private Wechat wechatPlatform;
    private QZone qzonePlatform;
    /**
     * Filled in onComplete and read when message 4 sends the server login; they stay null until a
     * user-info callback arrives.
     */
    private String userName;
    private String accessToken;
    private String userIcon;
    private String openId;
    private String unionId;
    private String qqAvatarUrl;
    private String wechatUserIcon;
    private LocationHelper locationClient;
    private double latitude;
    private double longitude;
    private String province;
    private String city;
    private String district;
    /**
     * Set asynchronously by AreaAddressManager after a location fix. While provinceId or cityId is
     * empty, a user without an address is sent to the address page instead of having it uploaded.
     */
    private String provinceId;
    private String cityId;
    private String districtId;

    public LoginPresenter(ProgressContract.ProgressView2 view, GoldApi model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void onDestroy() {
        if (wechatPlatform != null) {
            wechatPlatform.setPlatformActionListener(null);
            wechatPlatform = null;
        }
        if (qzonePlatform != null) {
            qzonePlatform.setPlatformActionListener(null);
            qzonePlatform = null;
        }

        handler.removeMessages(222);
        locationClient.unregisterListener(locationListener);
        locationClient.stop();
    }

    public void loginWithWechat() {
        // The button stays disabled until a message reaches handleMessage, which re-enables it for
        // every code.
        view.setLoginClickable(false);
        view.showToast(R.string.logining);
        loginType = "2";

        if (wechatPlatform == null) {
            wechatPlatform = new Wechat(MyApplication.getInstance());
        }
        authorize(wechatPlatform);

        // Saved as soon as authorization starts, whatever its outcome, so it holds the last
        // platform attempted.
        UserPrefs.getInstance().getUserInfo().setThirdPartyType(loginType);
    }

    public void loginWithQZone() {
        view.setLoginClickable(false);
        view.showToast(R.string.logining);
        loginType = "1";

        if (qzonePlatform == null) {
            qzonePlatform = new QZone(MyApplication.getInstance());
        }
        authorize(qzonePlatform);

        UserPrefs.getInstance().getUserInfo().setThirdPartyType(loginType);
    }

    private void authorize(Platform plat) {
        Logger.d("--- authorize ---", "plat.isAuthValid() = " + plat.isAuthValid());

        if (plat.isAuthValid()) {
            String userId = plat.getDb().getUserId();
        }
        // Removing the cached account forces a fresh authorization each time. showUser(null) then
        // requests the signed-in user's own profile, which ends in onComplete, onError or onCancel
        // with ACTION_USER_INFOR.
        plat.removeAccount();
        plat.setPlatformActionListener(this);

        plat.showUser(null);
    }

    /**
     * Queues message 0 with the platform name; handleMessage only logs it.
     */
    private void login(String plat, String userId, HashMap<String, Object> userInfo) {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    private String loginType = null;// 登录类型（1、QQ 2、微信）

    @Override
    public boolean handleMessage(Message msg) {

        view.setLoginClickable(true);
        switch (msg.what) {

            case 0:
            {
                Logger.d("Login_Activity", "-------使用帐号登录中…--------");
            }
            break;
            case 1: // 已存在
            {

                view.showToast(R.string.userid_found);
                Logger.d("Login_Activity", "用户信息已存在");
            }
            break;

            case 2: // 授权取消
            {
                view.showToast(R.string.auth_cancel);
                Logger.d("Login_Activity", "-------授权已取消--------");
            }
            break;

            case 3: // 授权失败
            {
                view.showToast(R.string.auth_error);
                Logger.d("Login_Activity", "-------授权失败--------");
            }
            break;

            case 4: // 授权成功
            {
                view.showToast(R.string.auth_complete);
                Logger.d("Login_Activity", "---------授权成功…-------");

                // The fields used here were assigned in the same onComplete call that posted this
                // message. The reply returns to onSuccess under request code 2014, or to
                // onFailure.
                view.showProgressDialog("请稍后...");
                String deviceId = DeviceUtil.getImei(MyApplication.getInstance());
                model.thirdPartyLogin(this, openId, unionId, accessToken, null, userIcon, userName, loginType, deviceId);
            }
            break;
            case 222:
                // Polls until a fix gives a nonzero longitude. While the client runs, it checks
                // again in 2 seconds. If the client is stopped, it is started and this branch
                // schedules no further poll. Once longitude is set, the client is stopped.
                if ((longitude == 0 || longitude == 0)) {
                    if (locationClient.getClient().isStarted()) {
                        handler.sendEmptyMessageDelayed(222, 2000);
                    } else {
                        locationClient.start();
                    }
                } else {
                    locationClient.stop();
                }
                break;
        }
        return false;
    }

    private void goHome() {
        view.toHomePage();
    }

    @Override
    public void onComplete(Platform plat, int action,
                           HashMap<String, Object> userInfo) {
        Logger.d("Login_Activity", "onComplete = " + action);
        System.out.println(userInfo);
        // The WeChat platform's stored nickname and icon are read whichever platform completed.
        // The fields below come from the completing platform's own db.
        Platform wechatDb = ShareSDK.getPlatform(MyApplication.getInstance(),
                Wechat.NAME);
        Logger.d("Login_Activity", "nickname=>"
                + wechatDb.getDb().get("nickname"));
        wechatUserIcon = wechatDb.getDb().getUserIcon();
        Logger.d("Login_Activity", "mUserIcon=>" + wechatUserIcon);

        qqAvatarUrl = (String) userInfo.get("figureurl_qq_1");
        Logger.d("Login_Activity", "qq=>" + qqAvatarUrl);

        userName = plat.getDb().getUserName();
        openId = plat.getDb().getUserId();
        UserPrefs.getInstance().setOpenId(openId);
        Logger.d("Login_Activity", "open_id=>" + openId);
        accessToken = plat.getDb().getToken();
        userIcon = plat.getDb().getUserIcon();
        Logger.d("Login_Activity", "--userIcon --" + plat.getDb().getUserIcon());

        unionId = (String) userInfo.get("unionid");
        Logger.d("Login_Activity", "unionid=>" + unionId);
        UserPrefs.getInstance().setUnionId(unionId);


        // Only the user-info action continues: message 4 starts the server login, then message 0
        // is queued behind it.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(4, this);
            login(plat.getName(), plat.getDb().getUserId(), userInfo);
        }
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        Logger.d("Login_Activity", "action = " + action + "  t = "
                + t.getMessage());

        // Only user-info failures reach the user as a toast; errors for other actions are just
        // logged.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(3, this);
            Logger.d("Login_Activity", "action = " + action + "  t = "
                    + t.getMessage());
        }
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform plat, int action) {
        Logger.d("Login_Activity", "onCancel = " + action);
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(2, this);
        }
    }

    @Override
    public void onFailure(int requestCode, String msg) {
        // The login button was already re-enabled by message 4, so failure only closes the dialog
        // and toasts.
        view.dismissProgressDialog();
        view.showToast(R.string.network_error);
    }

    @Override
    public void onSuccess(int requestCode, String msg, Object obj) {
        Logger.d("Login_Activity", "保存第三方登录信息==>" + msg);
        view.dismissProgressDialog();
        switch (requestCode) {
            case 2014: {// 上传第三方登录信息
                MapEntity entity = (MapEntity) obj;
                if (entity.isSuccess()) {
                    Map res_data = entity.res_data;

                    // Broadcasts the login, clears the local database, then stores the returned
                    // res_data as the session and marks a first login. The address check runs only
                    // when res_data exists, because user_id comes from it.
                    EventBus.getDefault().post(new EventEntity("login_success", "loginSuccess"));

                    DbManager.resetDb();
                    UserPrefs.getInstance().setOpenId(openId);
                    MyApplication.getInstance().saveLoginInfo(res_data);
                    UserPrefs.getInstance().setFirstLogin(true);
                    String user_id = res_data != null ? (String) res_data.get("user_id") : null;
                    Logger.d("user_id=>" + user_id);

                    if (res_data != null) {
                        // 检查用户是否设置过地址
                        checkAddress(user_id);
                        Logger.d("request check_user_address");
                    }
                } else {
                    view.showMessage(entity.msg);
                }
            }
            break;
        }

    }

    private void checkAddress(String user_id) {
        ApiManager.getInstance().getPrimaryProvider().checkAddress(new ResultCallback() {
            @Override
            public void onSuccess(int requestCode, String msg, Object obj) {
                onCheckAddressResult(requestCode, msg, (MapEntity) obj);
            }

            @Override
            public void onFailure(int requestCode, String msg) {
                view.showToast(R.string.network_unavailable);
            }

            public void onCheckAddressResult(int requestCode, String msg, MapEntity entity) {
                Logger.d("Login_Activity", "QQorWeiChat Check_address =>" + msg);

                if (entity.isSuccess()) {
                    // A flag of "false" means an address is already set. Any other non-empty value
                    // means none is set. An empty or missing flag triggers no navigation.
                    String flag = entity.res_data.get("flag");
                    if (!TextUtils.isEmpty(flag)) {
                        if (flag.equals("false")) {// 设置过了

                            Logger.d("Login_Activity", "设置过了->首页");
                            goHome();
                        } else {// 未设置过

                            // Uploads the ids found from the device location, which exist only if
                            // the area lookup finished before this reply.
                            if (!TextUtils.isEmpty(provinceId) && !TextUtils.isEmpty(cityId)) {
                                updateAddressInfo();
                            } else {
                                view.toAddressSettingPage();
                                Logger.d("Login_Activity", "否：进设置页");
                            }
                        }
                    }
                } else {
                    view.showMessage(entity.msg);
                }
            }
        }, user_id);
    }

    private void updateAddressInfo() {
        // Only request code 21 with a successful entity goes home. A failure toasts and leaves the
        // user on this screen.
        ApiManager.getInstance().getPrimaryProvider().updateAddress(new ResultCallback() {
            @Override
            public void onSuccess(int requestCode, String msg, Object obj) {
                onEditAddressResult(requestCode, msg, (MapEntity) obj);
            }

            @Override
            public void onFailure(int requestCode, String msg) {
                view.showToast(R.string.update_error);
            }

            public void onEditAddressResult(int requestCode, String msg, MapEntity entity) {
                Logger.d("address _edit_info 修改信息=>" + msg);
                switch (requestCode) {

                    case 21: {
                        if (entity != null) {
                            if (entity.isSuccess()) {
                                Logger.d("Login_Activity",
                                        "是： 进入首页");
                                goHome();
                                Logger.d("address => 编辑成功" + "address/" + provinceId + "/" + cityId
                                        + "/" + districtId);
                            } else {
                                view.showMessage(entity.msg);
                            }
                        }
                    }
                    break;
                }
            }
        }, provinceId, cityId, districtId);
    }


    // 定位回调
    public LocationReceiver locationListener = new LocationReceiver();
    /**
     * Bound to the Looper of the thread that constructs the presenter; here it carries only the
     * 222 poll.
     */
    private Handler handler = new Handler(this);

    @Override
    public void onPause() {
        super.onPause();
        locationClient = MyApplication.getInstance().locationHelper;
        locationClient.stop();
        locationListener.setCallback(this); // 定位回调
        locationClient.registerListener(locationListener);
        locationClient.setOption(locationClient.getDefaultOption());
        handler.sendEmptyMessage(222);
    }

    @Override
    public void onLocationSelected(double latitude, double longitude, String provinceName, String cityName, String districtName) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = provinceName;
        this.city = cityName;
        this.district = districtName;
        MyApplication.getInstance().latitude = latitude;
        MyApplication.getInstance().longitude = longitude;

        Logger.d("latitude2 回调2 =>" + latitude + "\nlongitude=>" + longitude
                + "\nprovince=>" + provinceName+"\ncity=>" + cityName
                + "\ndistrict=>" + districtName);

        AreaAddressManager.getInstance().locateArea(provinceName, cityName, districtName, new AreaAddressManager.AreaCallback() {
            @Override
            public void onLocated(String provinceId, String cityId, String districtId) {
                LoginPresenter.this.provinceId = provinceId;
                LoginPresenter.this.cityId = cityId;
                LoginPresenter.this.districtId = districtId;

                Logger.d("latitude2 回调2 mPid =>" + LoginPresenter.this.provinceId + "\nmCid=>" + LoginPresenter.this.cityId
                        + "\nmDid=>" + LoginPresenter.this.districtId);
            }

            @Override
            public void onFailed() {

            }
        });


        locationClient.unregisterListener(locationListener);
        locationClient.stop();
    }

}
