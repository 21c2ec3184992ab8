/*
 * Plays a recorded stream behind a two-page ViewPager: page 1 holds a LiveRoomFragment overlay,
 * and page 0 holds an empty fragment that leaves the video clear. Playback starts only when an
 * EventBus LiveJoinData event brings a non-empty playback_url, and a VideoController event
 * attaches controls to the same video view. onPause saves the position and onResume seeks back to
 * it, while the paused flag stops the buffering and prepared callbacks from restarting playback in
 * the background. When the video completes, a finish string is posted on EventBus; on an error, a
 * dialog is shown and the activity finishes when it is dismissed.
 */
package com.dralevo.squaredance.live;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.LiveJoinEntity;
import com.dralevo.squaredance.live.controller.LivePicController;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.view.TextureVideoView;
import com.dralevo.view.video2.VideoController;

import de.greenrobot.event.EventBus;

import io.vov.vitamio.MediaPlayer;

public class UpBackUserActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private TextureVideoView videoView;
    private ProgressBar progressBar;
    private ImageView fullScreenButton;
    private ImageView finishButton;
    private ImageView coverHead;
    private VideoController playerController;
    /**
     * Updated in onConfigurationChanged; onBackPressed uses it to choose between leaving and
     * returning to portrait.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Saved in onPause and sought to in onResume; it is 0 on the first resume, so playback then
     * starts from the beginning.
     */
    private long playPosition;
    /**
     * True between onPause and onResume. The prepared and buffering-end callbacks check it so they
     * do not start the video while the screen is hidden.
     */
    private boolean paused;
    private View topMask;
    private View bottomMask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with unregister in onDestroy. Until this call, neither the playback-url event nor
        // the controller event reaches this screen.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // The null check covers a resume before initView has found the view.
        if (videoView != null) {
            videoView.seekTo(playPosition);
            videoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (videoView != null) {
            playPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        videoView.release();
        if (playerController != null) {
            // The controller exists only if a VideoController event arrived; clearing its messages
            // stops it from driving the released player.
            playerController.clearMessages();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_up_back_user);
        viewPager = (ViewPager) findView(R.id.view_pager);
        videoView = (TextureVideoView) findView(R.id.surface_view);
        progressBar = (ProgressBar) findView(R.id.probar);
        fullScreenButton = (ImageView) findView(R.id.iv_live_full);
        finishButton = (ImageView) findView(R.id.iv_live_finish);
        coverHead = (ImageView) findView(R.id.iv_head);
        topMask = (View) findView(R.id.view_mengban_top);
        bottomMask = (View) findView(R.id.view_mengban_bottom);
    }

    @Override
    protected void initData() {
        viewPager.setAdapter(new UpBackPagerAdapter(getSupportFragmentManager()));
        // Opens on page 1, so the room overlay shows first and the user swipes to page 0 for a
        // clear view.
        viewPager.setCurrentItem(1);
        String liveCover = getIntent().getStringExtra("live_cover");
        // The cover stays on screen until buffering ends or the video is prepared, and both of
        // those hide it.
        if (!TextUtils.isEmpty(liveCover)) {
            LivePicController controller = new LivePicController();
            controller.loadPicture(UpBackUserActivity.this, liveCover, coverHead);
        } else {
            coverHead.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initListener() {
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A plain String event; whoever subscribes to it decides what finishing means.
                EventBus.getDefault().post("UP_BACK_USER_ACTIVITY_FINISH");
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {

                switch (what) {
                    // Buffering pauses the video and shows the spinner. When buffering ends,
                    // playback restarts only if the activity is not paused.
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        progressBar.setVisibility(View.VISIBLE);
                        videoView.pause();
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        coverHead.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        if (!paused) {
                            videoView.start();
                        }
                        break;
                }
                return false;
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                Logger.d(TAG, TAG + " onError what =" + what + "   extra = " + extra);
                DialogFactory.getInstance().showMessage(UpBackUserActivity.this, null,
                        "回放正在处理中", null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                // Returning true reports the error as handled; the dialog's dismissal is the only
                // path that finishes the activity here.
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                coverHead.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (!paused) {
                    videoView.start();
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The full-screen and close buttons show only when page 0 has fully settled, with
                // an offset of exactly 0.
                if (positionOffset == 0 && position == 0) {
                    fullScreenButton.setVisibility(View.VISIBLE);
                    finishButton.setVisibility(View.VISIBLE);
                } else {
                    fullScreenButton.setVisibility(View.GONE);
                    finishButton.setVisibility(View.GONE);
                }
                // Mask alpha follows the swipe from page 0 toward page 1. For example, halfway
                // (offset 0.5) gives alpha 0.5, page 0 at rest gives 0 and hides the masks, and
                // page 1 keeps them fully opaque.
                if (position == 0) {
                    topMask.setAlpha(positionOffset);
                    bottomMask.setAlpha(positionOffset);
                } else {
                    topMask.setAlpha(1.0f);
                    bottomMask.setAlpha(1.0f);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
        fullScreenButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    public void onEvent(LiveJoinEntity.LiveJoinData data) {
        // An empty or missing playback_url is ignored, so nothing plays and the cover and spinner
        // stay.
        if (!TextUtils.isEmpty(data.playback_url))
            playVideo(data.playback_url);

    }

    public void onEvent(VideoController videoController) {
        // Kept so onDestroy can clear its messages; the controller then drives this activity's
        // video view.
        playerController = videoController;
        videoController.setMediaPlayer(videoView);
    }

    private void playVideo(String url) {
        // Only sets the source. Playback begins in the prepared listener, and only if the activity
        // is not paused.
        videoView.setVideoPath(url);
        videoView.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_live_full:
                // Hides both buttons at once and returns to the overlay page; onPageScrolled hides
                // them again during the swipe.
                fullScreenButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.GONE);
                viewPager.setCurrentItem(1);
                break;
            case R.id.iv_live_finish:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape the first back press only switches back to portrait, and a second press
        // leaves.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            super.onBackPressed();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        // The window is made full-screen whenever the new orientation is not portrait, and the
        // flag is cleared when it returns.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when it has no fragment for a position, so each
     * page's fragment is created once and then reused.
     */
    private class UpBackPagerAdapter extends FragmentPagerAdapter {

        UpBackPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new LiveEmptyFragment();
            }
            return new LiveRoomFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
