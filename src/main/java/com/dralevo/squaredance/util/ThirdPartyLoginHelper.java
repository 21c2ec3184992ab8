/*
 * Runs a ShareSDK third-party sign-in and turns it into an app login. authorize() registers this
 * object as the listener and asks the platform for user info. onComplete copies the identity
 * fields into this object and posts messages to the mob UIHandler, whose callback is handleMessage
 * here. On MSG_AUTH_COMPLETE, handleMessage sends those fields to the backend thirdPartyLogin. A
 * successful code 2014 reply saves the login, resets the database and calls checkUserAddress,
 * which opens MainActivity, calls updateAddress, or opens UserAreaActivity. The province, city and
 * district given to the constructor or setters feed that address step, so they must be set before
 * the login reply arrives.
 */
package com.dralevo.squaredance.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.db.DbManager;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.login_register.new_version_login.UserAreaActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ThirdPartyLoginHelper implements Handler.Callback, PlatformActionListener {
    /**
     * Message codes posted to the mob UIHandler and switched on in handleMessage; the values must
     * stay distinct for the switch to route them.
     */
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 1;
    private static final int MSG_AUTH_COMPLETE = 0;
    private static final int MSG_ACTION_BEGIN = 4;
    protected static final int MSG_USERID_FOUND = 5;
    /**
     * Identity fields written by onComplete and read later by handleMessage on the UI thread. Of
     * the avatar fields, only avatarUrl is sent to the backend.
     */
    String openId;
    String nickName;
    String qqAvatarUrl;
    String accessToken;
    String userIcon;
    String unionId;
    String avatarUrl;
    private Context context;
    private String loginType;
    /**
     * Holds its default 0 in this class, so the != 5 check in handleMessage passes and
     * MainActivity receives current_index 0.
     */
    private int tabIndex;
    /**
     * Both province and city must be non-empty for checkUserAddress to call updateAddress instead
     * of opening UserAreaActivity; district is sent but not checked.
     */
    private String district;//区
    private String city;//城市名称
    private String province;//省名称

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }


    /**
     * context is used for toasts, the progress dialog and starting activities. loginType is passed
     * unchanged as the login-type argument of thirdPartyLogin.
     */
    public ThirdPartyLoginHelper(Context context, String loginType, String province, String city, String district) {
        this.context = context;
        this.loginType = loginType;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public void authorize(Platform plat) {
        Logger.d("--- authorize ---", "plat.isAuthValid() = " + plat.isAuthValid());
        if (plat.isAuthValid()) {
            plat.getDb().getUserId();
        }
        // Dropping the stored account makes showUser(null) authorize again and fetch the signed-in
        // user's own info. The outcome arrives at this object's onComplete, onError or onCancel.
        plat.removeAccount();
        plat.setPlatformActionListener(ThirdPartyLoginHelper.this);
        plat.showUser(null);
    }

    private void login(String plat, String userId, HashMap<String, Object> userInfo) {
        // Only posts MSG_ACTION_BEGIN carrying the platform name, so handleMessage shows the
        // logging-in toast on the UI thread.
        Message msg = new Message();
        msg.what = MSG_ACTION_BEGIN;
        msg.obj = plat;
        com.mob.tools.utils.UIHandler.sendMessage(msg, this);
    }

    //shareSDK
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> userInfo) {
        Logger.d("EventLogin", "onComplete = " + action);
        System.out.println(userInfo);

        // The WeChat platform record is read whichever platform finished, so userIcon comes from
        // WeChat's stored data.
        Platform wx = ShareSDK.getPlatform(context, Wechat.NAME);
        Logger.d("EventLogin", "nickname=>" + wx.getDb().get("nickname"));
        userIcon = wx.getDb().getUserIcon();
        Logger.d("EventLogin", "mUserIcon=>" + userIcon);

        // A missing key leaves the field null; a value that is not a String would fail the cast.
        qqAvatarUrl = (String) userInfo.get("figureurl_qq_1");
        Logger.d("EventLogin", "qq=>" + qqAvatarUrl);

        nickName = platform.getDb().getUserName();
        openId = platform.getDb().getUserId();
        // openId is stored in UserPrefs here, before the backend login, and again after a
        // successful reply.
        UserPrefs.getInstance().setOpenId(openId);
        Logger.d("EventLogin", "open_id=>" + openId);

        accessToken = platform.getDb().getToken();

        avatarUrl = platform.getDb().getUserIcon();
        Logger.d("EventLogin", "--userIcon --" + platform.getDb().getUserIcon());
        // If userInfo has no unionid, null is stored in UserPrefs and later sent to the backend.
        unionId = (String) userInfo.get("unionid");
        Logger.d("EventLogin", "unionid2" + unionId);
        UserPrefs.getInstance().setUnionId(unionId);

        // Only the user-info action continues. Both messages are queued on the UI handler in
        // order, so the backend login for MSG_AUTH_COMPLETE starts before the MSG_ACTION_BEGIN
        // toast appears.
        if (action == Platform.ACTION_USER_INFOR) {
            com.mob.tools.utils.UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
            login(platform.getName(), platform.getDb().getUserId(), userInfo);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        Logger.d("EventLogin", "action = " + action + "  t = " + t.getMessage());
        // Errors for other actions are logged and printed but show no toast.
        if (action == Platform.ACTION_USER_INFOR) {
            com.mob.tools.utils.UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
            Logger.d("EventLogin", "action = " + action + "  t = " + t.getMessage());
        }
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Logger.d("EventLogin", "onCancel = " + action);
        // As in onError, only a cancelled user-info request produces the cancel toast.
        if (action == Platform.ACTION_USER_INFOR) {
            com.mob.tools.utils.UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Runs on the UI thread via UIHandler. The method returns false at the end for every code,
        // telling the Handler the callback did not consume the message.
        switch (msg.what) {
            case MSG_AUTH_COMPLETE: {
                ToastUtils.showShortToast(context, R.string.auth_complete);
                Logger.d("EventLogin", "---------授权成功…-------");

                // The dialog is dismissed first in both callbacks, so it closes on failure and on
                // every reply code.
                final Dialog progressDialog = DialogFactory.getInstance().showProgress(context, "请稍后...");
                String deviceId = DeviceUtil.getImei(context);

                // The arguments after the callback are openId, unionId, accessToken, a null slot,
                // avatarUrl, nickName, loginType and the IMEI-based deviceId. Except the null slot
                // and deviceId, these are the fields onComplete set or the constructor supplied.
                ApiManager.getInstance().getPrimaryProvider().thirdPartyLogin(new ResultCallback() {

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        progressDialog.dismiss();
                        ToastUtils.showLongToast(context, R.string.network_error);
                    }

                    @Override
                    public void onSuccess(int code, String msg, Object obj) {
                        Logger.d("EventLogin", "保存第三方登录信息==>" + msg);
                        progressDialog.dismiss();
                        switch (code) {
                            // Only code 2014 is acted on; any other code just closes the dialog
                            // and shows nothing.
                            case 2014: {
                                MapEntity mapEntity = (MapEntity) obj;
                                if (mapEntity.isSuccess()) {
                                    Map<String, String> res_data = mapEntity.res_data;
                                    // If the reply reports success but res_data is null, nothing
                                    // is saved and no page opens.
                                    if (res_data != null) {
                                        //保存个人信息
                                        MyApplication.getInstance().saveLoginInfo(res_data);
                                        //更新个人信息
                                        EventBus.getDefault().post(new EventEntity("login_success", "loginSuccess"));
                                        //清空DB
                                        DbManager.resetDb();
                                        //跳转页面
                                        UserPrefs.getInstance().setOpenId(openId);
                                        // The order is: save the login, post login_success on
                                        // EventBus, reset the database, store openId again, then
                                        // check the address using the backend's user_id.
                                        String user_id = res_data.get("user_id");
                                        // A tabIndex of 5 ends the flow here without navigating.
                                        if (tabIndex != 5) {
                                            checkUserAddress(user_id);
                                        }
                                    }
                                } else {
                                    ToastUtils.showLongToast(context, mapEntity.msg);
                                }
                            }
                            break;
                            default:
                                break;
                        }
                    }
                }, openId, unionId, accessToken, null, avatarUrl, nickName, loginType, deviceId);
                // These are logged after the request is queued and show the exact values sent.
                Logger.d("EventLogin", "open_id => " + openId);
                Logger.d("EventLogin", "unionid => " + unionId);
                Logger.d("EventLogin", "third_avatar_address=> " + avatarUrl);
                Logger.d("EventLogin", "third_nick_name=> " + nickName);
                Logger.d("EventLogin", "type => " + loginType);
                Logger.d("EventLogin", "imei =>" + deviceId);
            }
            break;
            //授权报错
            case MSG_AUTH_ERROR: {
                ToastUtils.showShortToast(context, R.string.auth_error);
                Logger.d("EventLogin", "-------授权失败--------");
            }
            break;
            //授权取消
            case MSG_AUTH_CANCEL: {
                ToastUtils.showShortToast(context, R.string.auth_cancel);
                Logger.d("EventLogin", "-------授权已取消--------");
            }
            break;

            //开始登录
            case MSG_ACTION_BEGIN: {
                // R.string.logining is formatted with msg.obj, the platform name that login() put
                // there.
                String text = context.getString(R.string.logining, msg.obj);
                ToastUtils.showShortToast(context, text);
                Logger.d("EventLogin", "-------使用帐号登录中…--------");
            }
            break;
            //用户信息存在
            case MSG_USERID_FOUND: {
                ToastUtils.showShortToast(context, R.string.userid_found);
                Logger.d("EventLogin", "用户信息已存在");
            }
            break;
        }

        return false;
    }

    //登录成功
    private void startMainActivity() {
        //登录成功，进入主界面
        UserPrefs.getInstance().setFirstLogin(true);
        // setFirstLogin(true) is stored before the launch. FLAG_ACTIVITY_NEW_TASK lets this start
        // from a context that is not an Activity, and current_index carries tabIndex.
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra("current_index", tabIndex);
        context.startActivity(mainIntent);
    }

    private void checkUserAddress(String user_id) {
        ApiManager.getInstance().getPrimaryProvider().checkAddress(new ResultCallback() {

            @Override
            public void onSuccess(int code, String msg, Object obj) {
                MapEntity mapEntity = (MapEntity) obj;
                Logger.d("EventLogin", "Check_address =>" + msg);
                if (mapEntity.isSuccess()) {
                    // A flag of "false" means an address is already set, which leads to
                    // MainActivity. Any other non-empty value means an address is needed. An empty
                    // or missing flag does nothing further.
                    String flag = mapEntity.res_data.get("flag");
                    if (!TextUtils.isEmpty(flag)) {
                        //是否要设置地址
                        if (flag.equals("false")) {
                            Logger.d("EventLogin", "设置过了->首页");
                            startMainActivity();
                        } else {
                            // With a known province and city, the address is saved without asking
                            // the user; otherwise the user picks it in UserAreaActivity.
                            if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                                updateAddress();
                            } else {
                                context.startActivity(new Intent(context, UserAreaActivity.class));
                                Logger.d("EventLogin", "否：进设置页");
                            }
                        }
                    }
                } else {
                    ToastUtils.showShortToast(context, mapEntity.msg);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                ToastUtils.showShortToast(context, R.string.network_unavailable);
            }
        }, user_id);

    }

    private void updateAddress() {
        ApiManager.getInstance().getPrimaryProvider().updateAddress(new ResultCallback() {

            @Override
            public void onSuccess(int code, String msg, Object obj) {

                MapEntity mapEntity = (MapEntity) obj;
                Logger.d("address _edit_info 修改信息=>" + msg);
                // Only reply code 21 with a non-null, successful entity opens MainActivity. A
                // failed entity shows its message, and other codes do nothing.
                switch (code) {
                    case 21: {

                        if (mapEntity != null) {
                            if (mapEntity.isSuccess()) {
                                Logger.d("EventLogin", "是： 进入首页");
                                startMainActivity();
                                Logger.d("address => 编辑成功address/" + province + "/" + city + "/" + district);

                            } else {
                                ToastUtils.showShortToast(context, mapEntity.msg);
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }

            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // On failure, update_error is shown and the user stays on the current screen.
                ToastUtils.showShortToast(context, R.string.update_error);
            }

        }, province, city, district);
    }

}
