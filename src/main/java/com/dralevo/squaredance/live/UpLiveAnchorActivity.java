/*
 * Runs the broadcaster's side of a live stream: it binds the camera surface and overlay views,
 * adds a LiveReleaseFragment, and waits for onLiveCreated. That call reads the created room from
 * the intent, shows the fragment, fills a two-page ViewPager, posts the live data on EventBus, and
 * then either starts a share or restarts recording. Recording starts in onResume whenever pushUrl
 * is set and stops in onPause, and while a room id is known each of these also sends a room status
 * update through ApiManager. liveRoomId is the shared switch that turns on the close prompt, the
 * status reporting and the page-scroll UI. Sharing runs share → doShare → setPlatformListener, and
 * closing after confirmation posts a string event on EventBus rather than finishing here.
 */
package com.dralevo.squaredance.live;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.circle.BaseFragment;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.CreateLiveEntity;
import com.dralevo.squaredance.entity.LiveSystemMsgEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.CryptoUtil;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.PackageUtils;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主播主界面
 */
public class UpLiveAnchorActivity extends BaseLiveActivity implements View.OnClickListener {

    /**
     * Returned from getCameraSurface as the surface the recording draws on, so it must be bound in
     * initView before recording starts.
     */
    private SurfaceView cameraSurface;

    /**
     * Page 0 is an empty page and page 1 is the room page. Scrolling toward page 0 fades the masks
     * out and brings back the full and finish buttons.
     */
    private ViewPager viewPager;
    private ImageView fullButton;
    private ImageView finishButton;
    private View topMask;
    private View bottomMask;

    /**
     * Stays null until onLiveCreated reads it from the intent. While it is empty, back exits
     * without a prompt, pause and resume send no status, and page scrolling leaves the buttons and
     * masks alone.
     */
    private String liveRoomId;
    /**
     * Becomes true only when the close dialog is confirmed. From then on onPause stops reporting
     * status, so the pause that comes with closing sends no update.
     */
    private boolean closeConfirmed;

    /**
     * Created once in initData and shown later by onLiveCreated, so both methods must work on this
     * same reference.
     */
    private LiveReleaseFragment liveFragment;

    @Override
    public SurfaceView getCameraSurface() {
        return cameraSurface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering before super.onCreate means the subscriber is in place for anything posted
        // while the base class sets up. EventBus finds onEvent(String) by its method name.
        EventBus.getDefault().register(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Must stay paired with the register call, or EventBus keeps a reference to the destroyed
        // activity and keeps delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // pushUrl and playUrl are not declared here. While pushUrl is empty, onResume starts
        // nothing, so resuming before the room exists does no recording.
        if (!TextUtils.isEmpty(pushUrl)) {
            // 开始推流
            startRecord(pushUrl, playUrl);

            if (!TextUtils.isEmpty(liveRoomId)) {
                ApiManager.getInstance().getKApi().updateLiveStatus(this, liveRoomId, "2");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Runs on every pause, whether or not recording was started.
        stopRecord();

        if (!TextUtils.isEmpty(liveRoomId) && !closeConfirmed) {
            ApiManager.getInstance().getKApi().updateLiveStatus(this, liveRoomId, "1");
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_up_live_anchor);

        viewPager = findView(R.id.view_pager);

        cameraSurface = findView(R.id.camera_surface);

        fullButton = findView(R.id.iv_live_full);

        finishButton = findView(R.id.iv_live_finish);

        topMask = findView(R.id.view_mengban_top);

        bottomMask = findView(R.id.view_mengban_bottom);
    }

    @Override
    protected void initData() {
        // onLiveCreated later calls show() on this same instance, so it has to be created and
        // added here first.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        liveFragment = new LiveReleaseFragment();
        // Tagged with the fragment's class name, so the fragment manager can find it again by that
        // tag.
        transaction.add(R.id.rl_container, liveFragment, LiveReleaseFragment.class.getName()).commit();
    }

    @Override
    protected void initListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Before onLiveCreated the pager has no adapter, and the overlay is left as the
                // layout sets it.
                if (TextUtils.isEmpty(liveRoomId)) {
                    return;
                }
                // The buttons show only when the pager rests exactly on page 0. Any drag gives a
                // non-zero offset and hides them.
                if (positionOffset == 0 && position == 0) {
                    fullButton.setVisibility(View.VISIBLE);
                    finishButton.setVisibility(View.VISIBLE);
                } else {
                    fullButton.setVisibility(View.GONE);
                    finishButton.setVisibility(View.GONE);
                }
                // The mask alpha follows the drag away from page 0. For example, at position 0
                // with offset 0.25 both masks are at alpha 0.25, and they reach 1 as page 1
                // settles. Any position from 1 on pins them at 1.
                if (position == 0) {
                    topMask.setAlpha(positionOffset);
                    bottomMask.setAlpha(positionOffset);
                } else {
                    topMask.setAlpha(1f);
                    bottomMask.setAlpha(1f);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        setCameraTouchView(viewPager);

        fullButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The full button hides both buttons at once instead of waiting for the scroll callback.
        // The finish button reuses onBackPressed so that it goes through the same confirmation.
        switch (v.getId()) {
            case R.id.iv_live_full:
                fullButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.GONE);
                viewPager.setCurrentItem(1);
                break;

            case R.id.iv_live_finish:
                onBackPressed();
                break;
        }
    }

    /**
     * Public, so it can be called from outside. The intent must carry a "createLiveEntity"
     * Serializable with non-null res_data. "shareType" defaults to 0, and "systemMsgList" is
     * handed unchanged to the pager's room page.
     */
    public void onLiveCreated() {
        CreateLiveEntity.CreateLiveData liveData = ((CreateLiveEntity)getIntent().getSerializableExtra("createLiveEntity")).res_data;

        liveRoomId = liveData.live_room_id;
        int shareType = getIntent().getIntExtra("shareType", 0);
        ArrayList<LiveSystemMsgEntity> systemMsgList = getIntent().getParcelableArrayListExtra("systemMsgList");

        // Makes visible the fragment that initData added.
        getSupportFragmentManager().beginTransaction().show(liveFragment).commit();

        // The adapter is set only here, because the system messages arrive with the created room;
        // until then the pager has no pages. Selecting page 1 opens the room page with the masks
        // opaque.
        viewPager.setAdapter(new LiveSystemPagerAdapter(getSupportFragmentManager(), systemMsgList));
        viewPager.setCurrentItem(1);

        // Subscribers to CreateLiveData receive the new room's data through this post.
        EventBus.getDefault().post(liveData);

        // 分享
        if(shareType != 0 ){
            share(liveData.live_room_id,shareType);
        }else {
            // 重新推流
            startRecord(pushUrl, playUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // With no room yet, back leaves at once. Once a room exists it asks for confirmation
        // first.
        if (TextUtils.isEmpty(liveRoomId)) {
            super.onBackPressed();
        } else {
            DialogFactory.getInstance().showConfirm(this, null, "确定关闭直播吗", new DialogClickListener() {
                @Override
                public void onClick(int which) {
                    // Only the positive button acts. Even then this method does not finish the
                    // activity; it posts a string that some other subscriber must handle. This
                    // activity's own onEvent(String) ignores that string.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        closeConfirmed = true;
                        EventBus.getDefault().post("UP_LIVE_ANCHOR_ACTIVITY_FINISH");
                    }
                }
            });
        }
    }

    /**
     * EventBus delivers every posted String here, including the finish string this activity posts
     * itself, so only the camera-switch value does anything. The call happens on the posting
     * thread.
     */
    public void onEvent(String msg) {
        if (msg.equals("LIVE_USER_FRAGMENT_SWITCH_CAMERA")) {
            switchCamera();
        }
    }

    /**
     * Always holds two pages. FragmentPagerAdapter calls getItem only when it has no fragment yet
     * for a position, so the message list is read once, when page 1 is first created.
     */
    private class LiveSystemPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<LiveSystemMsgEntity> systemMsgs;

        public LiveSystemPagerAdapter(FragmentManager fm, ArrayList<LiveSystemMsgEntity> systemMsgs) {
            super(fm);
            this.systemMsgs = systemMsgs;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            if (position == 0) {
                fragment = new LiveEmptyFragment();
            } else {
                fragment = new LiveRoomFragment();

                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("systemMsgList", systemMsgs);
                fragment.setArguments(bundle);
            }

            return fragment;
        }
    }

    /**
     * Created in share just before doShare for codes 4 to 32, and dismissed in doShare before the
     * platform share call. Code 64 never creates it.
     */
    private ProgressDialog shareProgressDialog;// 社会化分享弹出提示框
    /**
     * Rebuilt on every doShare. If encryption or encoding throws, the catch leaves the value from
     * the previous share, or null on the first one.
     */
    private String shareUrl;

    /**
     * Lets share code written in fragment style call getActivity() on this activity.
     */
    private Activity getActivity() {
        return this;
    }

    /**
     * 分享
     */
    public void share(final String liveRoomId, int shareType) {
        // The share codes match doShare. WeChat (4, 8) and QQ (16, 32) first check that the client
        // is installed; if it is missing, only a toast is shown. Code 64 skips both the check and
        // the analytics event.
        ShareSDK.initSDK(this);
        // For codes 4 to 32 the analytics event is sent before the install check, so it counts
        // attempts even when the client is missing.
        switch (shareType) {
            case 4:// 朋友圈
                MobclickAgent.onEvent(getActivity(), TrackingConstants.Codes.zbfx, TrackingConstants.Labels.wechatMoments);
                if (!PackageUtils.isPackageInstalled(getActivity(), "com.tencent.mm")) {
                    ToastUtils.showShortToast(getActivity(), "请先安装微信客户端之后再分享");
                } else {
                    shareProgressDialog = ProgressDialog.show(getActivity(), "提示", "正在打开微信");
                    doShare(4, liveRoomId);
                }
                break;

            case 8:// 微信好友
                MobclickAgent.onEvent(getActivity(), TrackingConstants.Codes.zbfx, TrackingConstants.Labels.wechatFriends);
                if (!PackageUtils.isPackageInstalled(getActivity(), "com.tencent.mm")) {
                    ToastUtils.showShortToast(getActivity(), "请先安装微信客户端之后再分享");
                } else {
                    shareProgressDialog = ProgressDialog.show(getActivity(), "提示", "正在打开微信");
                    doShare(8,liveRoomId);
                }
                break;

            case 16:// qq空间
                MobclickAgent.onEvent(getActivity(), TrackingConstants.Codes.zbfx, TrackingConstants.Labels.qzone);
                if (!PackageUtils.isPackageInstalled(getActivity(), "com.tencent.mobileqq")) {
                    ToastUtils.showShortToast(getActivity(), "请先安装QQ客户端之后再分享");
                } else {
                    shareProgressDialog = ProgressDialog.show(getActivity(), "提示", "正在打开QQ空间");
                    doShare(16,liveRoomId);
                }
                break;

            case 32:// qq好友
                MobclickAgent.onEvent(getActivity(), TrackingConstants.Codes.zbfx, TrackingConstants.Labels.qqFriends);
                if (!PackageUtils.isPackageInstalled(getActivity(), "com.tencent.mobileqq")) {
                    ToastUtils.showShortToast(getActivity(), "请先安装QQ客户端之后再分享");
                } else {
                    shareProgressDialog = ProgressDialog.show(getActivity(), "提示", "正在打开QQ");
                    doShare(32,liveRoomId);
                }
                break;

            case 64: // 无忧圈
                doShare(64,liveRoomId);
                break;

            default:
                break;
        }
    }

    /**
     * 分享
     */
    private void doShare(int shareType, final String liveRoomId) {
        // The title is fixed. Both text templates are filled with the current user's nickname,
        // read from UserPrefs.
        String title = getString(R.string.share_live_lord_title);
        String text = String.format(getString(R.string.share_live_lord_text), UserPrefs.getInstance().getUserInfo().getNickName());
        String circleText = String.format(getString(R.string.share_live_lord_circle_text), UserPrefs.getInstance().getUserInfo().getNickName());

        // Uses the "live_cover" image from the intent as the thumbnail, with a width of 640
        // appended by ImageUrlUtils.
        String logo = ImageUrlUtils.appendImageWidth(getIntent().getStringExtra("live_cover"), 640);

        try {
            // The link is the configured base URL followed by the room id, encrypted and then
            // URL-encoded as UTF-8, so that any reserved characters in the encrypted text survive
            // in the query.
            shareUrl = getString(R.string.share_live_url) + URLEncoder.encode(CryptoUtil.getInstance().encrypt(liveRoomId), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }

        // Each platform gets different fields. WeChat Moments takes circleText as its title only.
        // WeChat friends and QQ get title plus text. QZone gets circleText with the link on its
        // title and site fields.
        switch (shareType) {
            case 4:// 朋友圈
                WechatMoments.ShareParams wm = new WechatMoments.ShareParams();
                wm.setTitle(circleText);
                wm.setImageUrl(logo);
                wm.setShareType(Platform.SHARE_WEBPAGE);
                wm.setUrl(shareUrl);
                Platform wmPlatform = ShareSDK.getPlatform(WechatMoments.NAME);
                setPlatformListener(wmPlatform, liveRoomId);
                // The progress dialog is closed before share is called, so it covers only the
                // setup steps above.
                shareProgressDialog.dismiss();
                wmPlatform.share(wm);
                break;

            case 8: // 微信好友
                Wechat.ShareParams wc = new Wechat.ShareParams();
                wc.setText(text);
                wc.setTitle(title);
                wc.setShareType(Platform.SHARE_WEBPAGE);
                wc.setImageUrl(logo);
                wc.setUrl(shareUrl);
                Platform wcPlatform = ShareSDK.getPlatform(Wechat.NAME);
                setPlatformListener(wcPlatform, liveRoomId);
                shareProgressDialog.dismiss();
                wcPlatform.share(wc);
                break;

            case 16: // qq空间
                QZone.ShareParams qz = new QZone.ShareParams();
                qz.setText(circleText);
                qz.setTitleUrl(shareUrl); // 标题的超链接
                qz.setShareType(Platform.SHARE_WEBPAGE);
                qz.setSite(getActivity().getString(R.string.app_name));
                qz.setSiteUrl(shareUrl);
                qz.setImageUrl(logo);
                Platform qzPlatform = ShareSDK.getPlatform(QZone.NAME);
                setPlatformListener(qzPlatform, liveRoomId);
                shareProgressDialog.dismiss();
                qzPlatform.share(qz);
                break;

            case 32:// QQ好友
                QQ.ShareParams cq = new QQ.ShareParams();
                cq.setText(text);
                cq.setTitle(title);
                cq.setImageUrl(logo);
                cq.setTitleUrl(shareUrl); // 标题的超链接
                cq.setShareType(Platform.SHARE_WEBPAGE);
                cq.setSite(getActivity().getString(R.string.app_name));
                cq.setSiteUrl(shareUrl);
                Platform cqPlatform = ShareSDK.getPlatform(QQ.NAME);
                setPlatformListener(cqPlatform, liveRoomId);
                shareProgressDialog.dismiss();
                cqPlatform.share(cq);
                break;

            case 64: // 无忧圈
                // Code 64 only posts a string event for some other subscriber. No dialog, no
                // platform listener, and no shareLive report follow.
                EventBus.getDefault().post("share_live_wuyouquan");
                break;

            default:
                break;
        }
    }

    /**
     * 分享操作监听
     */
    private void setPlatformListener(Platform plat, final String liveRoomId) {
        // Only onComplete reports the share to the server through shareLive. The result of that
        // call is ignored, and errors and cancels show a toast only.
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtils.showShortToast(getActivity(), "分享失败");
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                ToastUtils.showShortToast(getActivity(), "分享成功");
                ApiManager.getInstance().getKApi().shareLive(new ResultCallback() {
                    @Override
                    public void onSuccess(int code, String message, Object result) {

                    }

                    @Override
                    public void onFailure(int code, String reason) {

                    }
                }, liveRoomId);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.showShortToast(getActivity(), "分享已取消");
            }
        });
    }

}
