/*
 * Plays a live stream for a viewer through a Vitamio-backed TextureVideoView. Playback begins when
 * a LiveJoinEntity.LiveJoinData arrives on EventBus. LivePauseEntity and LiveResumeEntity events
 * for the same room show the pause cover or schedule a restart, and the restart runs through
 * handler message 1 two seconds later. The paused flag mirrors the activity lifecycle so that
 * player callbacks do not start video in the background, and savedPosition carries the position
 * across pause and resume. The pager works as on the anchor screen, and tracking orientation lets
 * back leave landscape first.
 */
package com.dralevo.squaredance.live;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.circle.BaseFragment;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.LiveJoinEntity;
import com.dralevo.squaredance.entity.LivePauseEntity;
import com.dralevo.squaredance.entity.LiveResumeEntity;
import com.dralevo.squaredance.live.controller.LivePicController;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.view.TextureVideoView;

import de.greenrobot.event.EventBus;

import io.vov.vitamio.MediaPlayer;

/**
 * 用户主界面
 */
public class UpLiveUserActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

    private TextureVideoView videoView;

    private ViewPager viewPager;
    private ImageView headImage;
    private ImageView fullButton;
    private ImageView finishButton;
    private View topMask;
    private View bottomMask;
    private ProgressBar progressBar;
    private ImageView backgroundImage;
    private TextView pauseTipView;

    /**
     * Null until a join event with a pull URL arrives. Both handler message 1 and info code 1002
     * read its pull_url.
     */
    private LiveJoinEntity.LiveJoinData joinData;
    /**
     * Pause and resume events are compared against this id, so both are ignored until a join event
     * sets it.
     */
    private String liveRoomId;
    /**
     * Written by the join event, the pause and resume events, and onPrepared.
     */
    private String liveStatus;
    /**
     * Created on the activity's thread with this activity as its callback. Message 1 is the only
     * one it acts on.
     */
    private Handler handler = new Handler(this);

    /**
     * Set by startPlay. handleMessage uses it to decide between restarting the current stream and
     * opening the join URL.
     */
    private String pullUrl;
    private long lastPlayTime;
    /**
     * Captured in onPause and sought to in onResume. It is 0 on the first resume.
     */
    private long savedPosition;
    /**
     * True between onPause and onResume. Every start triggered by a player callback or the handler
     * checks it first.
     */
    private boolean paused;

    /**
     * Assumed portrait at first, and updated only when onConfigurationChanged is delivered.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);

        super.onCreate(savedInstanceState);

        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        // Drops any pending delayed start, so the handler does not touch the player after it is
        // released.
        handler.removeMessages(1);

        videoView.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

        if (videoView != null) {
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;

        if (videoView != null) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_up_live_user);

        viewPager = findView(R.id.view_pager);

        videoView = findView(R.id.videoView);

        headImage = findView(R.id.iv_head);

        progressBar = (ProgressBar) findView(R.id.probar);

        fullButton = findView(R.id.iv_live_full);

        finishButton = findView(R.id.iv_live_finish);

        topMask = findView(R.id.view_mengban_top);

        bottomMask = findView(R.id.view_mengban_bottom);

        backgroundImage = findView(R.id.iv_background);

        pauseTipView = findView(R.id.tv_pause_tip);
    }

    @Override
    protected void initData() {
        // Opens on page 1, the room page, with the overlay masks opaque.
        viewPager.setAdapter(new LiveUserPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(1);

        // The cover stays in headImage until onPrepared or the end of buffering hides it. With no
        // cover, the view is hidden right away.
        String liveCover = getIntent().getStringExtra("live_cover");
        if (!TextUtils.isEmpty(liveCover)) {
            new LivePicController().loadPicture(this, liveCover, headImage);
        } else {
            headImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Unlike the anchor screen, there is no room-id guard, so the buttons and masks
                // follow scrolling from the start.
                if (positionOffset == 0 && position == 0) {
                    fullButton.setVisibility(View.VISIBLE);
                    finishButton.setVisibility(View.VISIBLE);
                } else {
                    fullButton.setVisibility(View.GONE);
                    finishButton.setVisibility(View.GONE);
                }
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

        // Returning true consumes the error. The dialog has no button listener, and dismissing it
        // in any way finishes the activity.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                DialogFactory.getInstance().showConfirm(UpLiveUserActivity.this, null, "当前网络不佳", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                return true;
            }
        });

        // Hides every loading and pause view. It also queues message 1 for 2000 ms later, which
        // starts playback again if it is not paused.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Logger.d("UpLiveUserActivity", "setOnPreparedListener mp = " + mp);

                backgroundImage.setVisibility(View.GONE);
                pauseTipView.setVisibility(View.GONE);
                headImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (!paused) {
                    videoView.start();
                }

                liveStatus = "1";
                handler.sendEmptyMessageDelayed(1, 2000);
            }
        });

        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Logger.d("UpLiveUserActivity", "setOnInfoListener mp = " + mp + " what = " + what + " extra = " + extra);

                switch (what) {
                    // Shows the spinner and pauses the player until buffering ends or info code
                    // 704 arrives.
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        progressBar.setVisibility(View.VISIBLE);
                        videoView.pause();
                        break;

                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    case 704:
                        headImage.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        if (!paused) {
                            videoView.start();
                        }
                        break;

                    // Needs joinData to be set, because it reopens the join URL.
                    case 1002:
                        startPlay(joinData.pull_url);
                        break;

                    case 901:
                        lastPlayTime = System.currentTimeMillis();
                        backgroundImage.setVisibility(View.GONE);
                        pauseTipView.setVisibility(View.GONE);
                        break;
                }

                return false;
            }
        });

        fullButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    /**
     * Events without a pull URL are dropped. Status "1" just plays. Status "2" also plays but puts
     * up the cover and tip. Any other status stores the data without playing.
     */
    public void onEvent(LiveJoinEntity.LiveJoinData liveJoinData) {
        if (!TextUtils.isEmpty(liveJoinData.pull_url)) {
            joinData = liveJoinData;
            liveRoomId = liveJoinData.live_room_id;
            liveStatus = liveJoinData.stat;
            if ("1".equals(liveStatus)) {
                startPlay(liveJoinData.pull_url);
            } else if ("2".equals(liveStatus)) {
                startPlay(liveJoinData.pull_url);
                headImage.setVisibility(View.GONE);
                ImageLoader.loadWhitePlaceholder(this, getIntent().getStringExtra("live_cover"), backgroundImage);
                pauseTipView.setText("主播暂时离开");
                backgroundImage.setVisibility(View.VISIBLE);
                pauseTipView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only on the current room. The UI work runs through runOnUiThread because EventBus calls
     * onEvent on the posting thread.
     */
    public void onEvent(final LivePauseEntity pauseEntity) {
        if (!TextUtils.isEmpty(pauseEntity.live_room_id) && pauseEntity.live_room_id.equals(liveRoomId)) {
            liveStatus = "2";
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.loadWhitePlaceholder(this, getIntent().getStringExtra("live_cover"), backgroundImage);
                    pauseTipView.setText(pauseEntity.body);
                    backgroundImage.setVisibility(View.VISIBLE);
                    pauseTipView.setVisibility(View.VISIBLE);

                    videoView.pause();
                }
            });
        }
    }

    /**
     * Only schedules a start two seconds later. The pause cover is hidden later, by onPrepared or
     * by info code 901.
     */
    public void onEvent(LiveResumeEntity resumeEntity) {
        if (!TextUtils.isEmpty(resumeEntity.live_room_id) && resumeEntity.live_room_id.equals(liveRoomId)) {
            liveStatus = "1";
            handler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    /**
     * Setting the path makes the player prepare. Playback actually starts in onPrepared, not here.
     */
    private void startPlay(String url) {
        pullUrl = url;

        Logger.d("UpLiveUserActivity", "startLive pull_url = " + url);

        videoView.setVideoPath(url);
        videoView.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_live_full:
                fullButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.GONE);
                viewPager.setCurrentItem(1);
                break;

            case R.id.iv_live_finish:
                // Posts the same finish string as the anchor screen. No handler for it appears in
                // this activity.
                EventBus.getDefault().post("UP_LIVE_ANCHOR_ACTIVITY_FINISH");
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // If a stream was opened and the activity is not paused, this resumes it. If nothing has
        // been opened yet, it opens joinData's URL, so joinData must already be set.
        switch (msg.what) {
            case 1:
                if (pullUrl != null) {
                    if (!paused) {
                        videoView.start();
                    }
                } else {
                    startPlay(joinData.pull_url);
                }
                break;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // In landscape, the first back only requests portrait. The next back, after the
        // configuration change is recorded, leaves the screen.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.onBackPressed();
        } else {
            setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        orientation = newConfig.orientation;

        // Portrait shows the status bar and landscape hides it, so the video fills the screen.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Same two pages as the anchor's adapter, but the room page gets no arguments.
     */
    private class LiveUserPagerAdapter extends FragmentPagerAdapter {

        public LiveUserPagerAdapter(FragmentManager fm) {
            super(fm);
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
            }

            return fragment;
        }
    }
}
