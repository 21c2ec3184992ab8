/*
 * Hosts an H5 page in a WebView under a native title bar and bridges page JavaScript to native
 * features: video upload flows, QR scanning, share-text overrides, WeChat payment and logout.
 * initView configures the WebView and installs the chrome client, the view client and a JsBridge
 * exposed to page scripts. initData reads the intent extras, picks the start URL and loads it with
 * the token and version headers. Every navigation passes through shouldOverrideUrl, which sends
 * video links to a native player. Payment runs from weiXinPay through parseAndPay and startPay to
 * a server order and a WeChat request, and the result returns as an EventBus event that triggers
 * queryPayResult and loads the page it names. Fields such as videoRes, the share texts and the pay
 * flags are shared by the bridge, the two clients and the lifecycle methods.
 */
package com.dralevo.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.ServiceFactory;
import com.dralevo.squaredance.api.UserConfig;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.PaymentEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.helper.GsonUtil;
import com.dralevo.squaredance.listener.WXPayCallback;
import com.dralevo.squaredance.login_register.LoginActivity;
import com.dralevo.squaredance.params.CoursePayParams;
import com.dralevo.squaredance.util.CryptoUtil;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.FileUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.view.RechargePopupWindow;
import com.dralevo.zxing.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;

/**
 * H5banner页面
 */
public class WebBannerActivity extends BaseActivity implements Callback, OnClickListener {

    /**
     * Intent extra keys read by initData; course_url and course_resume are keys as well, whatever
     * their case.
     */
    public static final String ARG_TITLE = "title";
    public static final String KEY_SHARE = "key_share";
    public static final String TYPE = "type";
    public static final String course_url = "course_url";
    public static final String course_resume = "course_resume";
    public static final String ARG_INFO_URL = "info_url";
    public static final String ARG_PIC_URL = "pic_url";

    private WebView webView;
    private View toolbar;
    private ImageView titleBackIcon, titleRightIcon;
    private Button titleLeftButton;
    private Button titleCenterButton;

    /**
     * videoRes is set by the bridge (1 for upload and gcwupload, 2 for pwupload, the parsed value
     * for tgupload) and is passed on as "video_res". shareFlag 2 hides the share icon. pageType 1
     * adds an analytics event when sharing. Both flags read -1 when their extra is absent.
     */
    private int videoRes, shareFlag, pageType;
    private String courseUrl, courseResume;
    private String title;
    private String infoUrl, picUrl;
    /**
     * shareTitle and shareText come from the page title split at '|'. The override pair is set by
     * the page through getShareInfo, and share() prefers it only when both values are non-null.
     */
    private String shareTitle, shareText;
    private String shareTitleOverride, shareTextOverride;
    /**
     * Sent with each explicit loadUrl: the start URL, own-host navigations and the page shown
     * after a payment query.
     */
    private Map<String, String> requestHeaders;
    private IWXAPI wxApi;

    /**
     * Created while the activity is constructed, so its messages are handled on the main thread;
     * bridge calls, which arrive on another thread, post message 0 here to show the video-source
     * dialog.
     */
    private Handler handler = new Handler(this);
    /**
     * payStarted turns true once the WeChat request is sent, and onResume clears it if no success
     * event has arrived and the network is up. payResultReceived turns true when the success event
     * arrives.
     */
    private boolean payStarted = false;
    private boolean payResultReceived = false;

    @Override
    protected void initView() {
        setContentView(R.layout.web_banner_activity);
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = findView(R.id.progressbar);
        rootContainer = (RelativeLayout) findViewById(R.id.rl_container);
        videoFullView = (FrameLayout) findViewById(R.id.video_fullView);
        toolbar = findViewById(R.id.toolbar);

        titleBackIcon = (ImageView) findViewById(R.id.ivTitleBack);
        titleBackIcon.setOnClickListener(this);
        titleLeftButton = (Button) findViewById(R.id.btnTitleLeft);
        titleLeftButton.setOnClickListener(this);
        titleCenterButton = (Button) findViewById(R.id.btnTitleCenter);
        titleRightIcon = (ImageView) findViewById(R.id.ivTitleRight);
        titleRightIcon.setVisibility(View.VISIBLE);
        titleRightIcon.setImageResource(R.mipmap.user_icon_share);
        titleRightIcon.setOnClickListener(this);

        // JavaScript must be enabled for both the bridge and the javascript: calls made by
        // loadVersion, loadUserInfo and qRCodeResult. Wide viewport combined with overview mode
        // fits the page to the screen width, and LOAD_NO_CACHE fetches each load from the network.
        WebSettings ws = webView.getSettings();
        ws.setSupportZoom(true);
        ws.setUseWideViewPort(true);
        ws.setDomStorageEnabled(true);//添加H5可缓存容量
        ws.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
        ws.setLoadWithOverviewMode(true);
        ws.setSavePassword(false);
        ws.setSaveFormData(true);
        ws.setGeolocationEnabled(true);
        ws.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");//GPS
        ws.setSupportMultipleWindows(true);
        ws.setBlockNetworkImage(false);
        ws.setJavaScriptEnabled(true);//JS
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Appends a fixed suffix to the default user agent, so every request from this WebView
        // carries it.
        ws.setUserAgentString(ws.getUserAgentString() + "; app1758");

        chromeClient = new CustomWebChromeClient();
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new CustomWebViewClient());
        // Page scripts reach the bridge as window.gcwactivity. On API 17 and above, only the
        // methods marked @JavascriptInterface can be called.
        webView.addJavascriptInterface(new JsBridge(), "gcwactivity");
    }

    @Override
    protected void initData() {
        // Headers must exist before the first loadUrl below. They are built only here, so the
        // token they carry is the one present when the screen opens.
        initRequestHeaders();
        Intent i = getIntent();

        title = i.getStringExtra(ARG_TITLE);
        if (!TextUtils.isEmpty(title)) {
            titleCenterButton.setText(title);
        }
        shareFlag = i.getIntExtra(KEY_SHARE, -1);
        pageType = i.getIntExtra(TYPE, -1);
        courseUrl = i.getStringExtra(course_url);
        courseResume = i.getStringExtra(course_resume);
        Logger.d("WebBannerActivity", "courseUrl=>" + courseUrl + "\n" + "courseResume => " + courseResume);

        // Flag 2 hides the share icon; any other value, including a missing extra, keeps it
        // visible.
        if (shareFlag == 2) {
            titleRightIcon.setVisibility(View.GONE);
        } else titleRightIcon.setVisibility(View.VISIBLE);

        picUrl = i.getStringExtra(ARG_PIC_URL);

        // An explicit info_url extra wins. Otherwise, when the activity was opened through a URI
        // with a scheme, its matchurl query parameter is used, but only if isOwnHost accepts it. A
        // matchurl on a different host leaves infoUrl null, so nothing loads and share() returns
        // early.
        String infoUrlExtra = i.getStringExtra(ARG_INFO_URL);
        Logger.d("WebBannerActivity", "info_url => " + infoUrlExtra);
        if (!TextUtils.isEmpty(infoUrlExtra)) {
            infoUrl = infoUrlExtra;
        } else if (!TextUtils.isEmpty(i.getScheme())) {
            String matchUrl = i.getData().getQueryParameter("matchurl");
            if (isOwnHost(matchUrl)) {
                infoUrl = matchUrl;
            }
        }

        if (!StringUtil.isEmpty(infoUrl)) {
            webView.loadUrl(infoUrl, requestHeaders);
        }
        // Pushes the app version into whatever page is current; onPageFinished repeats this call
        // for each page that finishes loading.
        loadVersion();
    }

    @Override
    protected void initListener() {
        // Registration is needed for onEventMainThread to receive payment results; onResume
        // re-registers if needed, and onDestroy unregisters.
        EventBus.getDefault().register(this);
        payDialog = new RechargePopupWindow();
        wxApi = WXAPIFactory.createWXAPI(this, null);

    }

    /**
     * Fullscreen video state: customView is non-null exactly while a page video is shown in
     * videoFullView, and customViewCallback is the callback that goes with it.
     */
    CustomWebChromeClient chromeClient;
    FrameLayout videoFullView;
    ProgressBar progressBar;
    RelativeLayout rootContainer;
    View customView;
    CustomViewCallback customViewCallback;

    // web发生内容改变
    public class CustomWebChromeClient extends WebChromeClient {

        /**
         * Splits at the first '|' only: "Dance class|Join us" yields title "Dance class" and text
         * "Join us", while "a|b|c" yields "a" and "b|c". A title without '|' is used for both
         * values.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // 标题格式: 分享标题|分享内容
            if (title.contains("|")) {
                shareText = title.substring(title.indexOf("|") + 1);
                shareTitle = title.substring(0, title.indexOf("|"));
            } else {
                shareTitle = title;
                shareText = title;
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Switches the window to fullscreen landscape and hides the page container before the
            // video view is attached.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            rootContainer.setVisibility(View.INVISIBLE);

            // A video is already shown, so the new one is dismissed at once through its own
            // callback and the existing one stays.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The view and its callback are stored so onHideCustomView can remove the view and
            // notify the WebView later.
            videoFullView.addView(view);
            customView = view;
            customViewCallback = callback;
            videoFullView.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);
        }

        @Override
        public void onHideCustomView() {
            // Does nothing when no video is shown. Otherwise it undoes onShowCustomView in
            // reverse: restores the window and portrait orientation, detaches the view, tells the
            // WebView through the stored callback that the view is gone, and shows the page and
            // toolbar again.
            if (customView != null) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                customView.setVisibility(View.GONE);
                videoFullView.removeView(customView);
                customView = null;
                videoFullView.setVisibility(View.GONE);
                customViewCallback.onCustomViewHidden();

                rootContainer.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar hides at 100 and otherwise shows the current value from 0 to 99.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    }

    // web页面发生跳转
    public class CustomWebViewClient extends WebViewClient {
        boolean isLoad;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.d("WebBannerActivity", "onPageFinished => ");
            Logger.d("xxx", "加载url:" + url);

            // The left button closes the whole screen, so it appears only when the WebView has
            // history it could step back through.
            if (view.canGoBack()) {
                titleLeftButton.setVisibility(View.VISIBLE);
            } else {
                titleLeftButton.setVisibility(View.GONE);
            }
            String title = view.getTitle();
            Logger.d("xxx", "title:" + title);
            // Only titles shorter than 11 characters replace the bar text: "Shop" (4) is shown,
            // while a 20-character title keeps the previous text.
            if (title != null && title.length() < 11) {
                titleCenterButton.setText("" + title);
            }
            // Each finished page receives the version and the user id through its JS functions.
            loadVersion();
            loadUserInfo();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.d("WebBannerActivity", "onPageStarted  => ");
            if (view.canGoBack()) {
                titleLeftButton.setVisibility(View.VISIBLE);
            } else {
                titleLeftButton.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("WebBannerActivity", "shouldOverrideUrlLoading => ");
            // True means the URL was handled natively by opening a player; false lets the WebView
            // continue.
            return shouldOverrideUrl(view, url);
        }
    }

    private void initRequestHeaders() {
        requestHeaders = new HashMap<>();
        // Reads the token from the stored user info; version and platform identify the client to
        // the server.
        requestHeaders.put("accessToken", UserPrefs.getInstance().getUserInfo().getAccessToken());
        requestHeaders.put("version", DeviceUtils.getVersionName(this));
        requestHeaders.put("osPlatform", "android");
        Logger.d("WebBannerActivity", "version=>" + DeviceUtils.getVersionName(this));
    }

    /** 获取Version */
    private void loadVersion() {
        // Calls the page function getVersion with the version name as a single-quoted JS string.
        webView.loadUrl("javascript:getVersion('" + DeviceUtils.getVersionName(this) + "')");
    }

    /** 获取user_id */
    private void loadUserInfo() {
        // Logged-in users send their id. Otherwise an empty string is sent, so the page still gets
        // a call it can treat as logged out.
        if (UserPrefs.getInstance().isLoginState()) {
            webView.loadUrl("javascript:getUserInfo(\"" + UserPrefs.getInstance().getUserInfo().getUserId() + "\")");
        } else {
            webView.loadUrl("javascript:getUserInfo(\"\")");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
        // Keeps landscape while fullscreen video has requested it; in every other case it forces
        // portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Logger.d("WebBannerActivity", "isPay=>" + payStarted + "\n" + "isPayMsg=>" + payResultReceived);
        // A payment was launched but no success event came back before the screen resumed, so the
        // pending flag is dropped.
        if (payStarted && !payResultReceived && DeviceUtils.isNetworkConnected()) {
            payStarted = false;
        }
        // The isRegistered check avoids registering twice when onResume follows initListener.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers acts on all WebViews in the process, and resumeTimers in onResume balances
        // it.
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The clients are detached before destroy so late callbacks don't reach this activity;
        // webView is nulled afterwards.
        videoFullView.removeAllViews();
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
        EventBus.getDefault().unregister(this);
    }

    // 点击返回按钮回到上一个页面(如果有),没有的话就关闭页面。
    @Override
    public void onBackPressed() {
        // Order of back handling: leave fullscreen video first, then step back in page history,
        // and finish only at the first page.
        if (inCustomView()) {
            hideCustomView();
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left button finishes at once, ignoring history, while the back icon goes through
            // onBackPressed.
            case R.id.btnTitleLeft:
                finish();
                break;
            case R.id.ivTitleBack:
                onBackPressed();
                break;
            case R.id.ivTitleRight:
                // Page type 1 logs an analytics event before the same share flow runs.
                if (pageType == 1) {
                    MobclickAgent.onEvent(this, TrackingConstants.Codes.wdlpscfx);
                }
                share();
                break;
            default:
                break;
        }
    }

    private void showShareOptions() {
        if (!TextUtils.isEmpty(infoUrl) && !TextUtils.isEmpty(courseResume)) {
        }
    }

    /** 发起登录 */
    private boolean checkLogin() {
        // When logged out, this opens LoginActivity with current_index 5 and returns false at
        // once, so callers stop; it does not wait for the login result.
        boolean isLogin = UserPrefs.getInstance().isLoginState();
        if (!isLogin) {
            Logger.d("checkLogin", "otherUserId:" + UserConfig.getInstance().getCoachUserId());
            startActivity(new Intent(WebBannerActivity.this, LoginActivity.class).putExtra("current_index", 5));
        }
        return isLogin;
    }

    private void recordVideo() {
        // Uses request code 1, which selectVideo shares, so both results arrive in the same branch
        // of onActivityResult.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 800 * 960);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 45000);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 comes from recording or selecting. On RESULT_OK the returned URI is turned
        // into a file path and passed with videoRes to ReleaseVideoActivity.
        if (requestCode == 1) {// 拍摄
            if (resultCode == Activity.RESULT_OK) {
                String path = FileUtils.getFilePathFromUri(WebBannerActivity.this, data.getData());
                startActivity(new Intent(WebBannerActivity.this, ReleaseVideoActivity.class)
                        .putExtra("path", path).putExtra("video_res", videoRes));
            }
        } else if (requestCode == 204) {//扫码
            // Request 204 comes from either scanQRCode overload. The scan text is passed to the
            // page's qRCodeResult function.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String result = data.getStringExtra("scan_result");
                Logger.d("WebBannerActivity", "onActivityResult: result = " + result);
                // 扫码内容作为JS字符串字面量传入，避免注入
                webView.loadUrl("javascript:qRCodeResult(" + JSONObject.quote(result) + ")");
            }
        }

    }

    private void openDraftVideo() {
        // Drafts open with the videoRes last set by the bridge.
        startActivity(new Intent(WebBannerActivity.this, DraftVideoActivity.class).putExtra("video_res", videoRes));
    }

    private void selectVideo() {
        Intent intent = new Intent(WebBannerActivity.this, SelectVideoActivity.class);
        // Camera entry hidden, selection mode 0; the result returns under request 1, just like a
        // recording.
        intent.putExtra("show_camera", false);
        intent.putExtra("select_count_mode", 0);
        intent.putExtra("video_res", videoRes);
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 is posted by uploadVideo. The three items come from a string array resource,
        // and their indexes 0, 1 and 2 map to record, select and drafts.
        if (msg.what == 0) {// 选择视频的方式
            List<String> items = Arrays.asList(getResources().getStringArray(R.array.release_video_banner_arr));
            DialogFactory.getInstance().showBottomList(WebBannerActivity.this, items,
                    new DialogClickListener() {
                        @Override
                        public void onClick(int which) {
                            switch (which) {
                                case 0:// 拍摄小视频
                                    recordVideo();
                                    break;
                                case 1:// 小视频
                                    selectVideo();
                                    break;
                                case 2:// 草稿箱
                                    openDraftVideo();
                                    break;
                            }
                        }
                    });
        }
        // Returning false lets the Handler's own handleMessage run too, which does nothing for a
        // plain Handler.
        return false;
    }

    /**
     * Methods called by page JavaScript run on the WebView's bridge thread rather than the main
     * thread, so UI work must be moved to the main thread through handler or runOnUiThread.
     * getToken has no annotation, so on API 17 and above only setToken is reachable from the page.
     */
    private class JsBridge {

        public String getToken() {
            return token;
        }

        @JavascriptInterface
        public void setToken(String token) {
            this.token = token;
        }

        private String token;

        @JavascriptInterface
        public void upload() {
            // upload and gcwupload behave the same way: videoRes 1 and then the upload flow.
            videoRes = 1;
            uploadVideo();
        }

        @JavascriptInterface
        public void gcwupload() {
            videoRes = 1;
            uploadVideo();
        }

        @JavascriptInterface
        public void pwupload() {
            videoRes = 2;
            uploadVideo();
        }

        /**
         * The argument is ignored; both overloads open the scanner under request 204.
         */
        @JavascriptInterface
        public void scanQRCode(String var) {
            Intent intent = new Intent(WebBannerActivity.this, CaptureActivity.class);
            startActivityForResult(intent, 204);
        }

        @JavascriptInterface
        public void scanQRCode() {
            Intent intent = new Intent(WebBannerActivity.this, CaptureActivity.class);
            startActivityForResult(intent, 204);
        }

        @JavascriptInterface
        public void tgupload(String value) {
            // "3" sets videoRes to 3. A non-numeric value throws NumberFormatException before
            // uploadVideo runs.
            videoRes = Integer.valueOf(value);
            uploadVideo();
        }

        @JavascriptInterface
        public void getShareInfo(String title, String text) {
            // share() uses these values only when both are non-null; a single null keeps the
            // values taken from the page title.
            shareTitleOverride = title;
            shareTextOverride = text;
        }

        private void uploadVideo() {
            // Three outcomes: logged out opens login; logged in without a dance team opens team
            // creation; otherwise message 0 is posted so the source dialog appears on the main
            // thread.
            if (checkLogin()) {
                if (UserPrefs.getInstance().getUserInfo().hasDanceTeam()) {
                    handler.sendEmptyMessage(0);
                } else {
                    startActivity(new Intent(WebBannerActivity.this, CreateDanceTeamActivity.class));
                }
            }
        }

        @JavascriptInterface
        public void showShareDialog() {
            showShareOptions();
        }

        // 页面的JS调用在JavaBridge线程，弹窗和WebView须回到主线程
        @JavascriptInterface
        public void weiXinPay(final String json) {
            // parseAndPay ignores empty or unparsable JSON, so nothing is shown in that case.
            runOnUiThread(() -> parseAndPay(json));
        }

        @JavascriptInterface
        public void againPay() {
            // 返回上一个页面
            runOnUiThread(() -> {
            // Only steps back; on the first page the call does nothing rather than closing the
            // screen.
            if (webView.canGoBack()) {
                webView.goBack();
            }
            });
        }

        @JavascriptInterface
        public void logout() {
            // Without a network only a toast is shown and no request is made.
            if (DeviceUtils.isNetworkConnected()) {
                requestLogout();
            } else {
                ToastUtils.showMessage(WebBannerActivity.this, R.string.network_unavailable);
            }
        }
    }

    /** 分享 */
    private void share() {
        // Needs a loaded URL and title-derived texts. Example: page title "A|B" with
        // getShareInfo("X", null) shares "A" and "B", because the overrides are used only as a
        // pair.
        if (TextUtils.isEmpty(infoUrl)) {
            return;
        }

        if (TextUtils.isEmpty(shareTitle) || TextUtils.isEmpty(shareText)) {
            return;
        }

        if (shareTitleOverride == null || shareTextOverride == null) {
            showShareSdk(infoUrl, shareTitle, shareText);
        } else {
            showShareSdk(infoUrl, shareTitleOverride, shareTextOverride);

        }
    }

    /**
     * Builds a one-key share panel in which the link goes to the title URL, the URL and the site
     * URL fields, and the title doubles as the comment.
     */
    public void showShareSdk(String url, String title, String content) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(title);

        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(url);

        // text是分享文本，所有平台都需要这个字段
        oks.setText(content);

        // The image field is set in order of priority: courseUrl when non-null overrides
        // everything, next picUrl, and finally mobileBaseUrl joined with the group_icon_url
        // resource.
        if (picUrl != null) {
            oks.setImageUrl(picUrl);
        } else {
            oks.setImageUrl(ApiConfig.mobileBaseUrl + getResources().getString(R.string.group_icon_url));
        }
        if (courseUrl != null) {
            oks.setImageUrl(courseUrl);
        }

        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(url);

        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment(title);

        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getString(R.string.app_name));

        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(url);

        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Returns the text between the last "video" (plus its 5 letters) and the last '.'.
     * "x/videoQ1w2.html" gives "Q1w2" and "video." gives "". The result is null for empty input,
     * for a string with no "video" or no '.', or when the last '.' comes before "video".
     */
    public String parseUrl(String data) {
        String result = null;
        if (!TextUtils.isEmpty(data)) {
            int startIndex = data.lastIndexOf("video");
            int endIndex;
            if (startIndex >= 0) {
                endIndex = data.lastIndexOf(".");
                if (endIndex >= 0) {
                    if (endIndex >= startIndex) {
                        result = data.substring(startIndex + 5, endIndex);
                    }

                }
            }
        }
        return result;
    }

    /**
     * Three checks run in order: an encoded local video id, then a detail/ id, then the own-host
     * reload. An exception in either video check is reported and the next check still runs.
     */
    private boolean shouldOverrideUrl(WebView view, String url) {
        String s = parseUrl(url);
        try {
            // The extracted part is URL-decoded and then decrypted by CryptoUtil. Only a non-empty
            // result opens the player and stops the WebView's own load.
            if (!TextUtils.isEmpty(s)) {// 本地视频播放
                String videoId = URLDecoder.decode(s);
                videoId = CryptoUtil.getInstance().decrypt(videoId);
                Logger.d("WebBannerActivity", "shouldOverrideUrlLoading s=>" + s + "\n" + videoId);
                if (!TextUtils.isEmpty(videoId)) {
                    startActivity(new Intent(WebBannerActivity.this, VideoPlayerActivity.class)
                            .putExtra("video_id", videoId));
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }

        try {
            if (!TextUtils.isEmpty(url)) {
                // Index must be above 0, so a URL that starts with "detail/" is skipped.
                // Everything after the marker becomes the id: ".../detail/42" gives "42" and
                // "detail/42?a=1" gives "42?a=1". A trailing "detail/" gives an empty id and falls
                // through.
                int index = url.lastIndexOf("detail/");
                if (index > 0) {
                    String detailId = url.substring(index + 7);
                    Logger.d("WebBannerActivity", "detail_id=>" + detailId);
                    if (!TextUtils.isEmpty(detailId)) {// 在线视频播放
                        startActivity(new Intent(WebBannerActivity.this, VideoPlayerActivity.class)
                                .putExtra("video_id", detailId));
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }

        // Loading through loadUrl is what attaches requestHeaders, which the WebView does not add
        // to navigations it starts itself. URLs on other hosts load without them.
        if (isOwnHost(url)) {
            view.loadUrl(url, requestHeaders);
        }
        return false;
    }

    /**
     * Compares only hosts, ignoring case, with the host of mobileBaseUrl; scheme, port and path
     * don't matter. Empty input, or a URL with no host, returns false, and so does any subdomain
     * that differs.
     */
    private boolean isOwnHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(ApiConfig.mobileBaseUrl).getHost());
    }

    /**
     * True while a fullscreen video view is attached.
     */
    public boolean inCustomView() {
        return (customView != null);
    }

    /**
     * Shares the teardown of onHideCustomView and then sets portrait again.
     */
    public void hideCustomView() {
        chromeClient.onHideCustomView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * JSON from the page becomes CoursePayParams. Parse errors are reported and treated as no
     * params, so nothing is shown for empty or invalid input.
     */
    private void parseAndPay(String parm) {
        Logger.d("WebBannerActivity", "payParams=>" + parm);
        CoursePayParams payParams = null;
        try {
            if (!TextUtils.isEmpty(parm)) {
                payParams = GsonUtil.fromJson(parm, CoursePayParams.class);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        if (payParams == null) {
            return;
        }
        startPay(payParams);
    }

    /**
     * Created in initListener; startPay needs it to exist.
     */
    private RechargePopupWindow payDialog;

    /**
     * Installs a fresh listener on each call and then shows the popup at the bottom of
     * web_banner_rl. Only the WeChat choice triggers the order request.
     */
    private void startPay(final CoursePayParams payParams) {
        payDialog.setPayListener(new WXPayCallback() {

            /**
             * 选择了微信支付方式
             */// 调用后台,获取创建微信支付订单的参数
            @Override
            public void onSelectWXPay() {
                // Compares the installed client's supported API level with a fixed minimum;
                // clients below it get only a toast.
                boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
                if (isPaySupported) {
                    showProgressDialog(getResources().getString(
                            R.string.wait_moment));
                    String userId = UserPrefs.getInstance().getUserInfo().getUserId();
                    // The pay way and the current user id are written into the page-supplied
                    // params before they are sent to the server.
                    payParams.pay_way = 1;//支付方式
                    payParams.user_id = userId;//UserId
                    ServiceFactory.createCityService().createCoursePayment(payParams)
                            .compose(ServiceFactory.getDefaultConfig().applySchedulers())
                            .subscribe(new Observer<PaymentEntity>() {

                                @Override
                                public void onCompleted() {
                                    dismissProgressDialog();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    dismissProgressDialog();
                                    ToastUtils.showMessage(WebBannerActivity.this, R.string.pay_failure2);
                                }

                                @Override
                                public void onNext(PaymentEntity rechargeEntity) {
                                    dismissProgressDialog();
                                    // A successful response with res_data saves the bill id, which
                                    // queryPayResult reads later, together with the app id. It
                                    // then copies the order fields into a PayReq and registers the
                                    // app id before sending. Any missing data ends in the
                                    // pay_error toast, and a non-success response shows the server
                                    // message before handleLoginExpired checks its code.
                                    if (rechargeEntity != null) {

                                        Logger.d("rechargeEntity", "rechargeEntity = " + rechargeEntity);

                                        if (rechargeEntity.isSuccess()) {
                                            if (rechargeEntity.res_data != null) {
                                                PaymentEntity.PaymentData data = rechargeEntity.res_data;
                                            if (data != null) {
                                                    UserPrefs.getInstance().setBillId(data.bill_id);// 缓存订单ID 本地保存
                                                    UserPrefs.getInstance().setWechatAppId(data.appid);
                                                PayReq req = new PayReq();
                                                    req.appId = data.appid;
                                                    req.partnerId = data.partnerid;
                                                    req.prepayId = data.prepayid;
                                                    req.nonceStr = data.noncestr;
                                                    req.timeStamp = data.timestamp;
                                                    req.packageValue = data.package_value;
                                                    req.sign = data.sign;
                                                wxApi.registerApp(data.appid);
                                                wxApi.sendReq(req);
                                                payStarted = true;
                                                Logger.d("WebBannerActivity", "支付请求成功,拉起微信支付 =>\n" + "" +
                                                        "appid:" + data.appid + "\n" +
                                                        "partnerid:" + data.partnerid + "\n" +
                                                        "prepayid:" + data.prepayid + "\n" +
                                                        "noncestr:" + data.noncestr + "\n" +
                                                        "timestamp:" + data.timestamp + "\n" +
                                                        "package_value" + data.package_value + "\n" +
                                                        "sign" + data.sign);
                                                    return;
                                                }
                                            }
                                            ToastUtils.showMessage(WebBannerActivity.this, R.string.pay_error);
                                        } else {
                                            ToastUtils.showMessage(WebBannerActivity.this, rechargeEntity.msg);
                                            handleLoginExpired(rechargeEntity);
                                        }
                                    } else {
                                        ToastUtils.showMessage(
                                                WebBannerActivity.this,
                                                R.string.pay_error);
                                    }
                                }

                            });
                    Logger.d("WebBannerActivity", "发起支付请求了");
                } else {
                    ToastUtils.show(WebBannerActivity.this, getResources()
                            .getString(R.string.check_pay_watch_vertion));
                }
                // Runs right after the request is subscribed, not after its response, and also in
                // the unsupported branch.
                payDialog.dismiss();// 消失
            }

        });

        payDialog.showAtLocation((View) findViewById(R.id.web_banner_rl),
                Gravity.BOTTOM, 0, 0);
    }

    /*
    订阅支持微信支付回调演示
    */
    public void onEventMainThread(EventEntity eventEntity) {
        // EventBus calls this on the main thread for each posted EventEntity. Only the key
        // WX_PAY_RESULT is handled, so the REQUEST_PAY_RESULT events this class posts itself fall
        // through with no effect.
        if (eventEntity.key.equals(String.valueOf("WX_PAY_RESULT"))) {
            if (eventEntity.value.equals("WX_PAY_ONFAILURE")) {
                Logger.d("WebBannerActivity", "EventBus- 收到- wx_pay_failure");
                // 微信支付失败
                ToastUtils.show(this, R.string.pay_failure2);
            } else if (eventEntity.value.equals("WX_PAY_ONSUCCESS")) {
                // Marks that a result arrived, which keeps onResume from clearing payStarted.
                payResultReceived = true;
                if (DeviceUtils.isNetworkConnected()) {
                    queryPayResult();
                } else {
                    ToastUtils.showMessage(this, R.string.network_unavailable);
                }
            } else if (eventEntity.value.equals("WX_PAY_ONCANCEL")) {
                Logger.d("WebBannerActivity", "EventBus- 收到- 返回取消操作");
            }
        }
    }

    /**
     * 查询支付结果
     */
    private void queryPayResult() {
        // Skips the progress dialog when the activity is already finishing; the query still runs.
        if (!isFinishing()) {
            showProgressDialog(getResources().getString(
                    R.string.wait_moment));
        }
        // The bill id is the one saved by startPay's success branch, so this query refers to the
        // latest order placed here.
        String billId = UserPrefs.getInstance().getBillId();

        ServiceFactory.createCityService().queryPayResult(billId)
                .compose(ServiceFactory.getDefaultConfig().applySchedulers())
                .subscribe(new Observer<MapEntity>() {

                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                        ToastUtils
                                .showMessage(WebBannerActivity.this, R.string.query_failure);
                    }

                    @Override
                    public void onNext(MapEntity mapEntity) {
                        Logger.d("WebBannerActivity", "查询支付_mapEntity=>" + mapEntity);
                        dismissProgressDialog();
                        // Result "1" posts the success event and loads jump_url. Any other result
                        // shows a toast but still loads jump_url, and a failed or missing response
                        // posts the failure event and shows the server message or query_failure.
                        if (mapEntity != null && mapEntity.isSuccess()) {
                            String result = mapEntity.res_data.get("result");//支付状态
                            String url = mapEntity.res_data.get("jump_url");//H5界面地址
                            if (!TextUtils.isEmpty(result) && result.equals("1")) {
                                EventBus.getDefault().post(new EventEntity("REQUEST_PAY_RESULT", "REQUEST_PAY_ONSUCCESS"));//刷新状态
                                UserPrefs.getInstance().getBillId();//订单号
                                Logger.d("WebBannerActivity", "query_pay_result:查询已支付成功最终结果，去到H5->成功页面:" + url);
                                webView.loadUrl(url, requestHeaders);
                            } else {
                                ToastUtils.showMessage(WebBannerActivity.this, "未支付成功，请稍后再试~");
                                webView.loadUrl(url, requestHeaders);
                                Logger.d("WebBannerActivity", "query_pay_result:未支付:" + url);
                            }
                        } else {
                            Logger.d("WebBannerActivity", "query_pay_result:查询支付失败");
                            EventBus.getDefault().post(new EventEntity("REQUEST_PAY_RESULT", "REQUEST_PAY_ONFAILURE"));//通知失败
                            ToastUtils.showMessage(WebBannerActivity.this, mapEntity != null ? mapEntity.msg : getString(R.string.query_failure));
                        }
                    }
                });
        // Logged right after subscribing, before the query answers.
        Logger.d("WebBannerActivity", "EventBus- 收到- wx_pay_success-SDK支付成功 / 请求了查询支付结果");

    }

    /**
     * Used by the bridge's logout and by the expired-login dialog. On a success response the
     * application-wide logout runs; failures only show a toast.
     */
    private void requestLogout() {

        ApiManager.getInstance().getPrimaryProvider().logout(new ResultCallback() {
            @Override
            public void onFailure(int errorType, String errorMsg) {
                ToastUtils.showMessage(WebBannerActivity.this, R.string.network_unavailable);
            }

            @Override
            public void onSuccess(int code, String msg, Object data) {
                BaseEntity entity = (BaseEntity) data;
                if (entity.isSuccess()) {
                    MyApplication.getInstance().logout();
                } else {
                    ToastUtils.showMessage(WebBannerActivity.this, entity.msg);
                }
            }
        });
    }

    // 如果服务端token过期了，那么直接重新登录一下
    private void handleLoginExpired(PaymentEntity base) {
        // A missing code ends the check. Code "000003" shows a confirm dialog, and only a which of
        // -1 from it triggers requestLogout.
        if (base.code == null) {
            return;
        }

        if (base.code.equals("000003")) {
            DialogFactory.getInstance().showConfirm(WebBannerActivity.this, "",
                    "用户信息过期，请重新登录", new DialogClickListener() {

                        @Override
                        public void onClick(int which) {
                            if (which == -1) {
                                requestLogout();
                            }
                        }

                    });
        }

    }
}
