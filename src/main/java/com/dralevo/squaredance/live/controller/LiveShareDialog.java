/*
 * Shows a share chooser dialog for a live room and shares the room to ShareSDK platforms or over
 * EventBus. Calls must come in order: setShareInfo initialises ShareSDK and stores lordName, the
 * room type and the cover url. showShareChooser then inflates the layout, wires one click listener
 * to every button and places the dialog at the bottom or the right by orientation. A click logs an
 * analytics event, checks that the target app is installed, opens a progress dialog and calls
 * shareToPlatform, which builds title, text and link from the room type and hands them to the
 * platform. A completed share is reported to the server through the attached callback.
 */
package com.dralevo.squaredance.live.controller;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.CryptoUtil;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.PackageUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.squaredance.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 直播分享
 */
public class LiveShareDialog extends Dialog {

    private String coverUrl;
    private String shareUrl;
    private ProgressDialog progressDialog;
    private Activity activity;
    private View shareView;
    private View containerView;

    private String lordName;
    private int liveRoomType;

    public LiveShareDialog(Context context) {
        this(context, R.style.customProgressDialog);
    }

    public LiveShareDialog(Context context, int theme) {
        super(context, theme);
        // The context must be an Activity or this cast throws ClassCastException; getStringRes
        // uses this activity until setShareInfo replaces it.
        activity = (Activity) context;
    }

    /**
     * 设置分享参数
     *
     * @param activity      当前直播的Activity
     * @param shareView     分享用的view
     * @param lordName      主播昵称
     * @param liveRoomType  直播类型
     * @param live_cover    封面图片
     */
    public void setShareInfo(Activity activity, View shareView, String lordName, int liveRoomType, String live_cover) {
        // ShareSDK is initialised here, so setShareInfo must run before any share click:
        // shareToPlatform calls ShareSDK.getPlatform and reads the fields set below.
        ShareSDK.initSDK(activity);

        this.activity = activity;
        this.shareView = shareView;
        this.lordName = lordName;
        this.liveRoomType = liveRoomType;
        // The cover is requested at width 640 through ImageUrlUtils.appendImageWidth and reused as
        // the image for every platform share.
        this.coverUrl = ImageUrlUtils.appendImageWidth(live_cover, 640);
        Logger.d("LiveShareController", "lord_name = " + lordName + "   live_room_type = " + liveRoomType + "   live_cover" + live_cover);
    }

    private String getStringRes(final int res_id) {
        return activity.getString(res_id);
    }

    /**
     * 显示分享面板
     */
    public void showShareChooser(final String roomId, final String lordNo, final int orientation) {
        Logger.d("LiveShareController", "room_id = " + roomId + "   lord_no = " + lordNo + "   orientation" + orientation);

        // A fresh layout is inflated on each call, replacing the content view, the listeners and
        // containerView. showAtBottom and showAtRight read containerView, so this call must run
        // before either of them.
        final View root = LayoutInflater.from(getContext()).inflate(R.layout.dailog_live_share_choose, null);
        this.setContentView(root);
        containerView = root.findViewById(R.id.ll_container);

        // One listener serves all six buttons. The cancel button matches no case and only reaches
        // the dismiss at the end.
        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.mitv_wuyouquan:
                        //点击分享到无忧圈
                        MobclickAgent.onEvent(getContext(), TrackingConstants.Codes.zbfx, TrackingConstants.Labels.danceCircle);
                        shareToPlatform(64, roomId, lordNo);
                        break;
                    case R.id.mitv_pengyouquan:
                        //点击分享到朋友圈
                        MobclickAgent.onEvent(getContext(), TrackingConstants.Codes.zbfx, TrackingConstants.Labels.wechatMoments);
                        // For the WeChat and QQ targets, a missing client app only shows a toast;
                        // no progress dialog is opened and shareToPlatform is not called.
                        if (!PackageUtils.isPackageInstalled(getContext(), "com.tencent.mm")) {
                            ToastUtils.showShortToast(getContext(), "请先安装微信客户端之后再分享");
                        } else {
                            // The progress dialog opened here is dismissed inside shareToPlatform
                            // just before platform.share. The wuyouquan button opens none, and its
                            // channel 64 branch dismisses none.
                            progressDialog = ProgressDialog.show(getContext(), "提示", "正在打开微信");
                            shareToPlatform(4, roomId, lordNo);
                        }
                        break;
                    case R.id.mitv_weixin:
                        //点击分享到微信
                        MobclickAgent.onEvent(getContext(), TrackingConstants.Codes.zbfx, TrackingConstants.Labels.wechatFriends);
                        if (!PackageUtils.isPackageInstalled(getContext(), "com.tencent.mm")) {
                            ToastUtils.showShortToast(getContext(), "请先安装微信客户端之后再分享");
                        } else {
                            progressDialog = ProgressDialog.show(getContext(), "提示", "正在打开微信");
                            shareToPlatform(8, roomId, lordNo);
                        }
                        break;
                    case R.id.mitv_qq:
                        //点击QQ好友
                        MobclickAgent.onEvent(getContext(), TrackingConstants.Codes.zbfx, TrackingConstants.Labels.qqFriends);
                        if (!PackageUtils.isPackageInstalled(getContext(), "com.tencent.mobileqq")) {
                            ToastUtils.showShortToast(getContext(), "请先安装QQ客户端之后再分享");
                        } else {
                            progressDialog = ProgressDialog.show(getContext(), "提示", "正在打开QQ");
                            shareToPlatform(32, roomId, lordNo);
                        }
                        break;
                    case R.id.mitv_qzone:
                        //点击分享到QQ空间
                        MobclickAgent.onEvent(getContext(), TrackingConstants.Codes.zbfx, TrackingConstants.Labels.qzone);
                        if (!PackageUtils.isPackageInstalled(getContext(), "com.tencent.mobileqq")) {
                            ToastUtils.showShortToast(getContext(), "请先安装QQ客户端之后再分享");
                        } else {
                            progressDialog = ProgressDialog.show(getContext(), "提示", "正在打开QQ空间");
                            shareToPlatform(16, roomId, lordNo);
                        }
                        break;
                }
                // Runs after every click, cancel and missing-app cases included. shareToPlatform
                // is called synchronously, so it has already returned by this point.
                dismiss();
            }
        };
        root.findViewById(R.id.btn_share_cancel).setOnClickListener(l);
        root.findViewById(R.id.mitv_wuyouquan).setOnClickListener(l);
        root.findViewById(R.id.mitv_pengyouquan).setOnClickListener(l);
        root.findViewById(R.id.mitv_weixin).setOnClickListener(l);
        root.findViewById(R.id.mitv_qzone).setOnClickListener(l);
        root.findViewById(R.id.mitv_qq).setOnClickListener(l);

        // Only SCREEN_ORIENTATION_PORTRAIT gives the bottom sheet; every other value, landscape
        // and sensor-based ones included, places the dialog on the right.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            showAtBottom();
        } else {
            showAtRight();
        }
    }

    /**
     * Lays the dialog out as a full-width, content-height sheet pinned to the bottom, fullscreen
     * and without dimming the screen behind it, and stretches the container to match.
     */
    public void showAtBottom() {
        final Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.getAttributes().gravity = Gravity.BOTTOM;// 设置dialog 在布局中的位置
        window.setWindowAnimations(R.style.bottom_anim_style);
        window.setDimAmount(0);

        final ViewGroup.LayoutParams params = containerView.getLayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        containerView.setLayoutParams(params);
    }

    /**
     * Lays the dialog out as a full-height panel on the right, fullscreen and undimmed, with the
     * container width fixed at the d_320dp dimension in pixels.
     */
    public void showAtRight() {
        final Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.getAttributes().gravity = Gravity.RIGHT;// 设置dialog 在布局中的位置
        window.setWindowAnimations(R.style.right_anim_style);
        window.setDimAmount(0);

        final ViewGroup.LayoutParams params = containerView.getLayoutParams();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = this.getContext().getResources().getDimensionPixelOffset(R.dimen.d_320dp);
        containerView.setLayoutParams(params);
    }

    /**
     * 分享到平台
     *
     * @param channel 分享渠道
     */
    private void shareToPlatform(final int channel, final String roomId, final String lordNo) {
        String title;
        String text;
        String text_wechat_circle;
        // Room types 1 and 4 use the lord strings, formatted with lordNo only; every other type
        // uses the user strings with lordNo and lordName. The link choice below splits
        // differently, since types 3 and 4 use share_back_url. So type 4 gets lord text with the
        // back link, type 3 user text with the back link, type 1 lord text with the live link, and
        // type 2 user text with the live link.
        if (liveRoomType != 1 && liveRoomType != 4) {
            title = getStringRes(R.string.share_live_user_title);
            text = String.format(getStringRes(R.string.share_live_user_text), lordNo, lordName);
            text_wechat_circle = String.format(getStringRes(R.string.share_live_user_circle_text), lordNo, lordName);
        } else {
            title = getStringRes(R.string.share_live_lord_title);
            text = String.format(getStringRes(R.string.share_live_lord_text), lordNo);
            text_wechat_circle = String.format(getStringRes(R.string.share_live_lord_circle_text), lordNo);
        }

        try {
            if (liveRoomType == 4 || liveRoomType == 3) {
                // The room id is encrypted with CryptoUtil and then percent-encoded as UTF-8, so
                // its characters can be appended to the URL as they are.
                shareUrl = ApiConfig.mobileBaseUrl + getStringRes(R.string.share_back_url) + URLEncoder.encode(CryptoUtil.getInstance().encrypt(roomId), "UTF-8");
            } else {
                shareUrl = ApiConfig.mobileBaseUrl + getStringRes(R.string.share_live_url) + URLEncoder.encode(CryptoUtil.getInstance().encrypt(roomId), "UTF-8");
            }
        } catch (Exception e) {
            // If encryption or encoding fails, the error is reported and shareUrl keeps the value
            // from an earlier call, or null on the first call.
            e.printStackTrace();
            ErrorReporter.report(e);
        }

        // Channel codes map as follows: 4 WechatMoments, 8 Wechat, 16 QZone, 32 QQ, and 64 an
        // EventBus post; any other code shares nothing.
        switch (channel) {
            case 4: {
                WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                // Moments is given only a title, so the circle text goes there in place of a title
                // plus text.
                sp.setTitle(text_wechat_circle);
                sp.setImageUrl(coverUrl);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setUrl(shareUrl);

                Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
                setShareCallback(platform, roomId);
                // The progress dialog is closed here, once the platform and its callback are ready
                // and before share is called.
                progressDialog.dismiss();
                platform.share(sp);
            }
            break;
            case 8: {
                Wechat.ShareParams sp = new Wechat.ShareParams();
                sp.setText(text);
                sp.setTitle(title);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setImageUrl(coverUrl);
                sp.setUrl(shareUrl);

                Platform platform = ShareSDK.getPlatform(Wechat.NAME);
                setShareCallback(platform, roomId);
                progressDialog.dismiss();
                platform.share(sp);
            }
            break;
            case 16: {
                QZone.ShareParams sp = new QZone.ShareParams();
                // QZone gets the circle text as its text, uses shareUrl as both the title link and
                // the site link, and takes the app name as the site.
                sp.setText(text_wechat_circle);
                sp.setTitleUrl(shareUrl);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setSite(getContext().getString(R.string.app_name));
                sp.setSiteUrl(shareUrl);
                sp.setImageUrl(coverUrl);
                Platform platform = ShareSDK.getPlatform(QZone.NAME);
                setShareCallback(platform, roomId);
                progressDialog.dismiss();
                platform.share(sp);
            }
            break;
            case 32: {
                QQ.ShareParams sp = new QQ.ShareParams();
                sp.setText(text);
                sp.setTitle(title);
                sp.setImageUrl(coverUrl);
                sp.setTitleUrl(shareUrl);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setSite(getContext().getString(R.string.app_name));
                sp.setSiteUrl(shareUrl);

                Platform platform = ShareSDK.getPlatform(QQ.NAME);
                setShareCallback(platform, roomId);
                progressDialog.dismiss();
                platform.share(sp);
            }
            break;
            case 64: {
                // Channel 64 bypasses ShareSDK: it posts the plain string share_live_wuyouquan on
                // EventBus for a subscriber to handle. No share callback is attached and no
                // shareLive report is sent from here.
                EventBus.getDefault().post("share_live_wuyouquan");
            }
            break;
        }
    }

    //接受ShareSdK的回调
    private void setShareCallback(Platform platform, final String roomId) {
        // Setting the listener replaces any earlier one on the platform, so each share reports
        // against the roomId given here.
        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Logger.d("LiveShareController", "onError = " + throwable.getMessage());
                ToastUtils.showShortToast(getContext(), "分享失败");
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                ToastUtils.showShortToast(getContext(), "分享成功");
                // A completed share is reported to the server with the room id. Both result
                // handlers are empty, so the report's outcome never reaches the user.
                ApiManager.getInstance().getKApi().shareLive(new ResultCallback() {

                            @Override
                            public void onSuccess(int code, String message, Object obj) {
                            }

                            @Override
                            public void onFailure(int code, String message) {
                            }
                        }
                        , roomId
                );
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.showShortToast(getContext(), "分享已取消");
            }
        });
    }

}
