/*
 * Runs a third-party login through ShareSDK and then registers it with the app's server. authorize
 * drops any stored account on the platform and asks for the user's profile. The SDK answers
 * through onComplete, onError or onCancel, which copy profile values into fields and post message
 * codes through UIHandler to handleMessage. On the completion code, handleMessage sends the open
 * id, token, avatar, nickname, login type and device id to the server. On a successful reply it
 * stores the returned map, posts a login event, clears the local database and may open
 * MainActivity. onComplete sets every field it copies before posting MSG_AUTH_COMPLETE, so
 * handleMessage reads this login's values.
 */
package com.dralevo.squaredance.utils;

import com.dralevo.squaredance.util.Logger;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;
import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.dao.DaoHelper;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.dialog.IDialog;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ThirdLogin implements Handler.Callback, PlatformActionListener {
    private static final String TAG = "EventLogin";

    /**
     * 授权完成
     */
    private static final int MSG_AUTH_COMPLETE = 0;
    /**
     * 授权出错
     */
    private static final int MSG_AUTH_ERROR = 1;
    /**
     * Posted from onCancel when the user-info request is cancelled.
     */
    private static final int MSG_AUTH_CANCEL = 3;

    /**
     * Posted by login after a completed user-info request, with the platform name in obj.
     */
    private static final int MSG_LOGIN = 4;

    private static final int MSG_USERID_FOUND = 5;

    Context mContext;
    String mUserIcon;
    String qq_icon;

    /**
     * Profile values copied from the platform's database in onComplete and sent to the server when
     * MSG_AUTH_COMPLETE is handled.
     */
    String open_id;
    String access_token;
    String third_avatar_address;
    String third_nick_name;
    /**
     * Has package access and is not assigned in this class; after a successful server login, 4
     * skips opening MainActivity and any other value is passed to it as current_index.
     */
    int lastPage;

    //登录的类型
    private String type;

    /**
     * type is passed unchanged to the server request as the login type.
     */
    public ThirdLogin(Context context, String type) {
        this.mContext = context;
        this.type = type;
    }

    /**
     * 执行登录
     *
     * @param platform 用来登录的平台
     * @param userId   平台的用户id
     * @param res      用户资料
     */
    private void login(String platform, String userId, HashMap<String, Object> res) {
        // Only the platform name is forwarded; it fills the placeholder of the logining string in
        // handleMessage.
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * 授权操作
     *
     * @param plat
     */
    public void authorize(Platform plat) {

        Logger.d("--- authorize ---", "plat.isAuthValid() = " + plat.isAuthValid());
        if (plat.isAuthValid()) {
            String userId = plat.getDb().getUserId();
        }
        // Removing the account before showUser forces a fresh authorization, so the token and user
        // id read in onComplete come from this login and not from a cached session.
        plat.removeAccount();

        plat.setPlatformActionListener(this);
        // showUser(null) requests the current user's profile, so the callbacks arrive with action
        // ACTION_USER_INFOR, the only action they post messages for.
        plat.showUser(null);
    }

    /***
     * 处理操作结果
     *
     * @param msg
     */
    @Override
    public boolean handleMessage(Message msg) {
        // UIHandler delivers the codes posted by the SDK callbacks here, so the toasts, the dialog
        // and the activity start all run from this method.
        switch (msg.what) {
            case MSG_AUTH_ERROR: {
                ToastUtils.showShortToast(mContext, R.string.auth_error);
                Logger.d(TAG, "-------授权失败--------");
            }
            break;
            case MSG_AUTH_CANCEL: {
                ToastUtils.showShortToast(mContext, R.string.auth_cancel);
                Logger.d(TAG, "-------授权已取消--------");
            }
            break;
            case MSG_AUTH_COMPLETE: {
                ToastUtils.showShortToast(mContext, R.string.auth_complete);
                Logger.d(TAG, "---------授权成功…-------");

                // The dialog stays up until the server request ends in onFailure or onSuccess, and
                // both dismiss it.
                final Dialog dialog = IDialog.getInstance().showProgressDialog(mContext, "请稍后...");

                String imei = DeviceUtils.getDeviceId(mContext);

                OnRequestCallBack callBack = new OnRequestCallBack() {
                    @Override
                    public void onFailure(int event, String msg) {
                        dialog.dismiss();
                        ToastUtils.showLongToast(mContext, R.string.network_error);
                    }

                    @Override
                    public void onSuccess(int event, String resultCode, Object obj) {
                        Logger.d(TAG, "保存第三方登录信息==>" + resultCode);
                        dialog.dismiss();
                        switch (event) {
                            // Only event 2014, the third-party login request, is handled; other
                            // events just dismiss the dialog.
                            case 2014://第三方登录
                                MapEntity entity = (MapEntity) obj;
                                if (entity.isSuccess()) {
                                    Map<String, String> resultMap = entity.res_data;
                                    if (null != resultMap) {
                                        // The returned map is handed to the application before the
                                        // event is posted and the database cleared.
                                        MyApplication.getInstance().setSPEngineState(resultMap);

                                        EventBus.getDefault().post(new EventEntity("login_success", "loginSuccess"));
                                        // 清空数据库
                                        DaoHelper.clean();
                                        SPEngine.getSPEngine().setOpen_id(open_id);
                                        if (lastPage != 4) {

                                            SPEngine.getSPEngine().setFirstLogin(true);
                                            Intent mIntent = new Intent(mContext,
                                                    MainActivity.class);
                                            // FLAG_ACTIVITY_NEW_TASK is needed because mContext
                                            // may not be an Activity, and startActivity from such
                                            // a context without this flag throws.
                                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            mIntent.putExtra("current_index", lastPage);
                                            mContext.startActivity(mIntent);
                                        }

                                    }

                                } else {
                                    ToastUtils.showLongToast(mContext, entity.msg);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                };

                // Sends the fields set in onComplete together with type and the device id; the
                // reply arrives through callBack.
                RequestFactory.getInstance().getUserEngine().requesThirdLogin(callBack, open_id, access_token, null, third_avatar_address, third_nick_name, type, imei);

                Logger.d(TAG, "open_id => " + open_id);
                // Only whether the token is null is logged; its value is masked.
                Logger.d(TAG, "access_token => " + (access_token == null ? null : "***"));
                Logger.d(TAG, "third_avatar_address=> " + third_avatar_address);
                Logger.d(TAG, "third_nick_name=> " + third_nick_name);
                Logger.d(TAG, "type => " + type);
                Logger.d(TAG, "imei =>" + imei);

            }
            break;
            case MSG_LOGIN: {
                String text = mContext.getString(R.string.logining, msg.obj);
                ToastUtils.showShortToast(mContext, text);
                Logger.d(TAG, "-------使用帐号登录中…--------");
                break;
            }
            case MSG_USERID_FOUND: {
                ToastUtils.showShortToast(mContext, R.string.userid_found);
                Logger.d(TAG, "用户信息已存在");
            }
            break;
        }

        // Returning false reports, under the Handler.Callback contract, that the message was not
        // fully consumed.
        return false;
    }

    @Override
    public void onCancel(Platform plat, int action) {
        Logger.d(TAG, "onCancel = " + action);
        // Cancels of other actions are only logged.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    @Override
    public void onComplete(Platform plat, int action,
                           HashMap<String, Object> res) {
        Logger.d(TAG, "onComplete = " + action);
        System.out.println(res);

        // The WeChat platform is read whichever platform completed; mUserIcon and qq_icon are only
        // logged here, and qq_icon is null when res lacks the key.
        Platform wechat = ShareSDK.getPlatform(mContext, Wechat.NAME);
        Logger.d(TAG, "nickname=>" + wechat.getDb().get("nickname"));

        mUserIcon = wechat.getDb().getUserIcon();
        Logger.d(TAG, "mUserIcon=>" + mUserIcon);

        qq_icon = (String) res.get("figureurl_qq_1");
        Logger.d(TAG, "qq=>" + qq_icon);

        third_nick_name = plat.getDb().getUserName();

        // open_id is persisted at once, before the server has accepted the login, and is saved
        // again after a successful reply.
        open_id = plat.getDb().getUserId();
        SPEngine.getSPEngine().setOpen_id(open_id);
        Logger.d(TAG, "open_id=>" + open_id);

        access_token = plat.getDb().getToken();

        third_avatar_address = plat.getDb().getUserIcon();

        Logger.d(TAG, "--userIcon --" + plat.getDb().getUserIcon());
        Logger.d(TAG, "--token --" + (plat.getDb().getToken() == null ? null : "***"));
        Logger.d(TAG, "--tokenSecret --" + (plat.getDb().getTokenSecret() == null ? null : "***"));

        // MSG_AUTH_COMPLETE is queued ahead of MSG_LOGIN, so the authorization toast and server
        // request start before the logging-in toast.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
            login(plat.getName(), plat.getDb().getUserId(), res);
        }
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        Logger.d(TAG, "action = " + action + "  t = " + t.getMessage());
        // Errors of other actions get no toast; every error still has its stack trace printed.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);

            Logger.d(TAG, "action = " + action + "  t = " + t.getMessage());
        }
        t.printStackTrace();
    }
}
