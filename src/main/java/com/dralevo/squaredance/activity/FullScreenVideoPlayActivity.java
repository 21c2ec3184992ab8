/*
 * Plays one video URL full screen, with a tap-toggled play button and controller bar, then reports
 * where playback stopped. initView builds the views and attaches VideoController2 to the
 * VideoView. initData reads video_url and the start offset mPosition, and initListener starts
 * playback and seeks to that offset. The lifecycle methods save and restore the offset, and
 * onDestroy posts the URL and last offset on EventBus.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.entity.SmallVideoInfo;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.view.video2.VideoController2;

import de.greenrobot.event.EventBus;

public class FullScreenVideoPlayActivity extends BaseActivity implements View.OnClickListener {
    VideoView surfaceView;
    View videoContainer;
    VideoController2 playerController;
    View controllerView;
    View videoClick;
    ImageView ivCover;
    ImageView ivPlay;
    ImageView ivFullScreen;
    TextView downloadRate;

    private boolean prepared;
    private String videoUrl;
    /**
     * Offset in milliseconds shared by the lifecycle methods: it is set from the intent or in
     * onPause, reset to 0 after each seek, and posted in onDestroy.
     */
    int position;
    /**
     * Records whether the video was playing when the screen paused; onResume only restarts
     * playback in that case.
     */
    boolean wasPlaying;


    @Override
    protected void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen_video_player);

        videoClick = findViewById(R.id.video_click);
        videoContainer = findViewById(R.id.view_video);
        ivCover = (ImageView) findViewById(R.id.iv_video_cover);
        surfaceView = (VideoView) findViewById(R.id.surface_view);
        controllerView = findViewById(R.id.video_player_controller);
        downloadRate = (TextView) findView(R.id.download_rate);
        ivFullScreen = (ImageView) findViewById(R.id.iv_full_screen);
        ivPlay = (ImageView) findViewById(R.id.iv_video);
        // The player and its size listener are set up before any path is given, so onPrepared also
        // applies to the first load.
        initPlayer();
    }

    @Override
    protected void initData() {
        Intent data = getIntent();
        videoUrl = data.getStringExtra("video_url");
        position = data.getIntExtra("mPosition", 0);
    }

    @Override
    protected void initListener() {
        videoClick.setOnClickListener(this);
        ivFullScreen.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        // togglePlayback loads videoUrl on its first run, so initData must already have read the
        // URL; a null URL leaves the player idle.
        togglePlayback();
        toggleControls();
        wasPlaying = false;
        surfaceView.start();
        // An intent offset above 0 seeks once and is then cleared, so onResume does not seek to it
        // again.
        if (position > 0) {
            surfaceView.seekTo(position);
            position = 0;
        }
    }

    private void initPlayer() {
        playerController = new VideoController2(this);
        playerController.bindViews(controllerView);
        playerController.setPlayRes(R.mipmap.icon_jiaolianzhuye_bofang);
        playerController.setMediaPlayer(surfaceView);
        surfaceView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int videoViewHeight = mp.getVideoHeight();
                int videoViewWidth = mp.getVideoWidth();
                Logger.d("setOnPreparedListener", "videoHeight = " + videoViewHeight);
                Logger.d("setOnPreparedListener", "videoWidth = " + videoViewWidth);
                // Zero or negative dimensions skip the resize and leave the layout as it is.
                if (videoViewWidth <= 0 || videoViewHeight <= 0) {
                    return;
                }
                // The view keeps its height and takes the video's aspect ratio for its width; for
                // example, a 720x1280 video in a 1080-pixel-tall view gets width (int)(1080 ×
                // 0.5625) = 607.
                float vdoRatio = (float) videoViewWidth / (float) videoViewHeight;
                int mVHeight = surfaceView.getHeight();
                int mVWidth = (int) (surfaceView.getHeight() * vdoRatio);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams.width = mVWidth;
                layoutParams.height = mVHeight;
                surfaceView.setLayoutParams(layoutParams);
                surfaceView.requestLayout();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_video:
                togglePlayback();
                break;
            case R.id.video_click:
                toggleControls();
                break;
            case R.id.iv_full_screen:
                // The full-screen button closes this screen.
                finish();
                break;
        }
    }

    @Override
    public void onPause() {
        // The offset and the playing state are read before pause, because pausing makes
        // isVideoPlaying return false.
        position = surfaceView.getCurrentPosition();
        wasPlaying = isVideoPlaying();
        surfaceView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (wasPlaying) {
            // Playback resumes automatically only when getNetworkType() returns 1; otherwise
            // wasPlaying stays true for the next resume.
            if (DeviceUtils.getNetworkType() == 1) {
                surfaceView.start();
                wasPlaying = false;
            }
        }
        if (position > 0) {
            surfaceView.seekTo(position);
            position = 0;
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Because onPause runs before onDestroy, position here is the offset saved at the last
        // pause.
        EventBus.getDefault().post(new EventEntity("KEY_VIDEO_INFO", new SmallVideoInfo(videoUrl, position)));
        if (playerController != null) {
            playerController.clearMessages();
        }
        super.onDestroy();
    }

    public void togglePlayback() {
        if (isVideoPlaying()) {
            ivPlay.setImageResource(R.mipmap.icon_jiaolianzhuye_bofang);
            setPlaybackState(false);
        } else if (videoUrl != null) {
            // prepared ensures setVideoPath runs only once; later calls only start or pause the
            // same source.
            if (!prepared) {
                prepared = true;
                playVideo(videoUrl);
            }
            ivPlay.setImageResource(R.mipmap.icon_zanting);
            setPlaybackState(true);
        }
    }

    public void toggleControls() {
        // The play button's visibility serves as the toggle state, and the controller bar and
        // full-screen button follow it.
        if (ivPlay.getVisibility() == View.VISIBLE) {
            setPlayButtonVisible(false);
            setControlsVisible(false);
        } else {
            setPlayButtonVisible(true);
            setControlsVisible(true);
        }
    }

    public boolean isVideoPlaying() {
        return surfaceView.isPlaying();
    }

    public void setPlayButtonVisible(boolean isVisible) {
        ivPlay.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setPlaybackState(boolean isPlaying) {
        if (isPlaying) {
            surfaceView.requestFocus();
            surfaceView.start();
        } else {
            surfaceView.pause();
        }
    }

    public void setControlsVisible(boolean isVisible) {
        controllerView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        ivFullScreen.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    public void playVideo(String path) {
        ivCover.setVisibility(View.GONE);
        surfaceView.setVideoPath(path);
    }
}
