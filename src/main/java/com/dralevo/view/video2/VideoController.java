/*
 * Runs a playback control overlay on top of a Vitamio MediaPlayerControl. It keeps a seek bar and
 * time labels in step with the player, toggles play and pause, and turns horizontal finger drags
 * into seeks. bindViews looks up the child views in a given root view and then calls show. A
 * Handler that dispatches to this class's handleMessage carries two messages: SHOW_PROGRESS
 * refreshes the display and reschedules itself about once a second while shown, and FADE_OUT hides
 * the overlay. Touch, key and seek-bar callbacks call the player without a null check, so
 * setMediaPlayer must come before any input.
 */
package com.dralevo.view.video2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.util.Logger;

import io.vov.vitamio.utils.Log;
import io.vov.vitamio.utils.StringUtils;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.OutlineTextView;

public class VideoController extends FrameLayout implements Handler.Callback {

    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;

    /**
     * Duration as last read by updateProgress. The seek-bar callbacks use it to turn 0–1000
     * progress into milliseconds, so it is 0 until the first progress update.
     */
    private long duration;

    private boolean showing;
    private boolean tracking;
    private boolean instantSeeking = false;
    private boolean initialized = false;
    private boolean fullScreen = false;
    /**
     * Gesture state: 0 means no gesture has been claimed yet, and 3 means a horizontal seek is in
     * progress; this class sets no other value.
     */
    private int touchMode = 0;
    /**
     * Raw screen coordinates of the current reference point; -1 means no gesture is active, and
     * ACTION_UP resets both to -1.
     */
    private float downY = -1,downX = -1;// 正在移动的
    /**
     * Raw Y at ACTION_DOWN; the vertical offset from it sets the seek factor.
     */
    private float startY;
    private float startVolume;
    /**
     * screenMinSize is filled lazily on the first touch from the display metrics and is not
     * recomputed after that.
     */
    private int screenMinSize,maxVolume;
    /**
     * Player position captured at the first seek preview of a gesture; 0 means not yet captured.
     */
    private long seekStartPosition;//开始滑动的时候
    private int playResId = R.mipmap.play;
    private AudioManager audioManager;

    private String fileName;
    private ImageView pauseButton;
    private SeekBar seekBar;
    private TextView durationText, currentTimeText, remainingTimeText, titleText, touchTimeText;
    private View rootView;
    private OutlineTextView infoView;
    private RelativeLayout controllerLayout;

    private Context context;
    private MediaController.MediaPlayerControl mediaPlayer;
    private ShownListener shownListener;
    private HiddenListener hiddenListener;
    private BackPressListener backPressListener;
    private FullScreenListener fullScreenListener;
    private int animationStyle;
    private PlayListener playListener;

    public VideoController(Context context) {
        super(context);
        if (!initialized) {
            if (initAudio(context)) {
                setDefaultAnimation();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(this);
    /**
     * Cancels both pending timers, which stops the progress loop and any scheduled hide.
     */
    public void clearMessages(){
        mHandler.removeMessages(FADE_OUT);
        mHandler.removeMessages(SHOW_PROGRESS);
    }
    public TextView getTv_touch_time() {
        return touchTimeText;
    }


    /**
     * The stored context is later cast to Activity in onTouchEvent, so the controller needs an
     * Activity context.
     */
    private boolean initAudio(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return true;
    }

    @Override
    public void onFinishInflate() {
        if (rootView != null)
            bindViews(rootView);
    }

    private void setDefaultAnimation() {
        this.animationStyle = android.R.style.Animation;
    }

    /**
     * Any lookup may return null, and each optional view is null-checked before use. The seek bar
     * is set to a 0–1000 scale, so progress is in tenths of a percent. Ending with show() makes
     * the overlay visible and starts the progress loop.
     */
    public void bindViews(View rootView) {
        controllerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_video_controller);
        pauseButton = (ImageView) rootView.findViewById(R.id.iv_pause);
        if (pauseButton != null) {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(mPauseListener);
        }
        seekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (seekBar instanceof SeekBar) {
                seekBar.setOnSeekBarChangeListener(seekBarListener);
            }
            seekBar.setMax(1000);
        }
        remainingTimeText = (TextView) rootView.findViewById(R.id.tv_d_duration);
        durationText = (TextView) rootView.findViewById(R.id.tv_duration);
        currentTimeText = (TextView) rootView.findViewById(R.id.tv_time);
        titleText = (TextView) rootView.findViewById(R.id.tv_video_title);
        touchTimeText = (TextView) rootView.findViewById(R.id.tv_touch_time);
        ImageView backToBigScreenView = (ImageView) rootView.findViewById(R.id.iv_back);
        ImageView fullScreenView = (ImageView) rootView.findViewById(R.id.iv_full_screen);
        if (fullScreenView != null) {
            fullScreenView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the local flag and reports the new value; the flag is kept only here
                    // and is not read from the host.
                    fullScreen = !fullScreen;
                    fullScreenListener.onFullScreenChanged(fullScreen);
                }
            });
        }
        if(backToBigScreenView != null){
            backToBigScreenView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (backPressListener != null) {
                        backPressListener.onBackPressed();
                    }
                }
            });
        }
        if (titleText != null) {
            titleText.setText(fileName);
        }
        show();
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mediaPlayer = player;
        updatePlayButton();
    }

    public void setInstantSeeking(boolean seeking) {
        instantSeeking = seeking;
    }

    /**
     * 36,000,000 ms is ten hours, so the overlay stays up until hide() or a key hides it.
     */
    public void show() {
        showWithTimeout(36000000);
    }

    public void setFileName(String name) {
        fileName = name;
        if (titleText != null) {
            titleText.setText(fileName);
        }
    }
    public void setInfoView(OutlineTextView v) {
        infoView = v;
    }
    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }
    /**
     * The listener fires only on the hidden→shown transition. The progress message is posted on
     * every call. Any earlier FADE_OUT is replaced, so only the newest timeout counts, while a
     * timeout of 0 leaves an already-pending hide in place.
     */
    public void showWithTimeout(int timeout) {
        if (!showing) {
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }

            setVisibility(VISIBLE);
            showing = true;

            if (shownListener != null) {
                shownListener.onShown();
            }
        }
        updatePlayButton();

        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        }
    }
    /**
     * showing is cleared even if the visibility change throws. The hidden listener fires only when
     * the overlay was actually showing.
     */
    public void hide() {
        if (showing) {
            try {
                mHandler.removeMessages(SHOW_PROGRESS);
                setVisibility(GONE);
            } catch (IllegalArgumentException ex) {
                Log.d("MediaController already removed");
                ErrorReporter.report(ex);
            }
            showing = false;

            if (hiddenListener != null) {
                hiddenListener.onHidden();
            }
        }
    }
    public void setOnShownListener(ShownListener l) {
        shownListener = l;
    }
    public void setOnHiddenListener(HiddenListener l) {
        hiddenListener = l;
    }
    /**
     * Returns 0 without touching the UI when there is no player or the user is dragging the seek
     * bar. Example: position 45,000 ms of 180,000 gives progress 250, and a buffer of 40% gives
     * secondary progress 400. A duration of 0 or less leaves the thumb where it is but still
     * updates the labels.
     */
    private long updateProgress() {
        if (mediaPlayer == null || tracking)
            return 0;
        long position = mediaPlayer.getCurrentPosition();
        long duration = mediaPlayer.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = mediaPlayer.getBufferPercentage();
            seekBar.setSecondaryProgress(percent * 10);
        }

        this.duration = duration;

        if (durationText != null)
            durationText.setText(StringUtils.generateTime(this.duration));
        if (currentTimeText != null)
            currentTimeText.setText(StringUtils.generateTime(position));
        if (remainingTimeText != null)
            remainingTimeText.setText("-" + StringUtils.generateTime(this.duration - position));
        return position;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.d("MyVideoController", "onTouchEvent = " + event.getAction());
        showWithTimeout(36000000);

        // Display metrics are read on every event, because xdpi is needed for the centimetre
        // conversions below.
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if(screenMinSize == 0){
            screenMinSize = Math.min(dm.widthPixels, dm.heightPixels);
        }
        float elevation = 0;
        float length = 0;
        // Before any ACTION_DOWN both deltas stay 0, so the ratio is 0/0 = NaN, and NaN > 2.0 is
        // false. A purely vertical move gives Infinity, which counts as steep.
        if (downX != -1 && downY != -1) {
            elevation = event.getRawY() - downY;
            length = event.getRawX() - downX;
        }
        float elevationXRatio = Math.abs(elevation / length);
        // Converts horizontal pixels to centimetres: 400 px at 400 dpi is 1 inch, or 2.54 cm.
        float lengthCm =  length / dm.xdpi * 2.54f;
        // With no vertical offset the factor is 1; moving up by one inch of xdpi gives 3, and
        // moving down is clamped to 1. adjustSeek divides its step by this factor, so sliding
        // upward makes the seek finer.
        float seekFactor = Math.max(1.0f, ((startY - event.getRawY()) / dm.xdpi + 0.5f) * 2f);//seekBar速率 向上滑速率会增大
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downY = startY = event.getRawY();
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                touchMode = 0;
                downX = event.getRawX();
            }
                break;
            case MotionEvent.ACTION_UP: {
                if (touchMode == 0) {
                }
                if (touchMode == 3) {
                    // A seek is committed on release only if the gesture was already claimed as a
                    // horizontal seek.
                    adjustSeek(Math.round(seekFactor), lengthCm, true);
                }
                downX = -1;
                downY = -1;
            }
                break;
            case MotionEvent.ACTION_MOVE: {
                // 主要是竖直滑动时不调节进度
                if (touchMode != 3 && elevationXRatio > 2.0) {
                    // A steep move before a seek is claimed either re-anchors the reference point,
                    // when vertical travel is at least 5% of the shorter screen side (54 px on a
                    // 1080 px side), or is declined by returning false.
                    if (!(Math.abs(elevation / screenMinSize) < 0.05)) {
                        downY = event.getRawY();
                        downX = event.getRawX();
                        break;
                    }
                    return false;
                }
                // Moves only preview the target time; the seek itself happens on ACTION_UP.
                adjustSeek(Math.round(seekFactor), lengthCm, false);
            }
                break;
            default:
                break;
        }
        // The down event is always consumed so later events arrive; after that, only a horizontal seek (mode 3) consumes.
        return touchMode != 0 || event.getAction() == MotionEvent.ACTION_DOWN;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        Logger.d("MyVideoController", "onTrackballEvent = " + ev.getAction());
        showWithTimeout(36000000);
        return false;
    }

    /**
     * Play/pause keys toggle only on the first ACTION_DOWN, but repeats and ACTION_UP are consumed
     * too, so the toggle runs once per press. Back and menu hide the overlay and return true
     * without passing the key on.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.d("MyVideoController", "dispatchKeyEvent = " + event.getAction());
        int keyCode = event.getKeyCode();
        if (event.getRepeatCount() == 0 && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE
        )) {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                togglePlayPause();
            showWithTimeout(36000000);
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                updatePlayButton();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            hide();
            return true;
        } else {
            showWithTimeout(36000000);
            return super.dispatchKeyEvent(event);
        }
    }

    private View.OnClickListener mPauseListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayPause();
            showWithTimeout(36000000);
        }
    };

    /**
     * The icon shows pause while playing and the configurable play resource otherwise.
     */
    private void updatePlayButton() {
        if (pauseButton == null || mediaPlayer == null)
            return;
        if (mediaPlayer.isPlaying())
            pauseButton.setImageResource(R.mipmap.icon_zanting);
        else
            pauseButton.setImageResource(playResId);
    }

    public void setPlayRes(int res) {
        this.playResId = res;
    }

    /**
     * The play listener is notified before start(), and only when resuming, not when pausing.
     */
    private void togglePlayPause() {
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
        else {
            if (playListener != null) {
                playListener.onPlay();
            }
            mediaPlayer.start();
        }
        updatePlayButton();
    }

    /**
     * The button and seek bar are enabled together with the container.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    public static interface ShownListener {
        public void onShown();
    }
    public static interface HiddenListener {
        public void onHidden();
    }
    public static interface BackPressListener{
        public void onBackPressed();
    }
    public static interface PlayListener {
        public void onPlay();
    }
    public static interface FullScreenListener{
        public void onFullScreenChanged(boolean isFullScreen);
    }

    /**
     * The next refresh is scheduled for the next whole second of playback: at position 12,340 ms
     * the delay is 660 ms. The loop stops once the overlay is hidden or a drag begins.
     */
    @Override
    public boolean handleMessage(Message msg) {
        long pos;
        switch (msg.what) {
            case FADE_OUT:
                hide();
                break;
            case SHOW_PROGRESS:
                pos = updateProgress();
                if (!tracking && showing) {
                    msg = mHandler.obtainMessage(SHOW_PROGRESS);
                    mHandler.sendMessageDelayed(msg, 1000 - pos % 1000);
                    updatePlayButton();
                }
                break;
        }
        return false;
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            tracking = true;
            showWithTimeout(36000000);
            mHandler.removeMessages(SHOW_PROGRESS);

            if (instantSeeking) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
            if (infoView != null) {
                infoView.setText("");
                infoView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser)
                return;
            // Example: duration 200,000 ms at progress 375 maps to 75,000 ms.
            long newPosition = (duration * progress) / 1000L;
            String time = StringUtils.generateTime(newPosition);
            if (instantSeeking)
                mediaPlayer.seekTo((int) newPosition);
            if (infoView != null)
                infoView.setText(time);
            if (currentTimeText != null)
                currentTimeText.setText(time);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Without instant seeking the player jumps once, on release. The stream is unmuted
            // either way. tracking is cleared before the loop is restarted one second later, so
            // that updateProgress runs again.
            if (!instantSeeking)
                mediaPlayer.seekTo((int) (duration * bar.getProgress() / 1000L));
            if (infoView != null) {
                infoView.setText("");
                infoView.setVisibility(View.GONE);
            }
            showWithTimeout(36000000);
            mHandler.removeMessages(SHOW_PROGRESS);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            tracking = false;
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
        }
    };

    public void setOnBackPressListener(BackPressListener l){
        backPressListener = l;
    }
    public void setOnFullScreenListener(FullScreenListener l){
        fullScreenListener = l;
    }


    /**
     * Drags shorter than 1 cm do nothing; if such a drag is released, the captured start is
     * cleared and no seek happens. The start position is captured once per gesture, so every
     * preview is measured from where the drag began rather than added up.
     */
    private void adjustSeek(int seekSpeed, float xElevationCm, boolean commit) {
        if (seekSpeed == 0) {
            seekSpeed = 1;
        }
        if (Math.abs(xElevationCm) < 1) {
            if (commit) {
                seekStartPosition = 0;
            }
            return;
        }
        if (touchMode == 0 || touchMode == 3) {
            touchMode = 3;
            if (seekStartPosition == 0) {// 初始化
                seekStartPosition = mediaPlayer.getCurrentPosition();
            }
            long length = mediaPlayer.getDuration();
            long position = seekStartPosition;
            Logger.d("MyVideoController", "seek length = " + length);
            Logger.d("MyVideoController", "seek time = " + position);

            //计算seek
            int seekTime =  (int)((600000 * Math.pow(Math.abs(xElevationCm / 8), 4) + 3000)
                    * Math.signum(xElevationCm) / seekSpeed);

            // Clamps the target into [0, length] so the preview and the seek never leave the
            // media.
            if(seekTime > 0 && (position + seekTime > length)){
                seekTime = (int)(length - position);
            }
            if(seekTime < 0 && (position + seekTime < 0)){
                seekTime = (int)(0 - position);
            }
            Logger.d("MyVideoController", "seek position = " + position);
            Logger.d("MyVideoController", "seek time = " + StringUtils.generateTime(position + seekTime));

            if (touchTimeText != null) {
                touchTimeText.setVisibility(View.VISIBLE);
                touchTimeText.setText(StringUtils.generateTime(position + seekTime) + "/" + StringUtils.generateTime(length));
            }
            // The seek is committed only on release and only with a known positive duration;
            // afterwards the start is cleared for the next gesture.
            if(commit && length > 0){
                mediaPlayer.seekTo((int) (position + seekTime));
                seekStartPosition = 0;
            }
        }
    }
}
