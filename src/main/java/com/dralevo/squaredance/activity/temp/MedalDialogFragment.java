/*
 * Shows a medal award screen and lets the user share it. After the view is built, initData reads
 * the medal id and name from the arguments and requests the medal details; on success the medal
 * fields are filled and the medal image is loaded. When the image finishes loading, a scale
 * animation plays, and when it ends the glow and four star images appear and animate. Taps on the
 * three share layouts open a video share activity, share to WeChat moments, or open a bottom popup
 * of channels that ends in share or sendSms. The host MyMedalActivity holds this fragment through
 * setCallback from onCreateView until onDestroyView.
 */
package com.dralevo.squaredance.activity.temp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.KeyEventListener;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.circle.BaseFragment;
import com.dralevo.squaredance.entity.MyMedalDialogEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.CryptoUtil;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.PackageUtils;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Acts as the click listener for its own views and as a KeyEventListener through onKey. The view
 * fields below are assigned in createView, and the medal data fields are assigned in the request's
 * onSuccess.
 */
public class MedalDialogFragment extends BaseFragment implements
        View.OnClickListener, KeyEventListener {
    /**
     * Background view, also the anchor passed to showAtLocation when the share popup opens.
     */
    private View bgView;
    private ImageView closeButton;
    private TextView rankingText;
    private TextView userCountLabel;
    private TextView userCountText;
    private LinearLayout danceShareLayout;
    private LinearLayout wechatCircleShareLayout;
    private LinearLayout otherShareLayout;
    /**
     * The glow and the four star images are made visible by showStars only after the medal scale
     * animation ends.
     */
    private ImageView glowImage;
    private ImageView starLeft;
    private ImageView starRight;
    private ImageView medalImage;
    private ImageView starRightSecond;
    private ImageView starLeftSecond;
    /**
     * Replaced by a new PopupWindow on each showSharePopup call.
     */
    private PopupWindow sharePopup;
    /**
     * Assigned just before every call to share, and share dismisses it in each of its branches.
     */
    private ProgressDialog progressDialog;

    /**
     * Set from the server response in onSuccess; the id read from the arguments in initData is
     * held in a separate local with the same name.
     */
    private String medalId;
    private String medalName;
    /**
     * Stored from the response, but the owner label uses medalName from the arguments.
     */
    private String serverMedalName;
    /**
     * pictureAddress, webUrl, medalTitle and medalDescribe are read later by openMedalVideo and
     * share, so they are null until a successful response arrives.
     */
    private String pictureAddress;
    private String webUrl;
    private String medalTitle;
    private String medalDescribe;
    /**
     * Rebuilt at the start of every share call from the encrypted user id.
     */
    private String shareUrl;


    @Override
    protected View createView() {
        // The layout is inflated with no parent, and every view field below is looked up from this
        // root before any other method touches it.
        View rootView = inflater.inflate(R.layout.medal_dialog_fg, null);
        bgView = rootView.findViewById(R.id.view_bg);

        //获取奖章弹窗的ID
        closeButton = (ImageView) rootView.findViewById(R.id.iv_finish);
        rankingText = (TextView) rootView.findViewById(R.id.tv_ranking);
        userCountLabel = (TextView) rootView.findViewById(R.id.tv_user_count_text);
        userCountText = (TextView) rootView.findViewById(R.id.tv_user_count);
        danceShareLayout = (LinearLayout) rootView.findViewById(R.id.ll_dance_share);
        wechatCircleShareLayout = (LinearLayout) rootView.findViewById(R.id.ll_winxin_circle_share);
        otherShareLayout = (LinearLayout) rootView.findViewById(R.id.ll_other_share);
        glowImage = (ImageView) rootView.findViewById(R.id.bg_guang);
        starLeft = (ImageView) rootView.findViewById(R.id.iv_xing_left);
        starLeftSecond = (ImageView) rootView.findViewById(R.id.iv_xing_left1);
        starRight = (ImageView) rootView.findViewById(R.id.iv_xing_right);
        starRightSecond = (ImageView) rootView.findViewById(R.id.iv_xing_right1);
        medalImage = (ImageView) rootView.findViewById(R.id.iv_medal);

        return rootView;
    }

    @Override
    protected void initData() {
        // The fragment must be created with an arguments Bundle; a null getArguments() would throw
        // here.
        String medalId = getArguments().getString("medal_id");
        Logger.d("MedalDialogFragment", "medal_id 3=>" + medalId);

        medalName = getArguments().getString("medal_name");
        Logger.d("MedalDialogFragment", "medal_name 3=>" + medalName);

        // Casting callback to MyMedalActivity assumes that activity hosts the fragment; onClick
        // makes the same cast.
        Logger.d("MedalDialogFragment", "medal_id 4=>" + ((MyMedalActivity) callback).getLastMedalId());

        //获取奖章弹窗的数据
        loadMedalDialog(medalId);
    }

    /**
     * Posts the request with medalId as its argument and fills the fields and views from the reply
     * on the callback.
     */
    private void loadMedalDialog(String medalId) {
        //获取奖章弹窗的httpUtil
        ApiManager.getInstance().getSecondaryProvider().getMedalDialog(new ResultCallback() {
            @Override
            public void onFailure(int apiCode, String errMsg) {
                // On failure only a toast is shown, and every medal field stays unset.
                ToastUtils.showShortToast(callback, "服务器异常");
            }

            @Override
            public void onSuccess(int apiCode, String result, Object resultObj) {
                Logger.d("MedalDialogFragment", "勋章弹窗_resutl=>" + result + "\ndata=>" + resultObj);
                // Only apiCode 2040 is handled; any other code matches no case and is ignored.
                switch (apiCode) {
                    case 2040:
                        MyMedalDialogEntity myMedalDialogEntity = (MyMedalDialogEntity) resultObj;
                        // If isSuccess is false, the server's msg text is shown as a toast
                        // instead.
                        if (myMedalDialogEntity.isSuccess()) {
                            MyMedalDialogEntity.MyMedalDialog myMedalDialog = myMedalDialogEntity.res_data;
                            // A null res_data shows nothing and no toast.
                            if (myMedalDialog != null) {
                                //添加数据
                                MedalDialogFragment.this.medalId = myMedalDialog.medal_id;
                                serverMedalName = myMedalDialog.medal_name;
                                pictureAddress = myMedalDialog.picture_address;
                                webUrl = myMedalDialog.web_url;
                                String ranking = myMedalDialog.ranking;
                                String userCount = myMedalDialog.user_count;
                                String picturePath = myMedalDialog.picture_address;
                                medalTitle = myMedalDialog.medal_title;
                                medalDescribe = myMedalDialog.medal_describe;
                                Logger.d("MedalDialogFragment", "medal_title=>" + medalTitle + "\nmedal_describe=>" + medalDescribe + "medal pic=>" + picturePath);
                                //获取动画加载奖章图片
                                ImageLoader.loadWithCallback(this, picturePath, medalImage, new ImageLoader.LoadCallback() {
                                    @Override
                                    public void onFinished() {
                                        startMedalAnimation();
                                    }
                                });

                                // Both views are made visible first; the checks below then hide
                                // each one whose value is empty.
                                rankingText.setVisibility(View.VISIBLE);
                                userCountText.setVisibility(View.VISIBLE);

                                //根据需要显示或者隐藏的排名
                                if (!TextUtils.isEmpty(ranking)) {
                                    rankingText.setVisibility(View.VISIBLE);
                                    rankingText.setText("第" + ranking + "位");
                                } else {
                                    rankingText.setVisibility(View.GONE);
                                }

                                //根据需要显示或者隐藏获得者
                                if (!TextUtils.isEmpty(medalName)) {
                                    userCountLabel.setVisibility(View.VISIBLE);
                                    userCountLabel.setText(medalName + "获得者");
                                } else {
                                    userCountLabel.setVisibility(View.GONE);
                                }

                                //根据情况设置隐藏或显示
                                if (!TextUtils.isEmpty(userCount)) {
                                    userCountText.setVisibility(View.VISIBLE);
                                    userCountText.setText("已有 " + userCount + " 人获得");
                                } else {
                                    userCountText.setVisibility(View.GONE);
                                }

                            }
                        } else {
                            ToastUtils.showShortToast(callback, myMedalDialogEntity.msg);
                        }
                        break;
                }
            }
        }, medalId);

    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume does not restart the animations, so after a pause the glow and stars stay
        // visible but still.
        stopAnimations();
    }

    /**
     * Clears the animation on all six animated views. It is called from onPause, onDestroyView and
     * the close button.
     */
    private void stopAnimations() {
        glowImage.clearAnimation();
        medalImage.clearAnimation();
        starLeft.clearAnimation();
        starLeftSecond.clearAnimation();
        starRight.clearAnimation();
        starRightSecond.clearAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 图片显示动画
     */
    private void startMedalAnimation() {
        //奖章的缩放动画
        Animation animation = AnimationUtils.loadAnimation(callback, R.anim.scale_medal);
        //加载速度
        animation.setInterpolator(new LinearInterpolator());
        medalImage.startAnimation(animation);
        // The end of this scale animation is the only trigger for the glow and star stage.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // showStars runs before the animations start, so the views first appear already
                // animating.
                showStars();
                //尾端出现一些必备的小图片
                startStarAnimations();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 创建动画
     */
    private void startStarAnimations() {
        //中间光芒动画
        Animation midGlowAnim = AnimationUtils.loadAnimation(callback, R.anim.scale_out);
        //无限执行动画,Animation.INFINITE和-1是一样的效果
        midGlowAnim.setRepeatCount(-1);
        //加载速度
        midGlowAnim.setInterpolator(new LinearInterpolator());
        glowImage.startAnimation(midGlowAnim);

        //星星的旋转动画
        Animation leftAnim = AnimationUtils.loadAnimation(callback, R.anim.rotate_out);
        //无限执行动画
        leftAnim.setRepeatCount(-1);
        //加载速度
        leftAnim.setInterpolator(new LinearInterpolator());
        // loadAnimation returns a new Animation on each call, so every view has its own instance
        // and can be cleared on its own.
        starLeft.startAnimation(leftAnim);

        // Unlike the glow and starLeft, this star and the two right stars get no repeat count
        // here, so they repeat only as much as the rotate_out resource itself sets.
        Animation leftAnimSecond = AnimationUtils.loadAnimation(callback, R.anim.rotate_out);
        leftAnimSecond.setInterpolator(new LinearInterpolator());
        starLeftSecond.startAnimation(leftAnimSecond);

        Animation rightAnim = AnimationUtils.loadAnimation(callback, R.anim.rotate_out);
        //加载速度
        rightAnim.setInterpolator(new LinearInterpolator());
        starRight.startAnimation(rightAnim);

        Animation rightAnimSecond = AnimationUtils.loadAnimation(callback, R.anim.rotate_out);
        //加载速度
        rightAnimSecond.setInterpolator(new LinearInterpolator());
        starRightSecond.startAnimation(rightAnimSecond);
    }

    /**
     * 奖章放大结束后显示光芒和星星图标
     */
    private void showStars() {
        // Only visibility changes here; starting the animations is left to startStarAnimations.
        glowImage.setVisibility(View.VISIBLE);
        starLeft.setVisibility(View.VISIBLE);
        starLeftSecond.setVisibility(View.VISIBLE);
        starRight.setVisibility(View.VISIBLE);
        starRightSecond.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        // bgView is registered as well, but its id has no case in onClick, so taps on it do
        // nothing.
        bgView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        danceShareLayout.setOnClickListener(this);
        wechatCircleShareLayout.setOnClickListener(this);
        otherShareLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                // Goes back through the host first, then stops the animations.
                callback.onBackPressed();
                stopAnimations();
                break;
            //悬浮控件点击事件--舞队分享
            case R.id.ll_dance_share:
                // Each share layout, after its action, notifies the host's medalAdapter through
                // onShareSelected.
                openMedalVideo();
                ((MyMedalActivity) callback).medalAdapter.onShareSelected();
                break;
            //悬浮控件点击事件--朋友圈分享
            case R.id.ll_winxin_circle_share:
                shareToWechatMoments();
                ((MyMedalActivity) callback).medalAdapter.onShareSelected();
                break;
            //悬浮控件点击事件--其他分享
            case R.id.ll_other_share:
                // For the other-share layout, the analytics event is logged before the channel
                // popup opens.
                MobclickAgent.onEvent(callback, TrackingConstants.Codes.wdxzfx);
                ((MyMedalActivity) callback).medalAdapter.onShareSelected();
                showSharePopup();
                break;
        }
    }


    /**
     * 悬浮控件点击事件--舞队分享
     */
    private void openMedalVideo() {
        // Every extra comes from the fields filled by the medal response, alongside the fixed
        // values 5 for TYPE_MEDAL and 3 for type.
        String title_desc = medalDescribe;
        Intent intent = new Intent(getActivity(),
                ShareZhiBoVideoActivity.class).putExtra(
                "TYPE_MEDAL", 5);
        intent.putExtra("medalId", medalId);
        intent.putExtra("picture_address", pictureAddress);
        Logger.d("MedalDialogFragment", "cover_pic 1=>" + pictureAddress + "web_url=> " + webUrl);
        intent.putExtra("title_desc", title_desc);
        intent.putExtra("web_url", webUrl);
        intent.putExtra("type", 3);
        getActivity().startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers with the host before super builds the view, so the host holds this fragment
        // for the whole life of the view.
        FragmentActivity activity = getActivity();
        //在onCreatView方法中对监听事件进行初始化
        if (activity instanceof MyMedalActivity) {
            ((MyMedalActivity) activity).setCallback(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Stops the animations and clears the host's reference before the view is torn down,
        // pairing with the setCallback in onCreateView.
        stopAnimations();

        FragmentActivity activity = getActivity();
        if (activity instanceof MyMedalActivity) {
            ((MyMedalActivity) activity).setCallback(null);
        }
        super.onDestroyView();
    }

    /**
     * Returns true for every key code and event.
     */
    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        //禁用返回键
        return true;
    }

    /**
     * 显示分享渠道dialog
     */
    private void showSharePopup() {
        // A fresh popup layout and PopupWindow are built on each call.
        View popupView = LayoutInflater.from(getContext()).inflate(
                R.layout.dailog_share_inmy, null);
        // One listener serves all six buttons. After its switch, it dismisses the popup, so every
        // choice, cancel included, closes it.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.mitv_weixin:
                        MobclickAgent.onEvent(callback, TrackingConstants.Codes.wdxzfx,
                                TrackingConstants.Labels.wechatFriends);
                        MobclickAgent.onEvent(getContext(), TrackingConstants.Codes.fxpt,
                                TrackingConstants.Labels.wechatFriends);
                        // The progress dialog is shown only when the client is installed, and
                        // share dismisses it; otherwise only a toast appears.
                        if (PackageUtils.isPackageInstalled(getContext(),
                                "com.tencent.mm")) {
                            progressDialog = ProgressDialog.show(getContext(), "提示", "正在打开微信");
                            //打开微信
                            share(8);
                        } else
                            ToastUtils.showShortToast(getContext(), "请先安装微信客户端之后再分享");
                        break;
                    case R.id.mitv_qq:
                        MobclickAgent.onEvent(callback, TrackingConstants.Codes.wdxzfx,
                                TrackingConstants.Labels.qqFriends);
                        MobclickAgent.onEvent(getContext(), TrackingConstants.Codes.fxpt,
                                TrackingConstants.Labels.qqFriends);
                        if (PackageUtils.isPackageInstalled(getContext(),
                                "com.tencent.mobileqq")) {
                            progressDialog = ProgressDialog.show(getContext(), "提示", "正在打开QQ");
                            //打开QQ
                            share(32);
                        } else
                            ToastUtils.showShortToast(getContext(), "请先安装QQ客户端之后再分享");
                        break;
                    case R.id.mitv_qzone:
                        MobclickAgent.onEvent(callback, TrackingConstants.Codes.wdxzfx,
                                TrackingConstants.Labels.qzone);
                        MobclickAgent.onEvent(getContext(), TrackingConstants.Codes.fxpt,
                                TrackingConstants.Labels.qzone);
                        if (PackageUtils.isPackageInstalled(getContext(),
                                "com.tencent.mobileqq")) {
                            progressDialog = ProgressDialog.show(getContext(), "提示", "正在打开QQ空间");
                            //打开QQ空间
                            share(16);
                        } else
                            ToastUtils.showShortToast(getContext(), "请先安装QQ客户端之后再分享");
                        break;
                    case R.id.mitv_weixinquan:
                        MobclickAgent.onEvent(callback, TrackingConstants.Codes.wdxzfx,
                                TrackingConstants.Labels.wechatMoments);
                        MobclickAgent.onEvent(getContext(), TrackingConstants.Codes.fxpt,
                                TrackingConstants.Labels.wechatMoments);
                        if (PackageUtils.isPackageInstalled(getContext(),
                                "com.tencent.mm")) {
                            progressDialog = ProgressDialog.show(getContext(), "提示", "正在打开微信");
                            //打开微信朋友圈
                            share(4);
                        } else
                            ToastUtils.showShortToast(getContext(), "请先安装微信客户端之后再分享");
                        break;
                    case R.id.mitv_duanxin:
                        MobclickAgent.onEvent(callback, TrackingConstants.Codes.wdxzfx,
                                TrackingConstants.Labels.sms);
                        try {
                            // Builds an invite link of the form mobileBaseUrl + "web/invite/" +
                            // the URL-encoded encrypted user id. Any exception here, including one
                            // from starting the SMS activity, is printed and reported, and the
                            // popup still closes.
                            String idStr = CryptoUtil.getInstance().encrypt(
                                    UserPrefs.getInstance().getUserInfo().getUserId());
                            String encoderIdStr = URLEncoder.encode(idStr,
                                    "UTF-8");
                            sendSms(getString(R.string.share_gold_message2) + ApiConfig.mobileBaseUrl + "web/invite/" + encoderIdStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter.report(e);
                        }
                        break;
                    // Cancel has no action of its own and falls through to the dismiss below.
                    case R.id.btn_share_cancel:

                        break;
                }
                if (sharePopup.isShowing())
                    sharePopup.dismiss();
            }
        };
        popupView.findViewById(R.id.btn_share_cancel).setOnClickListener(
                listener);
        popupView.findViewById(R.id.mitv_duanxin).setOnClickListener(
                listener);
        popupView.findViewById(R.id.mitv_weixinquan).setOnClickListener(
                listener);
        popupView.findViewById(R.id.mitv_weixin).setOnClickListener(
                listener);
        popupView.findViewById(R.id.mitv_qzone).setOnClickListener(
                listener);
        popupView.findViewById(R.id.mitv_qq).setOnClickListener(
                listener);

        // 创建PopupWindow对象，指定宽度和高度
        sharePopup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Restores full window opacity however the popup is dismissed, undoing the 0.64 dimming
        // applied after showAtLocation.
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0F);
            }
        });
        // 这里是位置显示方式,在屏幕的底部
        sharePopup.setAnimationStyle(R.style.bottom_anim_style);
        // With focusable true, the popup takes key and touch focus while it is open.
        sharePopup.setOutsideTouchable(false);
        sharePopup.setFocusable(true);
        // A fully transparent background, so only the inflated layout draws.
        sharePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Shown at the bottom of the window that holds bgView, with zero offsets.
        sharePopup.showAtLocation(bgView, Gravity.BOTTOM, 0, 0);
        //给PopupWindow窗体以下区域添加背景
        setWindowAlpha(0.64F);
    }

    /**
     * Uses channel 64, which share handles in the same branch as 4; the analytics labels match the
     * moments entry in the popup.
     */
    private void shareToWechatMoments() {

        MobclickAgent.onEvent(callback, TrackingConstants.Codes.wdxzfx, TrackingConstants.Labels.wechatMoments);
        MobclickAgent.onEvent(getContext(), TrackingConstants.Codes.fxpt, TrackingConstants.Labels.wechatMoments);
        if (PackageUtils.isPackageInstalled(getContext(), "com.tencent.mm")) {
            progressDialog = ProgressDialog.show(getContext(), "提示", "正在打开微信");
            //打开微信朋友圈
            share(64);
        } else
            ToastUtils.showShortToast(getContext(), "请先安装微信客户端之后再分享");
    }

    /**
     * 设置popupWindow窗口以下区域的背景透明度
     *
     * @param alpha 透明值
     */
    private void setWindowAlpha(float alpha) {
        // The attributes are changed and then written back with setAttributes, because the change
        // takes effect only when it is applied again.
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getActivity().getWindow().setAttributes(layoutParams);
    }

    /**
     * 按渠道编号分享：4、64 微信朋友圈，8 微信，16 QQ空间，32 QQ
     */
    private void share(int platform) {
        String titleUrl;//链接
        String myTitle;//分享标题
        String myText;//分享文本
        String imageUrl;//分享网络图片
        String title = medalTitle;
        String desc = medalDescribe;
        try {
            // The ciphertext is URL-encoded so that characters such as '+', '/' and '=' reach the
            // link percent-encoded.
            titleUrl = ApiConfig.mobileBaseUrl + getString(R.string.share_gold_url) + URLEncoder.encode(CryptoUtil.getInstance().encrypt(UserPrefs.getInstance().getUserInfo().getUserId()), "UTF-8");
            shareUrl = titleUrl;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        // Callers here pass only 4, 8, 16, 32 or 64; any other number matches no branch and leaves
        // the progress dialog showing.
        switch (platform) {
            case 4:
            case 64:
                WechatMoments.ShareParams weChatMoment = new WechatMoments.ShareParams();
                // The moments share uses the medal description as its title and sets no text.
                weChatMoment.setTitle(medalDescribe);
                // Every branch uses the same icon URL built from group_icon_url, not the medal's
                // pictureAddress.
                imageUrl = ApiConfig.mobileBaseUrl + getString(R.string.group_icon_url);
                weChatMoment.setImageUrl(imageUrl);
                weChatMoment.setShareType(Platform.SHARE_WEBPAGE);
                weChatMoment.setUrl(shareUrl);
                Platform weChatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                // Each branch dismisses the progress dialog just before handing the params to the
                // platform.
                progressDialog.dismiss();
                weChatMoments.share(weChatMoment);
                break;
            case 8:
                Wechat.ShareParams wechat = new Wechat.ShareParams();
                myText = desc;//分享文本
                myTitle = title;//分享标题
                wechat.setText(myText);
                wechat.setTitle(myTitle);
                wechat.setShareType(Platform.SHARE_WEBPAGE);
                imageUrl = ApiConfig.mobileBaseUrl + getString(R.string.group_icon_url);
                wechat.setImageUrl(imageUrl);//设置图片
                wechat.setUrl(shareUrl);
                Platform wechatPlatform = ShareSDK.getPlatform(Wechat.NAME);
                progressDialog.dismiss();
                wechatPlatform.share(wechat);
                break;
            case 16:
                QZone.ShareParams qZone = new QZone.ShareParams();
                qZone.setText(medalDescribe);
                qZone.setTitleUrl(shareUrl);//点击链接跳转到的网页
                qZone.setShareType(Platform.SHARE_WEBPAGE);
                // The site name comes from app_name, and the site URL is the same link as the
                // title URL.
                qZone.setSite(getContext().getString(R.string.app_name));
                qZone.setSiteUrl(shareUrl);
                imageUrl = ApiConfig.mobileBaseUrl + getString(R.string.group_icon_url);
                qZone.setImageUrl(imageUrl);
                Platform qZonePlatform = ShareSDK.getPlatform(QZone.NAME);
                // Only the QZone branch attaches a listener that toasts the success, error or
                // cancel result.
                qZonePlatform.setPlatformActionListener(new PlatformActionListener() {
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
                qZonePlatform.share(qZone);
                break;
            case 32:
                QQ.ShareParams qq = new QQ.ShareParams();
                myText = desc;//分享文本
                myTitle = title;//分享标题
                qq.setText(myText);
                qq.setTitle(myTitle);
                imageUrl = ApiConfig.mobileBaseUrl + getString(R.string.group_icon_url);
                qq.setImageUrl(imageUrl);
                qq.setTitleUrl(shareUrl);
                qq.setShareType(Platform.SHARE_WEBPAGE);
                qq.setSite(getContext().getString(R.string.app_name));
                qq.setSiteUrl(shareUrl);
                Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
                progressDialog.dismiss();
                qqPlatform.share(qq);
                break;
        }
    }

    /**
     * Opens the messaging app with no recipient and the text prefilled in the sms_body extra. If
     * no activity handles the intent, startActivity throws, and the caller's catch reports it.
     */
    private void sendSms(String msg) {
        Uri smsToUri = Uri.parse("smsto:");//联系人地址
        Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        mIntent.putExtra("sms_body", msg);
        startActivity(mIntent);
    }


}
