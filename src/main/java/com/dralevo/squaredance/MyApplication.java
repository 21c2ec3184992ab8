/*
 * Acts as the process-wide holder. onCreate stores the static instance and screen width, applies
 * AppConfig, and starts the image loader, push, location and the IM message listener. Other
 * screens then read the shared state kept in its public fields and maps. The login flow writes the
 * API result into UserPrefs, marks the user as logged in, then logs in to IM. A connectivity
 * receiver retries the IM login while it has not succeeded. logout clears the preferences,
 * database and IM session, and can restart the app on a fresh task.
 */
package com.dralevo.squaredance;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.provider.ContactsContract;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.bean.PhoneContact;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.db.DbManager;
import com.dralevo.squaredance.helper.MessageDispatcher;
import com.dralevo.squaredance.http.VideoUploadManager;
import com.dralevo.squaredance.location.LocationHelper;
import com.dralevo.squaredance.observer.ContactObserver;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.lidroid.xutils.http.HttpHandler;
import com.loovee.common.xmpp.core.XMPPConnection;
import com.loovee.common.xmpp.packet.Message;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * App entry point: sets up image loading, the network queue, location and push, and keeps the login state.
 */
public class MyApplication extends Application {

    /**
     * Null until onCreate runs; getInstance and getRequestQueue depend on it.
     */
    private static MyApplication instance;
    /**
     * Created on first use from the application context, so it must not be requested before
     * onCreate has set instance.
     */
    private static RequestQueue requestQueue;

    /** Screen width (pixels); lists are laid out by it. */
    public static int screenWidth;

    public LocationHelper locationHelper;
    public double latitude;
    public double longitude;
    /** City from the most recent location fix */
    public String location;
    public String locationAddress;

    public boolean appInBackground;
    public boolean isLoginedIm;
    public boolean isShowRedPoint;
    private boolean active;
    private boolean imConnected;

    public List<PhoneContact> phoneContacts;
    /** Videos being downloaded, keyed by download URL */
    public Map<String, HttpHandler<File>> downloadTasks = new HashMap<String, HttpHandler<File>>();
    /**
     * Shared maps of in-flight HTTP handlers, keyed by strings; this class only creates them and
     * never adds or removes entries.
     */
    public Map<String, HttpHandler<File>> uploadHandlers = new HashMap<String, HttpHandler<File>>();
    public Map<String, HttpHandler> httpHandlerMap = new HashMap<String, HttpHandler>();
    /** Videos being uploaded, keyed by local path */
    public Map<String, VideoUploadManager> uploadManagerHashMap = new HashMap<String, VideoUploadManager>();

    /**
     * Both option sets are built once on first request and then reused.
     */
    private DisplayImageOptions headOptions;
    private DisplayImageOptions imageOptions;
    private BroadcastReceiver networkReceiver;

    public static MyApplication getInstance() {
        return instance;
    }

    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(instance);
        }
        return requestQueue;
    }

    public static RequestQueue getQueue() {
        return getRequestQueue();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so anything reached during the rest of startup that calls getInstance
        // gets this object.
        instance = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Runs before the IM login code reads ApiConfig.apiBaseUrl and before getQiniuConfig reads
        // uploadHost, so a squaredance.server override applies to them.
        AppConfig.init();
        AppConfig.logConstants();

        // The image loader's default options are the general image set, so display calls without
        // their own options use the default image placeholders.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(getImageOptions())
                .build());
        JPushInterface.init(this);
        locationHelper = new LocationHelper(getApplicationContext());
        // Every incoming IM message goes to MessageDispatcher from here on.
        XMPPConnection.setMessageListener(new XMPPConnection.MessageListener() {
            @Override
            public void onMessage(Message message) {
                MessageDispatcher.dispatch(message);
            }
        });
    }

    public DisplayImageOptions getHeadOptions() {
        if (headOptions == null) {
            // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the
            // memory of decoded avatars; alpha is lost.
            headOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.icon_default_head)
                    .showImageForEmptyUri(R.mipmap.icon_default_head)
                    .showImageOnFail(R.mipmap.icon_default_head)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return headOptions;
    }

    public DisplayImageOptions getImageOptions() {
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.icon_default_image)
                    .showImageForEmptyUri(R.mipmap.icon_default_image)
                    .showImageOnFail(R.mipmap.icon_default_image)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return imageOptions;
    }

    /**
     * These three getters are aliases: the first two return the general image options and the
     * third returns the avatar options.
     */
    public DisplayImageOptions getDisplayImageOptions() {
        return getImageOptions();
    }

    public DisplayImageOptions getDanceCircleImageOptions() {
        return getImageOptions();
    }

    public DisplayImageOptions getDisplayOptions() {
        return getHeadOptions();
    }

    /** Qiniu upload configuration */
    public Configuration getQiniuConfig() {
        // Without an override, the builder's default zone is used. With an override, the same
        // address is passed as both zone arguments.
        Configuration.Builder builder = new Configuration.Builder();
        if (AppConfig.uploadHost != null) {
            ServiceAddress address = new ServiceAddress(AppConfig.uploadHost);
            builder.zone(new Zone(address, address));
        }
        return builder.build();
    }

    public String getChannel() {
        return MarketChannelUtil.getChannel(this);
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // Falls back to 0 (and to an empty name below) when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            // The lookup failure is only logged; callers see null and use the defaults above.
            Logger.e("MyApplication", "getPackageInfo " + e);
            return null;
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isShowRedPoint() {
        return isShowRedPoint;
    }

    public void setIsShowRedPoint(boolean isShowRedPoint) {
        this.isShowRedPoint = isShowRedPoint;
    }

    public void setImConnected(boolean imConnected) {
        this.imConnected = imConnected;
    }

    /**
     * Saves the res_data returned by the login API (user_id, token, m_user_id, m_pwd, nickname, avatar, etc.), marks the user as logged in and logs in to IM.
     */
    public void saveLoginInfo(Map res_data) {
        // A null result saves nothing and does not try the IM login.
        if (res_data == null) {
            return;
        }
        UserPrefs prefs = UserPrefs.getInstance();
        UserPrefs.UserInfoStore info = prefs.getUserInfo();
        // value() turns any non-null entry into text, so a numeric user_id of 123 is stored as
        // "123", and a missing key is stored as null.
        info.setUserId(value(res_data, "user_id"));
        info.setMUserId(value(res_data, "m_user_id"));
        info.setMPwd(value(res_data, "m_pwd"));
        info.setNickName(value(res_data, "nick_name"));
        info.setAvatarAddress(value(res_data, "avatar_address"));
        info.setUserType(value(res_data, "user_type"));
        info.setPhoneNumber(value(res_data, "phone_number"));
        info.setBirthday(value(res_data, "birthday"));
        info.setGender(value(res_data, "gender"));
        // The token is stored in UserPrefs itself rather than in the user info block.
        prefs.setToken(value(res_data, "token"));
        // Login state is set before loginIm, because loginIm returns early unless it is set.
        prefs.setLoginState(true);
        loginIm();
    }

    public void saveUserInfo(Map res_data) {
        saveLoginInfo(res_data);
    }

    /** Old login: stores the third-party login result in SPEngine. */
    public void setSPEngineState(Map<String, String> res_data) {
        // Unlike saveLoginInfo, this writes to the separate SPEngine store, takes the values as
        // strings directly and does not start an IM login.
        SPEngine engine = SPEngine.getSPEngine();
        SPEngine.UserInfo info = engine.getUserInfo();
        info.setUid(res_data.get("user_id"));
        info.setMUserId(res_data.get("m_user_id"));
        info.setMPwd(res_data.get("m_pwd"));
        info.setNickName(res_data.get("nick_name"));
        info.setAvatar_address(res_data.get("avatar_address"));
        info.setUser_type(res_data.get("user_type"));
        info.setMobile(res_data.get("phone_number"));
        engine.setToken(res_data.get("token"));
        engine.setLoginState(true);
    }

    private static String value(Map map, String key) {
        Object value = map.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** Logs in to IM with the user's m_user_id / m_pwd. */
    public void loginIm() {
        UserPrefs.UserInfoStore info = UserPrefs.getInstance().getUserInfo();
        // Skips the IM login when the user is not logged in or has no m_user_id, so it is safe to
        // call on every connectivity change.
        if (!UserPrefs.getInstance().isLoginState() || info.getMUserId() == null) {
            return;
        }
        // The IM server is taken from the API base address, so the squaredance.server override
        // also redirects IM.
        XMPPConnection.setServer(ApiConfig.apiBaseUrl);
        // The result is kept so the connectivity receiver retries only while the login has not
        // succeeded.
        isLoginedIm = XMPPConnection.login(info.getMUserId(), info.getMPwd());
        Logger.d("MyApplication", "loginIm " + isLoginedIm);
    }

    /** Logs in to IM again when the network comes back. */
    public void registerNetworkReceiver() {
        // Registers at most once per process; later calls return immediately.
        if (networkReceiver != null) {
            return;
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Connectivity broadcasts arrive on every network change, including loss, so the
                // retry waits until a connection is up.
                if (DeviceUtils.isNetworkConnected() && !isLoginedIm) {
                    loginIm();
                }
            }
        };
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Watches the contacts for changes and reloads phoneContacts after each change. */
    public void startContactObserver() {
        // true also watches descendant URIs, so changes to individual contact entries are reported
        // too.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
                new ContactObserver(new Handler()));
    }

    public void logout() {
        logout(false);
    }

    /**
     * Logs out: clears the user info, the local database and the IM login; when restart is true, closes all screens and reopens the app.
     */
    public void logout(boolean restart) {
        // The order is stored user data first, then the local database, then the IM session.
        // isLoginedIm is cleared afterwards so the next login starts from false.
        UserPrefs.getInstance().logout();
        DbManager.resetDb();
        XMPPConnection.logout();
        isLoginedIm = false;
        if (restart) {
            // null excepts no screen, so every open activity is finished.
            ActivityStack.getInstance().finishAllExcept(null);
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                // NEW_TASK is required when starting an activity from the application context, and
                // CLEAR_TASK starts it on an empty task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    /** Called when the server reports that the token is no longer valid. */
    public void logoutAndRestart(boolean restart) {
        logout(restart);
    }

    /**
     * Finishes every open screen but keeps the login state and the IM session.
     */
    public void exitApp() {
        ActivityStack.getInstance().finishAllExcept(null);
    }
}
