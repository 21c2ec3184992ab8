/*
 * Builds and drives the user profile tab of the main screen as a fragment. createView binds the
 * views, initListener sends their clicks into one onClick switch, and onResume refreshes the
 * screen from the UserPrefs cache, a background user-info request, a service phone request and the
 * local watch-history count. Most rows start another activity with an Intent. Others open dialogs,
 * a dimmed share popup that hands off to ShareSDK platforms, or an SMS composer. Red-dot tips
 * follow flags in MyApplication and UserPrefs that clicks clear and onResume reads back.
 */
package com.dralevo.squaredance.circle;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TouchEventListener;
import com.dralevo.squaredance.activity.AppSetActivity;
import com.dralevo.squaredance.activity.BaseInfoActivity;
import com.dralevo.squaredance.activity.ConfirmationActivity;
import com.dralevo.squaredance.activity.DownloadVideoActivity;
import com.dralevo.squaredance.activity.MyShouCangActivity;
import com.dralevo.squaredance.activity.WatchHistoryActivity;
import com.dralevo.squaredance.activity.WebActivity;
import com.dralevo.squaredance.activity.WebBannerActivity;
import com.dralevo.squaredance.activity.temp.MyJinBiActivity;
import com.dralevo.squaredance.activity.temp.NoBindPhoneDialog;
import com.dralevo.squaredance.activity.temp.ZBAttentionPersonActivity;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.UserInfoCallback;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.db.VideoWatchDao;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.UserInfoListEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.listener.LongCallback;
import com.dralevo.squaredance.login_register.new_version_login.InputPhoneNoActivity;
import com.dralevo.squaredance.util.CryptoUtil;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.PackageUtils;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.view.ReboundScrollView;
import com.dralevo.view.TipImageView;
import com.dralevo.view.ToolBarView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * ============================================================
 * Package: com.dralevo.squaredance.circle
 * ClassName: MyInfoFragment
 * Decriptioon: 我的
 * ============================================================
 */

public class MyInfoFragment extends BaseFragment implements View.OnClickListener, TouchEventListener {
    /**
     * Profile header views bound in createView and filled by refreshUserInfo.
     */
    ImageView headImage;
    TextView nickText;
    TextView areaText;
    TextView verifyText;
    TextView verifyText2;
    TextView goldText;
    TextView fansText;
    TextView attentionText;

    /**
     * Clickable rows, each wired to onClick in initListener.
     */
    RelativeLayout goldRow;
    RelativeLayout infoRow;
    RelativeLayout jinbiRow;
    RelativeLayout shareRow;
    RelativeLayout watchHistoryRow;//观看历史
    RelativeLayout coachRow;//升级教练
    RelativeLayout questionRow;//常见问题
    RelativeLayout feedbackRow;//意见反馈
    TextView watchHistoryHint;
    TextView coachText;
    private TextView accountText;
    private TextView orderText;
    /**
     * Red-dot badges set by updateRedPoint, by onResume and by the account and order clicks.
     */
    TipImageView accountTip;
    TipImageView orderTip;
    private TextView collectionText;

    TipImageView goldTip;
    ToolBarView toolBar;
    private ReboundScrollView scrollView;
    /**
     * Snapshot from UserPrefs, taken again in initData and on every refreshUserInfo; the click
     * handlers read UserPrefs directly instead of this field.
     */
    UserPrefs.UserInfoStore userInfo;

    /**
     * Non-working-hours dialog, kept so a later call by a logged-out user can dismiss one that is
     * still on screen.
     */
    private Dialog tipDialog;
    /**
     * Starts as the service_tel_phone string in initData and is replaced by a non-empty
     * phone_numbers value from requestServicePhone; showServiceHoursDialog reads it when it builds
     * its list and again when the call item is picked.
     */
    private String servicePhone;//客服电话
    View contentView;
    /**
     * Filled by refreshUserInfo and sent as extras to ConfirmationActivity from the coach row, so
     * the values come from the last refresh rather than a fresh read.
     */
    private int coachRank;//用户等级
    private int dvRank;//用户DV等级
    private String avatarUrl; //头像地址
    /**
     * A new popup is built on every showSharePopup call; the shared click listener reads this
     * field to dismiss the one currently shown.
     */
    private PopupWindow sharePopup;
    /**
     * Shown by the share popup just before shareToPlatform, which dismisses it before the platform
     * share call.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by shareToPlatform from the encrypted user ID and passed to every platform's share
     * parameters.
     */
    private String shareUrl;
    private TextView tipsText;
    private TextView downloadText;
    /**
     * The hosting activity, taken from callback in createView and used for analytics, dialogs,
     * toasts and some intents.
     */
    private BaseActivity context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEventMainThread keeps receiving
        // events for the fragment's whole lifetime, not just while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected View createView() {
        // Cached first because the listeners and dialogs built later use it as their context.
        context = callback;
        // Inflated without a parent, so no container layout params are applied to the root at this
        // point.
        contentView = inflater.inflate(R.layout.fragment_my_infos, null);
        toolBar = findView(contentView, R.id.toolbar);
        infoRow = findView(contentView, R.id.rl_view);
        shareRow = findView(contentView, R.id.rl_my_share);
        jinbiRow = findView(contentView, R.id.rl_my_jinbi);
        accountText = findView(contentView, R.id.tv_my_account);
        orderText = findView(contentView, R.id.tv_my_order);
        collectionText = findView(contentView, R.id.tv_my_collection);
        watchHistoryRow = findView(contentView, R.id.rl_watch_history);
        coachRow = findView(contentView, R.id.rl_upgrade_coach);
        // The coach label sits inside the coach row, so it is looked up there rather than in
        // contentView.
        coachText = (TextView) coachRow.findViewById(R.id.tv_coach);
        questionRow = findView(contentView, R.id.rl_normal_question);
        feedbackRow = findView(contentView, R.id.rl_advice_feedback);
        areaText = findView(contentView, R.id.tv_area);
        watchHistoryHint = findView(contentView, R.id.tv_watch_history_hint);
        scrollView = findView(contentView, R.id.my_info_rbscrollview);
        headImage = findView(contentView, R.id.riv_new_head);
        nickText = findView(contentView, R.id.tv_new_nick);
        verifyText = findView(contentView, R.id.tv_new_verify);
        verifyText2 = findView(contentView, R.id.tv_new_verify2);
        goldText = findView(contentView, R.id.tv_mygold);
        goldTip = findView(contentView, R.id.iv_mygold_tip);
        accountTip = findView(contentView, R.id.iv_tab);
        orderTip = findView(contentView, R.id.iv_tab2);
        goldRow = findView(contentView, R.id.ll_my_gold);
        attentionText = findView(contentView, R.id.tv_attention_number);
        fansText = findView(contentView, R.id.tv_fans_number);
        tipsText = (TextView) contentView.findViewById(R.id.tv_user_tipes);
        downloadText = findView(contentView, R.id.tv_my_download);

        // Runs last because it configures toolBar, which is bound above.
        initToolBar();
        return contentView;
    }

    private void initToolBar() {
        // Only the right-hand title is set, to the settings string, and tapping it opens
        // AppSetActivity.
        toolBar.setHeaderTitlesSimple(null, null, getResources().getString(R.string.setting));
        toolBar.setOnClickRight(new ToolBarView.OnHeaderItemClickListener() {
            @Override
            public void onHeaderItemClick(View v) {
                openSettings();
            }
        });
    }

    /**
     * The gold dot follows MyApplication's active flag, which the gold row click clears. When the
     * user is logged out, the gold, account and order dots are all hidden, though onResume may
     * turn the account and order dots back on right afterwards.
     */
    private void updateRedPoint() {
        if (MyApplication.getInstance().isActive()) {
            Logger.d("MyInfoFragment", "isShowRedPoint=>" + MyApplication.getInstance().isShowRedPoint);
            goldTip.setShowDot(true);
        } else {
            goldTip.setShowDot(false);
        }
        if (!UserPrefs.getInstance().isLoginState()) {
            goldTip.setShowDot(false);
            accountTip.setShowDot(false);
            orderTip.setShowDot(false);
        }
    }

    @Override
    protected void initData() {
        servicePhone = getString(R.string.service_tel_phone);
        // ShareSDK is initialised here so that shareToPlatform can fetch its platforms later.
        ShareSDK.initSDK(context);

        userInfo = UserPrefs.getInstance().getUserInfo();
        // setupServiceButton uses toolBar, which only createView assigns, so createView must run
        // before initData.
        setupServiceButton();
        refreshMainTab();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Posts a guide check to the host activity through accountText with a 100 ms delay; if
     * accountText has not been bound yet, nothing is posted.
     */
    private void refreshMainTab() {
        if (accountText != null) {
            accountText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This runs 100 ms later on the UI thread through accountText. The cast
                    // assumes the host activity is a MainActivity, checked for attachment when the
                    // runnable fires; if it has detached by then, nothing is done.
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {
                        activity.showGuideIfNeeded();
                    }
                }
            }, 100);
        }
    }

    /**
     * 设置
     */
    private void openSettings() {
        // Logs the analytics event before starting the settings screen.
        MobclickAgent.onEvent(context, TrackingConstants.Codes.wdsz);
        startActivity(new Intent(getActivity(), AppSetActivity.class));
    }

    /**
     * Turns the toolbar's left image into a customer-service button whose tap picks a dialog from
     * the device's local day and hour.
     */
    private void setupServiceButton() {
        ImageView imgLeft = toolBar.getImgLeft();
        imgLeft.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_wode_kefu);
        imgLeft.setImageDrawable(drawable);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                calendar.setTimeInMillis(System.currentTimeMillis());
                int day = calendar.get(Calendar.DAY_OF_WEEK);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so 2..6 is Monday to Friday,
                // and hours 9..17 cover 9:00 up to 17:59. For example, Wednesday 14:30 gives day 4
                // and hour 14 and shows the hours dialog, while Saturday 10:00 gives day 7 and
                // shows the non-working dialog.
                if (day >= 2 && day <= 6 && hour >= 9 && hour <= 17) {
                    showServiceHoursDialog();
                } else {
                    showNonWorkingDialog();
                }
            }
        });
    }

    /**
     * 显示不在工作时间弹出窗口
     */
    private void showNonWorkingDialog() {
        // Logged-in users get a two-button dialog whose second button opens the feedback page.
        // Logged-out users get no new dialog, and an earlier one that is still showing is
        // dismissed and the field cleared.
        if (UserPrefs.getInstance().isLoginState()) {
            tipDialog = DialogFactory.getInstance().showTwoButtonDialog(context, "不在工作时间", getString(R.string.no_working_time),
                    "返回", "意见反馈", new DialogClickListener() {
                        @Override
                        public void onClick(int which) {
                            // Only a which value of -1 acts; any other value does nothing in this
                            // listener.
                            if (which == -1) {//跳转到意见反馈页面
                                openOpinionFeedback();
                            }
                        }
                    });
        } else {
            if (tipDialog != null) {
                if (tipDialog.isShowing()) {
                    tipDialog.dismiss();
                    tipDialog = null;
                }
            }
        }

        // This also runs for a logged-out user whose earlier dialog was no longer showing, because
        // the field then stays set.
        if (tipDialog != null) {
            tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
        }
    }

    /**
     * Builds a two-item bottom list: index 0 is the hours text and index 1 dials servicePhone, so
     * only which == 1 acts.
     */
    private void showServiceHoursDialog() {
        List<String> itemArr = new ArrayList<>();
        itemArr.add("客服工作时间:周一 至 周五 9:00 ~ 18:00");
        itemArr.add("点击拨打:" + servicePhone);
        DialogFactory.getInstance().showBottomList(context, itemArr, new DialogClickListener() {
            @Override
            public void onClick(int which) {
                switch (which) {
                    case 1:
                        // Reads the servicePhone field at tap time, so a number updated after the
                        // list was shown is the one dialed, even though the list text shows the
                        // older one.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + servicePhone));
                        startActivity(intent);
                        return;
                }

            }
        });
    }

    /**
     * Opens mobileBaseUrl plus web/opinion in WebActivity with the feedback title; the feedback
     * row in onClick builds the same intent inline.
     */
    private void openOpinionFeedback() {
        MobclickAgent.onEvent(context, TrackingConstants.Codes.wdyjfk);
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_TITLE, "意见反馈");
        Logger.d("WebActivity", "WebActivity = " + ApiConfig.mobileBaseUrl + "web/opinion");
        intent.setData(Uri.parse(ApiConfig.mobileBaseUrl + "web/opinion"));
        startActivity(intent);
    }


    /**
     * Every clickable view goes to onClick; the fans and attention containers are looked up on
     * contentView because no fields hold them.
     */
    @Override
    protected void initListener() {
        collectionText.setOnClickListener(this);
        downloadText.setOnClickListener(this);
        watchHistoryRow.setOnClickListener(this);
        coachRow.setOnClickListener(this);
        questionRow.setOnClickListener(this);
        feedbackRow.setOnClickListener(this);
        shareRow.setOnClickListener(this);
        tipsText.setOnClickListener(this);
        goldRow.setOnClickListener(this);
        infoRow.setOnClickListener(this);
        jinbiRow.setOnClickListener(this);
        accountText.setOnClickListener(this);
        orderText.setOnClickListener(this);
        contentView.findViewById(R.id.ll_fans_number).setOnClickListener(this);
        contentView.findViewById(R.id.ll_attention_number).setOnClickListener(this);
    }

    /**
     * Each case either fills intent, which is started once at the end, or starts its own activity
     * or dialog and leaves intent null; an unmatched view ID starts nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Read before the switch. The attention and fans cases pass it as user_id, with type 1 for
        // attention and type 2 for fans.
        String userID = UserPrefs.getInstance().getUserInfo().getUserId();
        switch (v.getId()) {
            case R.id.rl_view: {
                MobclickAgent.onEvent(context, TrackingConstants.Codes.wdgrxx);
                intent = new Intent(getActivity(), BaseInfoActivity.class);
            }
            break;
            case R.id.ll_attention_number: {
                MobclickAgent.onEvent(context, TrackingConstants.Codes.wdgz);
                startActivity(new Intent(getActivity(), ZBAttentionPersonActivity.class).putExtra("type", 1).putExtra("user_id", userID));
            }
            break;
            case R.id.ll_fans_number: {
                MobclickAgent.onEvent(context, TrackingConstants.Codes.wdfs);
                startActivity(new Intent(getActivity(), ZBAttentionPersonActivity.class).putExtra("type", 2).putExtra("user_id", userID));
            }
            break;
            case R.id.ll_my_gold: {
                MobclickAgent.onEvent(context, TrackingConstants.Codes.wdjb);
                intent = new Intent(getActivity(), MyJinBiActivity.class);
                // Casts the host to MainActivity without a check, to hide its tips layout and user
                // dot. Clearing MyApplication's active flag keeps updateRedPoint from showing the
                // gold dot again on the next resume.
                MainActivity activity= (MainActivity) getActivity();
                activity.tipsLayout.setVisibility(View.GONE);
                activity.userTip.setShowDot(false);
                MyApplication.getInstance().setActive(false);
                goldTip.setShowDot(false);
                break;
            }
            case R.id.rl_my_jinbi: {
                checkBindPhoneThenGift();
            }
            break;
            case R.id.rl_my_share: {
                MobclickAgent.onEvent(context, TrackingConstants.Codes.wdyqhy);
                showSharePopup();
            }
            break;
            case R.id.rl_watch_history: {
                MobclickAgent.onEvent(context, TrackingConstants.Codes.wdgkjl);
                intent = new Intent(getActivity(), WatchHistoryActivity.class);
            }
            break;
            case R.id.rl_upgrade_coach: {
                MobclickAgent.onEvent(context, TrackingConstants.Codes.wdjlrz);
                // Users without a bound phone get NoBindPhoneDialog in mode 1 instead of the
                // confirmation screen. That screen receives the ranks and avatar cached by the
                // last refreshUserInfo.
                if (TextUtils.isEmpty(UserPrefs.getInstance().getUserInfo().getPhoneNumber())) {
                    new NoBindPhoneDialog(context, getResources().getString(R.string.no_bind_phone2), 1).showDialog();
                } else {
                    intent = new Intent(getActivity(), ConfirmationActivity.class);
                    intent.putExtra("rank", coachRank);
                    intent.putExtra("dv_rank", dvRank);
                    intent.putExtra("avatar_address", avatarUrl);
                    Log.i("coachRankfragment", coachRank + "......." + dvRank);
                }
            }
            break;
            case R.id.rl_normal_question: {
                MobclickAgent.onEvent(context, TrackingConstants.Codes.wdcjwt);
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra(WebActivity.EXTRA_TITLE, "常见问题");
                Logger.d("WebActivity", "WebActivity = " + ApiConfig.mobileBaseUrl + "web/qlist");
                intent.setData(Uri.parse(ApiConfig.mobileBaseUrl + "web/qlist"));
            }
            break;
            case R.id.rl_advice_feedback: {
                MobclickAgent.onEvent(context, TrackingConstants.Codes.wdyjfk);
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra(WebActivity.EXTRA_TITLE, "意见反馈");
                Logger.d("WebActivity", "WebActivity = " + ApiConfig.mobileBaseUrl + "web/opinion");
                intent.setData(Uri.parse(ApiConfig.mobileBaseUrl + "web/opinion"));
            }
            break;
            case R.id.tv_my_account: {
                // Setting the seen flag stops onResume from turning the account dot back on; the
                // order case does the same with its own flag.
                UserPrefs.getInstance().setMyAccount(true);
                accountTip.setShowDot(false);
                String info_url = UserPrefs.getSharedInstance().getUserInfo().getMyAccount();
                intent = new Intent(context, WebBannerActivity.class).putExtra("info_url", info_url).putExtra("key_share", 2);
            }
            break;
            case R.id.tv_my_order: {
                UserPrefs.getInstance().setMyOrder(true);
                orderTip.setShowDot(false);
                String info_url = UserPrefs.getSharedInstance().getUserInfo().getMyEnter();
                intent = new Intent(context, WebBannerActivity.class).putExtra("info_url", info_url).putExtra("key_share", 2);
            }
            break;
            case R.id.tv_my_collection: {//我的收藏
                MobclickAgent.onEvent(context, TrackingConstants.Codes.wdsc);
                intent = new Intent(getActivity(), MyShouCangActivity.class);
            }
            break;
            case R.id.tv_my_download: {//下载中心
                MobclickAgent.onEvent(context, TrackingConstants.Codes.wdxz);
                intent = new Intent(getActivity(), DownloadVideoActivity.class);
            }
            break;
            case R.id.tv_user_tipes: {
                // The bind-phone tip opens InputPhoneNoActivity with type 2.
                intent = new Intent(getActivity(), InputPhoneNoActivity.class);
                intent.putExtra("type", 2);
            }
            break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * The gift page needs a bound phone number; without one, NoBindPhoneDialog opens in mode 3 and
     * the gift page does not.
     */
    private void checkBindPhoneThenGift() {
        if (TextUtils.isEmpty(UserPrefs.getInstance().getUserInfo().getPhoneNumber())) {
            new NoBindPhoneDialog(context, getResources().getString(R.string.no_bind_phone), 3).showDialog();
        } else {
            openGiftPage();
        }
    }

    /**
     * Builds the gift URL as mobileBaseUrl + gift_url + encrypted token + "/" + encrypted user ID,
     * each value encrypted by CryptoUtil and then URL-encoded as UTF-8.
     */
    private void openGiftPage() {
        String url;
        try {
            String cryptoUserID = URLEncoder.encode(CryptoUtil.getInstance().encrypt(UserPrefs.getInstance().getUserInfo().getUserId()), "UTF-8");
            String cryptoToken = URLEncoder.encode(CryptoUtil.getInstance().encrypt(UserPrefs.getInstance().getToken()), "UTF-8");
            // Removes every encoded line feed so each value fits in one path segment; for example,
            // an encoded value "ab%0Acd" becomes "abcd".
            cryptoUserID = cryptoUserID.replaceAll("%0A", "");
            cryptoToken = cryptoToken.replaceAll("%0A", "");
            url = ApiConfig.mobileBaseUrl + getResources().getString(R.string.gift_url) + cryptoToken + "/" + cryptoUserID;
        } catch (Exception e) {
            ErrorReporter.report(e);
            e.printStackTrace();
            url = ApiConfig.mobileBaseUrl + getResources().getString(R.string.gift_url);
        }
        // Sends extra type 1 to WebBannerActivity, where the account and order rows send key_share
        // 2 instead.
        startActivity(new Intent(context, WebBannerActivity.class).putExtra("info_url", url).putExtra("type", 1));
    }

    /**
     * Refreshes in this order: a background user-info request when online with a user ID, an
     * immediate redraw from cached UserPrefs, the red dots, the service phone request, and finally
     * the account and order dots.
     */
    @Override
    public void onResume() {
        super.onResume();
        String userID = UserPrefs.getInstance().getUserInfo().getUserId();
        if (DeviceUtils.isNetworkConnected() && !TextUtils.isEmpty(userID)) {
            // The callback wraps this fragment; a result that reaches onSuccess as method 22
            // redraws the profile from UserPrefs again.
            ApiManager.getInstance().getPrimaryProvider().requestUserInfo(new UserInfoCallback(this));
        }
        // Draws from the cache straight away so the screen is filled before any network reply
        // arrives.
        refreshUserInfo();
        updateRedPoint();
        boolean showTelPopup = UserPrefs.getInstance().isShowTelPopup();

        requestServicePhone();

        boolean isWatchDiamond = UserPrefs.getInstance().isMyDiamond();
        boolean account = UserPrefs.getInstance().isMyAccount();
        // These run after updateRedPoint, so here the account and order dots follow only the
        // stored seen flags, whatever the login state.
        if (!account) {
            accountTip.setShowDot(true);
        }
        boolean order = UserPrefs.getInstance().isMyOrder();
        if (!order) {
            orderTip.setShowDot(true);
        }
    }

    /**
     * Asks the primary provider for the service phone list on each resume. A failure or null data
     * shows the server_error toast, and only code 2041 with a successful MapEntity and a non-empty
     * phone_numbers entry changes servicePhone.
     */
    private void requestServicePhone() {
        ApiManager.getInstance().getPrimaryProvider().requestServicePhoneList(new ResultCallback() {
            @Override
            public void onFailure(int code, String reason) {
                ToastUtils.showShortToast(context, R.string.server_error);
            }

            @Override
            public void onSuccess(int code, String result, Object data) {
                Logger.d("Tel_result=>" + result + "\ndata=>" + data);
                if (data == null) {
                    ToastUtils.showShortToast(context, R.string.server_error);
                } else {
                    switch (code) {
                        case 2041: // service phone list
                            // The cast relies on code 2041 always carrying a MapEntity.
                            MapEntity mapEntity = (MapEntity) data;
                            if (mapEntity.isSuccess()) {
                                String phoneNumbers = mapEntity.res_data.get("phone_numbers");
                                if (!TextUtils.isEmpty(phoneNumbers)) {
                                    servicePhone = phoneNumbers;
                                }
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Rereads the cached user and pushes it into the views. An empty nickname clears the text, and
     * an empty avatar URL falls back to the default head image.
     */
    private void refreshUserInfo() {
        userInfo = UserPrefs.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(userInfo.getNickName())) {
            nickText.setText(userInfo.getNickName());
        } else {
            nickText.setText("");
        }
        avatarUrl = userInfo.getAvatarAddress();
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.loadCircle(this, avatarUrl, headImage);
        } else {
            headImage.setImageResource(R.mipmap.icon_default_head);
        }
        Logger.d("MyInfoFragment", "直播号3:" + userInfo.getDiamond());
        int gold = userInfo.getGoldNum();
        goldText.setText(String.valueOf(gold));
        int attention = userInfo.getAttentCount();
        attentionText.setText(String.valueOf(attention));
        int fans = userInfo.getFansCount();
        fansText.setText(String.valueOf(fans));
        String userType = userInfo.getUserType();
        coachRank = userInfo.getRank();
        dvRank = userInfo.getDvRank();
        Log.i("coachRank", "rank = " + coachRank + ".......dv_rank =" + dvRank);

        // The province always leads. The city is added only when it is non-empty and differs from
        // the province, and the district only when the city is non-empty. For example, province P,
        // city P and district D give "P D ", and province P with an empty city gives "P ". An
        // empty province leaves areaText unchanged.
        if (!TextUtils.isEmpty(userInfo.getProvinceName())) {
            StringBuilder sb = new StringBuilder();
            sb.append(userInfo.getProvinceName()).append(" ");
            if (!TextUtils.isEmpty(userInfo.getCityName())) {
                if (!userInfo.getProvinceName().equals(userInfo.getCityName())) {
                    sb.append(userInfo.getCityName()).append(" ");
                }
                if (!TextUtils.isEmpty(userInfo.getDistrictName())) {
                    sb.append(userInfo.getDistrictName());
                }
            }
            areaText.setText(sb.toString());
        }
        // The bind-phone tip shows only while no phone number is stored.
        if (StringUtil.isEmpty(userInfo.getPhoneNumber())) {
            tipsText.setVisibility(View.VISIBLE);
        } else {
            tipsText.setVisibility(View.GONE);
        }
        loadWatchHistoryCount();
        loadLabels();
    }

    /**
     * Counts rows through VideoWatchDao; a count of 0 clears the hint instead of showing 0.
     */
    private void loadWatchHistoryCount() {
        //观看历史数量
        VideoWatchDao videoWatchDao = new VideoWatchDao();
        videoWatchDao.count(new LongCallback() {
            @Override
            public void onLongValue(long count) {
                if (count > 0) {
                    watchHistoryHint.setText(Long.toString(count));
                } else {
                    watchHistoryHint.setText("");
                }
            }
        });
    }

    /**
     * The stored label is a JSON array that Gson decodes into a LinkedList of LableList. An empty
     * string skips everything and leaves both label views as they were.
     */
    private void loadLabels() {
        String label = UserPrefs.getSharedInstance().getUserInfo().getLabelName();
        if (!TextUtils.isEmpty(label)) {
            Type type = new TypeToken<LinkedList<UserInfoListEntity.LableList>>() {}.getType();
            List<UserInfoListEntity.LableList> list = new Gson().fromJson(label, type);
            // Both views are hidden first, so a shorter list than last time leaves no stale second
            // label.
            verifyText.setVisibility(View.GONE);
            verifyText2.setVisibility(View.GONE);
            if (list != null && list.size() > 0) {
                Logger.d("xxx", "list:" + list.size());
                verifyText.setVisibility(View.VISIBLE);
                verifyText.setText(list.get(0).label_name);
                // A second label shows only when there are exactly two; with three labels, only
                // the first shows.
                if (list.size() == 2) {
                    verifyText2.setVisibility(View.VISIBLE);
                    verifyText2.setText(list.get(1).label_name);
                }
                setVerifiedLabelStyle();
            } else {
                setUnverifiedLabel();
            }
        }
    }

    /**
     * Styles only the first label view; the second keeps its layout styling.
     */
    private void setVerifiedLabelStyle() {
        verifyText.setTextColor(getResources().getColor(R.color.tag_02));
        verifyText.setBackgroundResource(R.drawable.coach_label_text_bg2);
    }

    /**
     * Reuses the first label view as a gray badge with the no_identification text.
     */
    private void setUnverifiedLabel() {
        verifyText.setVisibility(View.VISIBLE);
        verifyText.setTextColor(getResources().getColor(R.color.labels_gray));
        verifyText.setBackgroundResource(R.drawable.labels_bg);
        verifyText.setText(R.string.no_identification);
    }

    /**
     * Builds a fresh bottom popup on each call, dims the activity window to 0.64 alpha while it
     * shows, and restores full alpha on dismiss.
     */
    private void showSharePopup() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dailog_share_inmy, null);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // The SMS text is share_gold_message + mobileBaseUrl + "web/invite/" + the
                    // encrypted, URL-encoded user ID; if that fails, the error is reported and no
                    // SMS screen opens.
                    case R.id.mitv_duanxin:
                        MobclickAgent.onEvent(context, TrackingConstants.Codes.wdyqhy, TrackingConstants.Labels.inviteSms);
                        String message;
                        try {
                            String cryptoUserID = URLEncoder.encode(CryptoUtil.getInstance().encrypt(UserPrefs.getInstance().getUserInfo().getUserId()), "UTF-8");
                            message = getString(R.string.share_gold_message) + ApiConfig.mobileBaseUrl + "web/invite/" + cryptoUserID;
                            sendSmsShare(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter.report(e);
                        }
                        break;
                    case R.id.mitv_weixinquan:
                        MobclickAgent.onEvent(context, TrackingConstants.Codes.wdyqhy, TrackingConstants.Labels.inviteWechatMoments);
                        MobclickAgent.onEvent(getContext(), TrackingConstants.Codes.fxpt, TrackingConstants.Labels.wechatMoments);
                        // The client package must be installed before sharing; otherwise only a
                        // toast shows and no progress dialog is created.
                        if (PackageUtils.isPackageInstalled(getContext(), "com.tencent.mm")) {
                            progressDialog = ProgressDialog.show(getContext(), "提示", "正在打开微信");
                            // Code 4 selects WechatMoments in shareToPlatform; 8, 16 and 32 below
                            // select Wechat, QZone and QQ, matching its javadoc.
                            shareToPlatform(4);
                        } else {
                            ToastUtils.showShortToast(getContext(), "请先安装微信客户端之后再分享");
                        }
                        break;
                    case R.id.mitv_weixin:
                        MobclickAgent.onEvent(context, TrackingConstants.Codes.wdyqhy, TrackingConstants.Labels.inviteWechatFriends);
                        MobclickAgent.onEvent(getContext(), TrackingConstants.Codes.fxpt, TrackingConstants.Labels.wechatFriends);
                        if (PackageUtils.isPackageInstalled(getContext(), "com.tencent.mm")) {
                            progressDialog = ProgressDialog.show(getContext(), "提示", "正在打开微信");
                            shareToPlatform(8);
                        } else {
                            ToastUtils.showShortToast(getContext(), "请先安装微信客户端之后再分享");
                        }
                        break;
                    case R.id.mitv_qzone:
                        MobclickAgent.onEvent(context, TrackingConstants.Codes.wdyqhy, TrackingConstants.Labels.inviteQzone);
                        MobclickAgent.onEvent(getContext(), TrackingConstants.Codes.fxpt, TrackingConstants.Labels.qzone);
                        if (PackageUtils.isPackageInstalled(getContext(), "com.tencent.mobileqq")) {
                            progressDialog = ProgressDialog.show(getContext(), "提示", "正在打开QQ空间");
                            shareToPlatform(16);
                        } else {
                            ToastUtils.showShortToast(getContext(), "请先安装QQ客户端之后再分享");
                        }
                        break;
                    case R.id.mitv_qq:
                        MobclickAgent.onEvent(context, TrackingConstants.Codes.wdyqhy, TrackingConstants.Labels.inviteQqFriends);
                        MobclickAgent.onEvent(getContext(), TrackingConstants.Codes.fxpt, TrackingConstants.Labels.qqFriends);
                        if (PackageUtils.isPackageInstalled(getContext(), "com.tencent.mobileqq")) {
                            progressDialog = ProgressDialog.show(getContext(), "提示", "正在打开QQ");
                            shareToPlatform(32);
                        } else {
                            ToastUtils.showShortToast(getContext(), "请先安装QQ客户端之后再分享");
                        }
                        break;
                    default:
                        break;
                }
                // Every button, cancel included, ends here and closes the popup; cancel falls to
                // default and does nothing else.
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            }
        };
        view.findViewById(R.id.btn_share_cancel).setOnClickListener(onClickListener);
        view.findViewById(R.id.mitv_duanxin).setOnClickListener(onClickListener);
        view.findViewById(R.id.mitv_weixinquan).setOnClickListener(onClickListener);
        view.findViewById(R.id.mitv_weixin).setOnClickListener(onClickListener);
        view.findViewById(R.id.mitv_qzone).setOnClickListener(onClickListener);
        view.findViewById(R.id.mitv_qq).setOnClickListener(onClickListener);

        sharePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        sharePopup.setAnimationStyle(R.style.bottom_anim_style);
        sharePopup.setOutsideTouchable(false);
        sharePopup.setFocusable(true);
        sharePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        sharePopup.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
        // The dim is applied after showAtLocation, and the dismiss listener above undoes it.
        setWindowAlpha(0.64f);
    }

    /**
     * Changes the alpha of the whole activity window through its layout attributes, so the
     * fragment must be attached when this is called.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getActivity().getWindow().setAttributes(layoutParams);
    }

    /**
     * @param platform 4 朋友圈, 8 微信, 16 QQ空间, 32 QQ
     */
    private void shareToPlatform(int platform) {
        // Titles, text and icon come from string resources; the icon URL is mobileBaseUrl plus
        // group_icon_url.
        String groupIcon;
        String shareTitle;
        String wxPyTitle;
        String shareText;

        shareTitle = getString(R.string.share_gold_title);
        shareText = getString(R.string.share_gold_text);
        wxPyTitle = getString(R.string.share_gold_pytext);
        groupIcon = ApiConfig.mobileBaseUrl + getString(R.string.group_icon_url);
        try {
            String cryptoUserID = URLEncoder.encode(CryptoUtil.getInstance().encrypt(UserPrefs.getInstance().getUserInfo().getUserId()), "UTF-8");
            // shareUrl becomes mobileBaseUrl + share_gold_url + the encrypted, URL-encoded user
            // ID; on failure the error is reported and shareUrl is not reassigned.
            shareUrl = ApiConfig.mobileBaseUrl + getString(R.string.share_gold_url) + cryptoUserID;

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        Platform sharePlatform;
        // Each case dismisses progressDialog just before calling share, so the dialog only covers
        // the time spent building the parameters.
        switch (platform) {
            case 4:
                // Moments gets only the short title, image and URL, while Wechat and QQ also get
                // the full title and body text.
                WechatMoments.ShareParams shareParams = new WechatMoments.ShareParams();
                shareParams.setTitle(wxPyTitle);
                shareParams.setImageUrl(groupIcon);
                shareParams.setShareType(Platform.SHARE_WEBPAGE);
                shareParams.setUrl(shareUrl);

                sharePlatform = ShareSDK.getPlatform(WechatMoments.NAME);
                progressDialog.dismiss();
                sharePlatform.share(shareParams);
                break;
            case 8:
                Wechat.ShareParams wxshareParams = new Wechat.ShareParams();
                wxshareParams.setText(shareText);
                wxshareParams.setTitle(shareTitle);
                wxshareParams.setShareType(Platform.SHARE_WEBPAGE);
                wxshareParams.setImageUrl(groupIcon);
                wxshareParams.setUrl(shareUrl);
                sharePlatform = ShareSDK.getPlatform(Wechat.NAME);
                progressDialog.dismiss();
                sharePlatform.share(wxshareParams);
                break;
            case 16:
                final QZone.ShareParams sp = new QZone.ShareParams();
                sp.setText(wxPyTitle);
                sp.setTitleUrl(shareUrl); // 标题的超链接
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setSite(getContext().getString(R.string.app_name));
                sp.setSiteUrl(shareUrl);
                sp.setImageUrl(groupIcon);
                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                // Only QZone gets a listener here, so only QZone shares show toasts for success,
                // error or cancel.
                qzone.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        ToastUtils.showShortToast(getContext(), "分享成功");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        ToastUtils.showShortToast(getContext(), "分享失败");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        ToastUtils.showShortToast(getContext(), "分享已取消");
                    }
                });

                progressDialog.dismiss();
                qzone.share(sp);
                break;
            case 32:
                QQ.ShareParams qqparams = new QQ.ShareParams();
                qqparams.setText(shareText);
                qqparams.setTitle(shareTitle);
                qqparams.setImageUrl(groupIcon);
                qqparams.setTitleUrl(shareUrl);// 标题的超链接
                qqparams.setShareType(Platform.SHARE_WEBPAGE);
                qqparams.setSite(getContext().getString(R.string.app_name));
                qqparams.setSiteUrl(shareUrl);
                sharePlatform = ShareSDK.getPlatform(QQ.NAME);
                progressDialog.dismiss();
                sharePlatform.share(qqparams);
                break;
        }
    }

    /**
     * 启动短信程序分享。
     *
     * @param shareMessage 短信内容
     */
    private void sendSmsShare(String shareMessage) {
        // smsto: with no number opens the messaging app without a recipient, and sms_body prefills
        // the message text.
        Uri uri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", shareMessage);
        startActivity(intent);
    }

    @Override
    public void onSuccess(int method, String result, Object data) {
        super.onSuccess(method, result, data);
        switch (method) {
            case 22: // user info
                refreshUserInfo();
                break;
            case 27:
                Logger.d(result);
                break;
        }
    }

    @Override
    public boolean dispatchTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Logger.d("onCreateView:" + this);
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setTouchListener(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        Logger.d("onDestroyView:" + this);
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setTouchListener(null);
        }
        super.onDestroyView();
    }

    /**
     * Found by EventBus through the onEventMainThread name and run on the main thread. Only the
     * REQUEST_PAY_RESULT key is checked, and it only logs, with a second log when the value is
     * REQUEST_PAY_ONSUCCESS.
     */
    public void onEventMainThread(EventEntity event) {
        if (event.key.equals(String.valueOf("REQUEST_PAY_RESULT"))) {
            Logger.d("----------------收到支付结果消息");
            if (event.value.equals("REQUEST_PAY_ONSUCCESS")) {
                Logger.d("----------------收到支付成功消息");
            }
        }
    }
}
