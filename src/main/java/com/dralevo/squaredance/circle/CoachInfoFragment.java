/*
 * Coach profile screen that maps the coach presenter's calls onto views and sends clicks back to
 * that presenter. createView binds every widget, and initData sets up the inline VideoView and
 * controller and registers for EventBus events. The presenter then fills in counts, rankings,
 * classes, groups and the HTML introduction. The introduction is measured a second after loading
 * and folded to 314 dp when it is taller. onPause records the play position and state, and
 * onResume restores them unless a matching video event has already restarted playback.
 */
package com.dralevo.squaredance.circle;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dralevo.squaredance.BaseFragment;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.FullScreenVideoPlayActivity;
import com.dralevo.squaredance.activity.TeamChatActivity;
import com.dralevo.squaredance.activity.WebBannerActivity;
import com.dralevo.squaredance.activity.temp.DanceTeamInfoActivity;
import com.dralevo.squaredance.activity.temp.ZBAttentionPersonActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.contract.BaseView;
import com.dralevo.squaredance.contract.CoachContract;
import com.dralevo.squaredance.entity.CoachGroupListEntity;
import com.dralevo.squaredance.entity.SmallVideoInfo;
import com.dralevo.squaredance.util.ActivityNavigator;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.FontUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.view.video2.VideoController2;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Coach profile page. coachPresenter drives it through the CoachContract view methods. Video position
 * is handed back through EventBus.
 */
public class CoachInfoFragment extends BaseFragment implements View.OnClickListener, CoachContract.CoachListView {
    View coachInfoView;

    LinearLayout liveLayout;
    ImageView headImage;
    TextView nickNameText;
    LinearLayout locationLayout;
    TextView locationText;
    TextView attentionNumberText;
    LinearLayout attentionLayout;
    TextView fansNumberText;
    LinearLayout fansLayout;
    TextView danceNumberText;
    LinearLayout classContainer;
    TextView moreClassText;
    View classView;
    TextView aboutText;
    TextView readMoreText;
    View aboutLayout;
    View rankLayout;
    View rank2Layout;
    WebView webView;
    LinearLayout galleryLayout;
    View groupListScroll;
    ProgressBar musicProgress;

    /**
     * Injected through setPresenter; click handling and the video event handler call it without a
     * null check, so it must be set before the view receives input.
     */
    CoachContract.CoachClassView coachPresenter;


    TextView gcwRankText;
    TextView pwRankText;
    TextView gcwRank2Text;
    TextView pwRank2Text;

    VideoView videoPlayer;
    ImageView coverImage;
    ImageView videoIcon;
    ImageView fullScreenButton;
    View videoClick;
    View videoContainer;
    View controllerView;
    VideoController2 playerController;
    TextView downloadRate;

    // player
    int playPosition;
    /**
     * Saved in onPause and used by the next onResume to decide whether to restart playback.
     */
    boolean wasPlaying;
    /**
     * Set by a matching video event so that the next onResume leaves the player alone; onResume
     * clears it again.
     */
    boolean skipResume;


    /**
     * Measured height of the introduction web view in pixels; it stays 0 until updateWebHeight has
     * run.
     */
    int webHeight;

    @Override
    protected BaseView createModule() {
        // No module is provided; the presenter comes in through setPresenter instead.
        return null;
    }

    @Override
    protected View createView() {
        // Inflated without a parent; the container attaches the returned view later.
        View rootView = inflater.inflate(R.layout.fragment_coach_detail, null);
        liveLayout = (LinearLayout) rootView.findViewById(R.id.ll_live);
        headImage = (ImageView) rootView.findViewById(R.id.iv_head);
        nickNameText = (TextView) rootView.findViewById(R.id.tv_nick_name);
        locationLayout = (LinearLayout) rootView.findViewById(R.id.ll_location);
        locationText = (TextView) rootView.findViewById(R.id.tv_location);
        attentionNumberText = (TextView) rootView.findViewById(R.id.tv_attention_number);
        attentionLayout = (LinearLayout) rootView.findViewById(R.id.ll_attention_number);
        fansNumberText = (TextView) rootView.findViewById(R.id.tv_fans_number);
        fansLayout = (LinearLayout) rootView.findViewById(R.id.ll_fans_number);
        danceNumberText = (TextView) rootView.findViewById(R.id.tv_dance_number);

        coachInfoView = rootView.findViewById(R.id.view_coach_info);

        classContainer = (LinearLayout) rootView.findViewById(R.id.ll_class);
        moreClassText = (TextView) rootView.findViewById(R.id.tv_more_class);
        classView = rootView.findViewById(R.id.view_class);
        aboutText = (TextView) rootView.findViewById(R.id.tv_about);
        readMoreText = (TextView) rootView.findViewById(R.id.tv_read);
        gcwRankText = (TextView) rootView.findViewById(R.id.tv_gcw_rank);
        pwRankText = (TextView) rootView.findViewById(R.id.tv_pw_rank);
        gcwRank2Text = (TextView) rootView.findViewById(R.id.tv_gcw_rank2);
        pwRank2Text = (TextView) rootView.findViewById(R.id.tv_pw_rank2);
        aboutLayout = rootView.findViewById(R.id.view_about);
        rankLayout = rootView.findViewById(R.id.view_rank);
        rank2Layout = rootView.findViewById(R.id.view_rank2);
        musicProgress = (ProgressBar) rootView.findViewById(R.id.progress_bar_music);

        webView = (WebView) rootView.findViewById(R.id.web_view);
        galleryLayout = (LinearLayout) rootView.findViewById(R.id.ll_gallery);
        groupListScroll = rootView.findViewById(R.id.group_list_scroll);

        videoClick = rootView.findViewById(R.id.video_click);
        videoContainer = rootView.findViewById(R.id.view_video);
        coverImage = (ImageView) rootView.findViewById(R.id.iv_video_cover);
        videoPlayer = (VideoView) rootView.findViewById(R.id.surface_view);
        controllerView = rootView.findViewById(R.id.video_player_controller);
        downloadRate = findView(rootView, R.id.download_rate);
        fullScreenButton = (ImageView) rootView.findViewById(R.id.iv_full_screen);
        videoIcon = (ImageView) rootView.findViewById(R.id.iv_video);

        return rootView;
    }

    @Override
    protected void initData() {
        initVideoPlayer();
        // Must be matched by the unregister in onDestroy, or EventBus keeps a reference to this
        // fragment.
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(EventEntity entity) {
        Logger.d("xxx", "onEventMainThread");
        // Only video-info events for the URL the presenter is currently playing take effect; other
        // keys and other URLs are ignored.
        if ("KEY_VIDEO_INFO".equals(entity.key)) {
            SmallVideoInfo info = (SmallVideoInfo) entity.value;
            if (info != null && info.url != null && info.url.equals(coachPresenter.getVideoUrl())) {
                Logger.d("xxx", "OKOKOK");
                Logger.d("xxx", "info.process:" + info.process);
                // Playback has just been restarted here, so the next onResume must not start it
                // again or seek back to the old position.
                skipResume = true;
                videoPlayer.start();
                // Clearing the saved state stops onResume from reusing a stale position, even when
                // skipResume has already been cleared.
                wasPlaying = false;
                playPosition = 0;
                // info.process is passed to seekTo as milliseconds; 0 or less keeps playback at
                // the start.
                if (info.process > 0) {
                    videoPlayer.seekTo(info.process);
                }
            }
        }
    }

    @Override
    protected void initListener() {
        fansLayout.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        moreClassText.setOnClickListener(this);
        readMoreText.setOnClickListener(this);
        videoClick.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
    }

    @Override
    public void setGroupList(List<CoachGroupListEntity.GroupListInfo> list) {
        // A null or empty list returns here without hiding the scroll row or clearing earlier
        // items.
        if (list != null && list.size() > 0) {
            groupListScroll.setVisibility(View.VISIBLE);
            // Clearing first means a repeated call replaces the gallery rather than appending
            // duplicates.
            galleryLayout.removeAllViews();
            UserPrefs.getInstance().getUserInfo().getUserId();
            // One listener serves every item; each item view carries its group as a tag, set in
            // the loop below.
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CoachGroupListEntity.GroupListInfo info = (CoachGroupListEntity.GroupListInfo) v.getTag();

                    String groupId = info.group_id;
                    String imGroupId = info.m_group_id;
                    String groupCreater = info.group_creater;
                    String groupHead = info.group_pic;
                    String groupName = info.group_name;
                    // Only when group_exist is exactly "1" does the tap open the team chat with
                    // the IM group id; any other value, null included, opens the team info screen.
                    if ("1".equals(info.group_exist)) {
                        Intent intent = new Intent(callback, TeamChatActivity.class);
                        intent.putExtra("im_group_id", imGroupId);
                        intent.putExtra("groupId", groupId);
                        intent.putExtra("avatar", groupHead);
                        intent.putExtra("nick", groupName);
                        intent.putExtra("group_creater", groupCreater);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(callback, DanceTeamInfoActivity.class);

                        intent.putExtra("group_pic", groupHead);
                        intent.putExtra("group_name", groupName);
                        intent.putExtra("group_id", groupId);
                        startActivity(intent);
                    }
                }
            };
            for (CoachGroupListEntity.GroupListInfo info : list) {
                View itemView = LayoutInflater.from(callback)
                        .inflate(R.layout.item_gallery, galleryLayout, false);
                ImageView headView = (ImageView) itemView.findViewById(R.id.iv_head);
                TextView nameView = (TextView) itemView.findViewById(R.id.tv_name);

                ImageLoader.loadCircle(callback, info.group_pic, headView);

                // Appending "" turns a null name into the text "null" instead of passing null to
                // setText.
                nameView.setText(info.group_name + "");
                galleryLayout.addView(itemView);
                itemView.setTag(info);
                itemView.setOnClickListener(listener);
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initVideoPlayer() {
        playerController = new VideoController2(callback);
        playerController.bindViews(controllerView);
        playerController.setPlayRes(R.mipmap.icon_jiaolianzhuye_bofang);
        // The controller has to be bound to its views before it receives the player it will drive.
        playerController.setMediaPlayer(videoPlayer);

        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int videoHeight = mp.getVideoHeight();
                int videoWidth = mp.getVideoWidth();
                // Scales the width to keep the aspect ratio at the player's current height: a
                // 1280x720 video in a 360 px tall player gives 1280 / 720 * 360 = 640.
                int wid = (int) ((float) videoWidth / videoHeight * videoPlayer.getHeight());
                int hi = videoPlayer.getHeight();
                videoPlayer.measure(wid, hi);
                videoPlayer.requestLayout();
            }
        });
    }

    @Override
    public void onPause() {
        // The position and playing state must be read before pause(), because after pausing
        // isVideoPlaying() returns false.
        playPosition = videoPlayer.getCurrentPosition();
        wasPlaying = isVideoPlaying();
        videoPlayer.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (!skipResume) {
            // Playback restarts automatically only when it was playing at pause time and
            // DeviceUtils.getNetworkType() returns 1.
            if (wasPlaying && DeviceUtils.getNetworkType() == 1) {
                videoPlayer.start();
                wasPlaying = false;
            }
            // Seeks back to the position saved in onPause, then resets it so a later resume
            // without a new pause does not seek again.
            if (playPosition > 0) {
                videoPlayer.seekTo(playPosition);
                playPosition = 0;
            }
        } else {
            // A video event has already restarted playback, so this resume skips the restore once.
            skipResume = false;
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (playerController != null) {
            // Removes the controller's pending messages so they do not act on a player whose view
            // has been torn down.
            playerController.clearMessages();
        }
    }

    @Override
    public void playVideo(String url) {
        // Only hides the cover and sets the source; playback starts later through setVideoPlaying
        // or the toggle.
        coverImage.setVisibility(View.GONE);
        videoPlayer.setVideoPath(url);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The play icon and the click overlay both hand the play/pause decision to the
            // presenter.
            case R.id.iv_video:
            case R.id.video_click:
                coachPresenter.toggleVideo();
                break;
            case R.id.iv_full_screen:
                // Opens full screen only when the presenter has a video URL, passing the current
                // position in milliseconds so playback can continue from there.
                if (!StringUtil.isEmpty(coachPresenter.getVideoUrl())) {
                    startActivity(new Intent(callback, FullScreenVideoPlayActivity.class)
                            .putExtra("video_url", coachPresenter.getVideoUrl())
                            .putExtra("mPosition", videoPlayer.getCurrentPosition()));
                }
                break;
            case R.id.ll_attention_number:
                coachPresenter.onAttentionNumberClick();
                break;
            case R.id.ll_fans_number:
                coachPresenter.onFansNumberClick();
                break;
            // The presenter decides what to do and may call openCourseList back.
            case R.id.tv_more_class:
                coachPresenter.onMoreClassClick();
                break;
            case R.id.tv_read:
                // The presenter chooses between expandAbout and collapseAbout.
                coachPresenter.toggleExpand();
                break;
            default:
                break;
        }

    }


    @Override
    public void setPresenter(CoachContract.CoachClassView presenter) {
        this.coachPresenter = presenter;
    }

    @Override
    public void setIntroVisible(boolean visible) {
        // Each visibility setter uses GONE rather than INVISIBLE, so a hidden section takes no
        // space.
        aboutLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setClassListVisible(boolean visible) {
        classView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRankVisible(boolean visible) {
        rankLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSecondRankRowVisible(boolean visible) {
        rank2Layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLiveVisible(boolean visible) {
        liveLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAttentionNumber(int number) {
        // Counts arrive as ints and are shown unformatted, so 12000 displays as "12000".
        attentionNumberText.setText(String.valueOf(number));
    }

    @Override
    public void setFansNumber(int number) {
        fansNumberText.setText(String.valueOf(number));
    }

    @Override
    public void setDanceNumber(int number) {
        danceNumberText.setText(String.valueOf(number));
    }

    @Override
    public void setCoverUrl(String url) {

    }

    @Override
    public void setHeadUrl(String url) {
        ImageLoader.loadCircle(this, url, headImage);
    }

    @Override
    public void setNickName(String nickName) {
        nickNameText.setText(nickName);
    }

    @Override
    public void setLocation(String location) {
        if (TextUtils.isEmpty(location)) {
            // INVISIBLE keeps the row's space, so the header layout stays the same when no
            // location is given.
            locationLayout.setVisibility(View.INVISIBLE);
        } else {
            locationLayout.setVisibility(View.VISIBLE);
            locationText.setText(location);
        }
    }

    @Override
    public void openCourseList(String userId) {
        ActivityNavigator.startCourseList(callback, userId);
    }

    @Override
    public void setAbout(String about) {
        if (!TextUtils.isEmpty(about)) {
            // Non-empty text shows a fixed heading; the text itself is not shown here, and the
            // body comes through setAboutHtml.
            aboutText.setText("个人简介");
            aboutText.setVisibility(View.VISIBLE);
        } else {
            aboutText.setVisibility(View.GONE);
        }
    }

    @Override
    public void expandAbout() {
        // Leaves the web view at WRAP_CONTENT so the full introduction is shown, and switches the
        // toggle label to its collapse text.
        ViewGroup.LayoutParams lp = webView.getLayoutParams();
        if (webHeight != 0) {
            lp.height = webHeight;
        } else {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        webView.setLayoutParams(lp);
        readMoreText.setText("收起阅读");
    }

    @Override
    public void collapseAbout() {
        ViewGroup.LayoutParams lp = webView.getLayoutParams();
        // Uses the same 314 dp limit as updateWebHeight, so content is folded to exactly the
        // height that triggered folding.
        lp.height = DeviceUtils.dpToPx(callback, 314);
        webView.setLayoutParams(lp);
        readMoreText.setText("展开阅读");
    }

    @Override
    public void setVideoCover(String url) {
        ImageLoader.load(this, url, coverImage);
    }

    @Override
    public void setVideoEntryVisible(boolean visible) {
        videoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addClassInfo(final CoachContract.ClassItem item) {
        // Each call appends one row; the presenter calls clearClasses first to avoid repeated
        // rows.
        View itemView = inflater.inflate(R.layout.view_coach_class, null);
        ImageView classPic = (ImageView) itemView.findViewById(R.id.iv_class_pic);
        TextView classNameText = (TextView) itemView.findViewById(R.id.tv_class_name);
        TextView classPriceText = (TextView) itemView.findViewById(R.id.tv_class_price);
        TextView unitText = (TextView) itemView.findViewById(R.id.tv_unit);
        ImageLoader.loadRounded(this, item.getClassPic(), classPic);
        classNameText.setText(item.getClassName());

        // The price string must parse as a number; non-numeric text throws NumberFormatException
        // here, and "0" or "0.00" show the free label.
        if (Double.parseDouble(item.getClassPrice()) == 0 || item.getClassPrice().equals("0.0")) {
            classPriceText.setText("免费");
        } else {
            // Rounds half up to two decimal places: "12.345" shows as 12.35 and "12.5" as 12.50.
            classPriceText.setText(new BigDecimal(item.getClassPrice()).setScale(2, BigDecimal.ROUND_HALF_UP) + "");
        }
        unitText.setText("￥");

        // Price and currency sign share one typeface so they render alike.
        classPriceText.setTypeface(FontUtils.getInstance().getTypeface());
        unitText.setTypeface(FontUtils.getInstance().getTypeface());

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routed through the presenter, which in turn calls showInfo to open the detail
                // page.
                coachPresenter.showInfo(item.getClassUrl(), item.getClassPic(), item.getClassName());
            }
        });
        classContainer.addView(itemView);
    }

    @Override
    public void clearClasses() {
        // Removes every class row so a following series of addClassInfo calls rebuilds the list.
        classContainer.removeAllViews();
    }

    @Override
    public void setAboutHtml(String html) {
        if (!TextUtils.isEmpty(html)) {
            webView.setVisibility(View.VISIBLE);
            // The web view needs time to render before its height means anything, so the
            // measurement is scheduled below rather than done here.
            webView.loadData(html, "text/html; charset=UTF-8", null);
            // measure the rendered page once it has had time to lay out
            Observable.just(null)
                    .delay(1000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            updateWebHeight();
                        }
                    });
        } else {
            // An empty introduction hides the web view without changing the toggle label or
            // webHeight.
            webView.setVisibility(View.GONE);
        }
    }

    private void updateWebHeight() {
        webHeight = webView.getHeight();
        // Converts 314 dp to pixels for this screen; at density 2 that is 628 px.
        int dp2px = DeviceUtils.dpToPx(callback, 314);
        Logger.d("CoachInfoFragment", "initWebHeight: height = " + webHeight);
        Logger.d("CoachInfoFragment", "initWebHeight: dp2px = " + dp2px);
        // With a 628 px limit, a 900 px page shows the toggle and is folded to 628 px, while a 500
        // px page hides the toggle and stays at full height.
        readMoreText.setVisibility(webHeight > dp2px ? View.VISIBLE : View.GONE);
        if (webHeight > dp2px) {
            collapseAbout();
        }
    }

    private void setRankStyle(TextView rankText, String level) {
        // Levels "1" and "3" get the yellow style and "2" and "4" the orange one; any other level
        // keeps the current style, and a null level throws NullPointerException in the switch.
        switch (level) {
            case "1":
            case "3":
                rankText.setBackgroundResource(R.drawable.shape_coach_yellow);
                rankText.setTextColor(Color.parseColor("#FFD133"));
                break;
            case "2":
            case "4":
                rankText.setBackgroundResource(R.drawable.shape_coach_orange);
                rankText.setTextColor(Color.parseColor("#FF8550"));
                break;
            default:
                break;
        }
    }

    @Override
    public void setFirstRank(String ranking, String level) {
        // An empty or null ranking hides the label; the four rank setters work the same way, each
        // on its own label.
        gcwRankText.setVisibility(TextUtils.isEmpty(ranking) ? View.GONE : View.VISIBLE);
        gcwRankText.setText(ranking);
        setRankStyle(gcwRankText, level);
    }

    @Override
    public void setSecondRank(String ranking, String level) {
        pwRankText.setVisibility(TextUtils.isEmpty(ranking) ? View.GONE : View.VISIBLE);
        pwRankText.setText(ranking);
        setRankStyle(pwRankText, level);
    }

    @Override
    public void setThirdRank(String ranking, String level) {
        gcwRank2Text.setVisibility(TextUtils.isEmpty(ranking) ? View.GONE : View.VISIBLE);
        gcwRank2Text.setText(ranking);
        setRankStyle(gcwRank2Text, level);
    }

    @Override
    public void setFourthRank(String ranking, String level) {
        pwRank2Text.setVisibility(TextUtils.isEmpty(ranking) ? View.GONE : View.VISIBLE);
        pwRank2Text.setText(ranking);
        setRankStyle(pwRank2Text, level);
    }

    @Override
    public void openAttentionList(String userid) {
        // The same list screen serves both lists: type 1 here and type 2 in openFansList, and an
        // empty user id opens nothing.
        if (!StringUtil.isEmpty(userid)) {
            startActivity(new Intent(callback, ZBAttentionPersonActivity.class)
                    .putExtra("type", 1)
                    .putExtra("user_id", userid));
        }
    }

    @Override
    public void openFansList(String userid) {
        if (!StringUtil.isEmpty(userid)) {
            startActivity(new Intent(callback, ZBAttentionPersonActivity.class)
                    .putExtra("type", 2)
                    .putExtra("user_id", userid));
        }
    }

    @Override
    public void showInfo(String infoUrl, String classPic, String className) {
        // The class picture and name travel as share extras along with the detail URL.
        startActivity(new Intent(callback, WebBannerActivity.class)
                .putExtra("info_url", infoUrl)
                .putExtra("key_share", 2)
                .putExtra("course_url", classPic)
                .putExtra("course_resume", className));
    }

    @Override
    public void setVideoIconVisible(boolean visible) {
        videoIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setVideoLayoutVisible(boolean visible) {
        // The controller bar and the full-screen button always share the same visibility.
        controllerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        fullScreenButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isVideoPlaying() {
        return videoPlayer.isPlaying();
    }

    @Override
    public void setVideoPlaying(boolean playing) {
        if (playing) {
            // Focus is requested before start so the VideoView receives key events during
            // playback.
            videoPlayer.requestFocus();
            videoPlayer.start();
        } else {
            videoPlayer.pause();
        }
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void showLoading(boolean isShow) {
        // The music progress bar serves as the loading indicator; true shows it and false removes
        // it from the layout.
        musicProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
