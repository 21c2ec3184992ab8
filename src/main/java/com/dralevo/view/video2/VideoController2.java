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
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.util.Logger;

import io.vov.vitamio.utils.Log;
import io.vov.vitamio.utils.StringUtils;
import io.vov.vitamio.widget.OutlineTextView;

/**
 * A view containing controls for a MediaPlayer: a play/pause button, a progress
 * slider and time labels. It keeps the controls in sync with the state of the
 * MediaPlayer and hides itself after 36000000ms unless shown again.
 * Horizontal swipes on the view seek the video.
 */
public class VideoController2 extends FrameLayout implements Handler.Callback {
    /**
     * The Interface ShownListener.
     */
    public interface ShownListener {
        void onShown();
    }

    /**
     * The Interface HiddenListener.
     */
    public interface HiddenListener {
        void onHidden();
    }

    /**
     * The Interface BackPressListener.
     */
    public interface BackPressListener {
        void onBack();
    }

    public interface PlayStartListener {
        void onPlayStart();
    }

    /**
     * The Interface FullScreenListener.
     */
    public interface FullScreenListener {
        void onFullScreenChanged(boolean fullScreen);
    }
    private Context context;
    /**
     * The media player.
     */
    private MediaController.MediaPlayerControl mediaPlayer;

    /**
     * The content view.
     */
    private View contentView;

    /**
     * The instant seeking.
     */
    private boolean instantSeeking = false;

    /**
     * The shown.
     */
    private boolean shown;

    /**
     * The initialized.
     */
    private boolean initialized = false;

    /**
     * The fullscreen.
     */
    private boolean fullScreen = false;

    /**
     * The animation style.
     */
    private int animationStyle;

    /**
     * The duration.
     */
    private long duration;

    /**
     * The on shown listener.
     */
    private ShownListener onShownListener;

    /**
     * The on hidden listener.
     */
    private HiddenListener onHiddenListener;

    /**
     * The backpress listener.
     */
    private BackPressListener backPressListener;

    private PlayStartListener playStartListener;
    /**
     * The fullscreen listener.
     */
    private FullScreenListener fullScreenListener;

    /**
     * The audio manager.
     */
    private AudioManager audioManager;

    /**
     * The gesture mode.
     */
    private int gestureMode = 0;

    /**
     * The start volume.
     */
    private float startVolume;

    /**
     * The start y.
     */
    private float startY;

    /**
     * The touch start y.
     */
    private float touchStartY = -1;
    private float touchStartX = -1;

    /**
     * The max volume.
     */
    private int maxVolume;

    /**
     * The info view.
     */
    private OutlineTextView infoView;

    /**
     * The controller layout.
     */
    private RelativeLayout controllerLayout;

    /**
     * The Pause button.
     */
    private ImageView pauseButton;

    private int playIcon = R.mipmap.play;

    /**
     * The File name.
     */
    private String fileName;

    /**
     * The title view.
     */
    private TextView titleView;

    /**
     * The remaining time.
     */
    private TextView remainingTimeView;

    /**
     * The current time.
     */
    private TextView timeView;

    /**
     * The duration display.
     */
    private TextView durationView;

    /**
     * 进度条提示
     */
    private TextView touchTimeView;

    public TextView getTv_touch_time() {
        return touchTimeView;
    }

    /**
     * The screen size.
     */
    private int screenSize;

    /**
     * The seek start position.
     */
    private long seekStartPosition;

    /**
     * The seeking.
     */
    private boolean seeking;

    /**
     * The seek bar.
     */
    private SeekBar seekBar;

    public VideoController2(Context context) {

        super(context);
        if (!initialized && setupContext(context))
            setDefaultAnimation();
    }


    /**
     * The handler runs on the looper of the thread that builds the view. handleMessage below
     * handles its messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(this);

    /**
     * Drops pending hide (1) and progress (2) messages. Without this, the controller can still be
     * hidden or refreshed later.
     */
    public void clearMessages() {
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    private boolean setupContext(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return true;
    }

    @Override
    public void onFinishInflate() {
        if (contentView != null) {
            bindViews(contentView);
        }
    }


    private void setDefaultAnimation() {
        animationStyle = android.R.style.Animation;
    }

    /**
     * Every view lookup is optional and null-checked, so layouts may omit any control. The binding
     * ends by showing the controller.
     */
    public void bindViews(View v) {
        controllerLayout = (RelativeLayout) v.findViewById(R.id.rl_video_controller);
        pauseButton = (ImageView) v.findViewById(R.id.iv_pause);
        if (pauseButton != null) {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(pauseClickListener);
        }

        seekBar = (SeekBar) v.findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (seekBar instanceof SeekBar) {
                seekBar.setOnSeekBarChangeListener(seekBarListener);
            }
            // The seek bar works in thousandths of the duration; see updateProgress and
            // onProgressChanged.
            seekBar.setMax(1000);
        }

        remainingTimeView = (TextView) v.findViewById(R.id.tv_d_duration);
        durationView = (TextView) v.findViewById(R.id.tv_duration);
        timeView = (TextView) v.findViewById(R.id.tv_time);
        titleView = (TextView) v.findViewById(R.id.tv_video_title);
        touchTimeView = (TextView) v.findViewById(R.id.tv_touch_time);

        ImageView ivBack = (ImageView) v.findViewById(R.id.iv_back);
        ImageView ivFull = (ImageView) v.findViewById(R.id.iv_full_screen);
        if (ivFull != null) {
            ivFull.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the local flag and reports the new state.
                    fullScreen = !fullScreen;
                    fullScreenListener.onFullScreenChanged(fullScreen);
                }
            });
        }

        if (ivBack != null) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backPressListener != null) {
                        backPressListener.onBack();
                    }
                }
            });
        }
        if (titleView != null) {
            titleView.setText(fileName);
        }

        showDefault();
    }


    /**
     * Sets the media player.
     *
     * @param player the player
     */
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        // Refreshes the icon right away to match the new player's state.
        mediaPlayer = player;
        updatePlayPauseButton();
    }

    /**
     * Sets the instant seeking.
     *
     * @param seekWhenDragging the seek when dragging
     */
    public void setInstantSeeking(boolean seekWhenDragging) {
        instantSeeking = seekWhenDragging;
    }

    /**
     * Show default.
     */
    public void showDefault() {
        show(36000000);
    }

    /**
     * Sets the file name.
     *
     * @param fileName the new file name
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        if (titleView != null) {
            titleView.setText(this.fileName);
        }
    }

    /**
     * Sets the info view.
     *
     * @param textView the new info view
     */
    public void setInfoView(OutlineTextView textView) {
        infoView = textView;
    }

    /**
     * Sets the animation style.
     *
     * @param animationStyle the new animation style
     */
    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    /**
     * Show.
     *
     * @param timeout the timeout
     */
    public void show(int timeout) {

        if (!shown) {
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }

            setVisibility(VISIBLE);
            shown = true;
            if (onShownListener != null)
                onShownListener.onShown();

        }

        updatePlayPauseButton();

        // Message 2 refreshes progress now and starts the once-per-second loop. Message 1 hides
        // the controller.
        handler.sendEmptyMessage(2);

        // A timeout of 0 means stay shown. The old hide message is removed first so only the
        // latest timeout applies.
        if (timeout != 0) {
            handler.removeMessages(1);
            handler.sendMessageDelayed(handler.obtainMessage(1), timeout);
        }
    }

    /**
     * Hide.
     */
    public void hide() {
        // shown is cleared and the listener runs even if hiding threw.
        if (shown) {
            try {
                handler.removeMessages(2);
                setVisibility(GONE);
            } catch (IllegalArgumentException ex) {
                Log.d("MediaController already removed");
                ErrorReporter.report(ex);
            }
            shown = false;
            if (onHiddenListener != null)
                onHiddenListener.onHidden();
        }
    }

    /**
     * Sets the on shown listener.
     *
     * @param l the new on shown listener
     */
    public void setOnShownListener(ShownListener l) {
        onShownListener = l;
    }

    /**
     * Sets the on hidden listener.
     *
     * @param l the new on hidden listener
     */
    public void setOnHiddenListener(HiddenListener l) {
        onHiddenListener = l;
    }

    /**
     * Update progress.
     *
     * @return the current position
     */
    private long updateProgress() {
        if (mediaPlayer == null || seeking) {
            return 0;
        }
        long position = mediaPlayer.getCurrentPosition();
        long duration = mediaPlayer.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = mediaPlayer.getBufferPercentage();
            // Buffer percentage 0..100 mapped onto 0..1000.
            seekBar.setSecondaryProgress(percent * 10);
        }

        this.duration = duration;

        if (durationView != null) {
            durationView.setText(StringUtils.generateTime(this.duration));
        }
        if (timeView != null) {
            timeView.setText(StringUtils.generateTime(position));
        }
        if (remainingTimeView != null) {
            remainingTimeView.setText("-" + StringUtils.generateTime(this.duration - position));
        }

        return position;
    }

    /* (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        Logger.d("MyVideoController", "onTouchEvent = " + event.getAction());
        show(36000000);

        // 获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Computed once and cached: the shorter screen side, in pixels.
        screenSize = screenSize == 0 ? Math.min(dm.widthPixels, dm.heightPixels) : screenSize;

        float movedDistanceY = 0;
        float movedDistanceX = 0;
        if (touchStartX != -1 && touchStartY != -1) {
            movedDistanceY = event.getRawY() - touchStartY;
            movedDistanceX = event.getRawX() - touchStartX;
        }

        // Ratio of vertical to horizontal movement. With no horizontal movement this is Infinity,
        // or NaN when neither axis moved. NaN fails the "> 2" test below, so it counts as
        // horizontal.
        float rate = Math.abs(movedDistanceY / movedDistanceX);
        // Pixels / dpi gives inches, * 2.54 gives cm. Example: 320 px at 160 dpi is 2 in, about
        // 5.08 cm.
        float movedDistanceXInCm = movedDistanceX / dm.xdpi * 2.54f;
        // Slow-down divisor from how far the finger has risen above the down point, in inches,
        // never below 1. Rising 1 inch gives (1 + 0.5) * 2 = 3, so the seek is a third as far.
        // Moving downward always yields 1.
        float seekFactor = Math.max(1.0f, ((startY - event.getRawY()) / dm.xdpi + 0.5f) * 2);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // startY stays fixed for the whole gesture, while touchStartX/Y move as vertical
                // drift is absorbed.
                touchStartY = startY = event.getRawY();
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                gestureMode = 0;
                touchStartX = event.getRawX();
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                // Mode 3 means a seek gesture is in progress. Once it starts, vertical drift can
                // no longer cancel it.
                if (gestureMode != 3) {
                    // A mostly vertical move (more than twice as tall as wide) does not seek
                    // unless a seek is already running. Under 5% of the screen's short side it is
                    // not consumed. Past that, the reference point moves here so later horizontal
                    // distance is measured from this point.
                    if (rate > 2) {
                        float verticalFraction = Math.abs(movedDistanceY / screenSize);
                        if (verticalFraction < 0.05) {
                            return false;
                        }
                        touchStartY = event.getRawY();
                        touchStartX = event.getRawX();

                        break;
                    }
                }

                seekByGesture(Math.round(seekFactor), movedDistanceXInCm, false);
                break;
            }
            case MotionEvent.ACTION_UP: {

                if (gestureMode == 0) {
                    // 点击响应
                }
                if (gestureMode == 3) {
                    // Only the lift commits the seek, through commit = true. Moves just update the
                    // preview.
                    seekByGesture(Math.round(seekFactor), movedDistanceXInCm, true);
                }
                touchStartX = -1;
                touchStartY = -1;
                break;
            }
            default:
                break;
        }

        // The down event is always consumed so the rest of the gesture arrives; later events are
        // consumed only after a gesture mode was chosen.
        return gestureMode != 0 || event.getAction() == MotionEvent.ACTION_DOWN;
    }

    /* (non-Javadoc)
     * @see android.view.View#onTrackballEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        Logger.d("MyVideoController", "onTrackballEvent = " + ev.getAction());
        show(36000000);
        return false;
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.d("MyVideoController", "dispatchKeyEvent = " + event.getAction());
        int keyCode = event.getKeyCode();
        // Only the first press counts, so holding the key toggles once.
        if (event.getRepeatCount() == 0 && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                togglePlayPause();
            show(36000000);
            if (pauseButton != null)
                pauseButton.requestFocus();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                updatePlayPauseButton();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            hide();
            return true;
        } else {
            show(36000000);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Update play pause button.
     */
    private void updatePlayPauseButton() {
        if (pauseButton == null || mediaPlayer == null)
            return;
        if (mediaPlayer.isPlaying()) {
            pauseButton.setImageResource(R.mipmap.icon_zanting);
        } else {
            pauseButton.setImageResource(playIcon);
        }

    }

    /**
     * Icon shown while not playing. The playing icon is fixed.
     */
    public void setPlayRes(int playRes) {
        playIcon = playRes;
    }

    /**
     * Toggle play pause.
     */
    private void togglePlayPause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            if (playStartListener != null) {
                playStartListener.onPlayStart();
            }
            mediaPlayer.start();
        }
        updatePlayPauseButton();
    }

    /**
     * The pause click listener.
     */
    private OnClickListener pauseClickListener = new OnClickListener() {
        public void onClick(View v) {
            togglePlayPause();
            show(36000000);
        }
    };

    /**
     * The seek bar listener.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            seeking = true;
            show(36000000);
            // Stops the periodic update so it does not move the thumb while the user drags.
            // updateProgress also returns early while seeking.
            handler.removeMessages(2);


            if (instantSeeking) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
            if (infoView != null) {
                infoView.setText("");
                infoView.setVisibility(View.VISIBLE);
            }
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser)
                return;
            // Maps 0..1000 back to ms using the duration cached by the last progress update.
            // Example: progress 250 of 120000 gives 30000.
            long time = duration * progress / 1000L;
            String info = StringUtils.generateTime(time);
            if (instantSeeking)
                mediaPlayer.seekTo((int) time);
            if (infoView != null)
                infoView.setText(info);
            if (timeView != null)
                timeView.setText(info);
        }

        public void onStopTrackingTouch(SeekBar bar) {
            if (!instantSeeking) {
                mediaPlayer.seekTo((int) (duration * bar.getProgress() / 1000));
            }
            if (infoView != null) {
                infoView.setText("");
                infoView.setVisibility(View.GONE);
            }
            show(36000000);
            handler.removeMessages(2);
            // Unmutes whether or not instant seeking muted it.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            seeking = false;
            // The update loop was stopped at drag start and is restarted here after one second.
            handler.sendEmptyMessageDelayed(2, 1000);
        }
    };

    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null)
            pauseButton.setEnabled(enabled);
        if (seekBar != null)
            seekBar.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                hide();
                break;
            case 2:
                long pos = updateProgress();
                if (!seeking && shown) {
                    msg = handler.obtainMessage(2);
                    // Schedules the next tick on the next whole second of playback. At pos = 12300
                    // the delay is 700 ms. The loop stops while seeking or hidden.
                    handler.sendMessageDelayed(msg, 1000 - pos % 1000);
                    updatePlayPauseButton();
                }
                break;
        }
        return false;
    }

    /**
     * Sets the on backpress listener.
     *
     * @param l the new on backpress listener
     */
    public void setOnBackPressListener(BackPressListener l) {
        backPressListener = l;
    }

    /**
     * Sets the on full screen listener.
     *
     * @param l the new on full screen listener
     */
    public void setOnFullScreenListener(FullScreenListener l) {
        fullScreenListener = l;
    }

    /**
     * Seek by a horizontal gesture.
     *
     * @param seekSpeed  divisor that slows the seek down
     * @param distanceCm horizontal distance moved, in cm
     * @param commit     whether to perform the seek
     */
    private void seekByGesture(int seekSpeed, float distanceCm, boolean commit) {
        // Treats 0 as 1 so the divisor below never divides by zero.
        if (seekSpeed == 0)
            seekSpeed = 1;
        // Moves shorter than 1 cm do nothing, not even the preview. A lift there only clears the
        // start position.
        if (Math.abs(distanceCm) < 1) {
            if (commit)
                seekStartPosition = 0;
            return;
        }
        if (gestureMode == 0 || gestureMode == 3) {
            gestureMode = 3;
            // Zero means no start point has been captured yet, so the position is read once per
            // gesture and reset after the final seek. If playback really is at 0, it is read again
            // on every move.
            if (seekStartPosition == 0) {
                seekStartPosition = mediaPlayer.getCurrentPosition();
            }
            long length = mediaPlayer.getDuration();
            long startPosition = seekStartPosition;

            Logger.d("MyVideoController", "seek length = " + length);
            Logger.d("MyVideoController", "seek time = " + startPosition);

            // Seek offset in ms grows with the fourth power of the horizontal distance, keeps its
            // sign and is divided by seekSpeed. Example with seekSpeed = 1: distanceCm = 1 gives
            // 3000 + 600000 * (1/8)^4 ≈ 3146 ms, and distanceCm = 8 gives 603000 ms. With
            // seekSpeed = 3 the same 8 cm gives 201000 ms.
            int seekOffset = (int) ((Math.signum(distanceCm) * (3000 + 600000 * Math.pow((distanceCm / 8), 4))) / seekSpeed);
            // Clamp so the target stays within [0, length]. With startPosition = 100000 and
            // length = 120000, an offset of +50000 becomes +20000.
            if (seekOffset > 0 && startPosition + seekOffset > length) {
                seekOffset = (int) (length - startPosition);
            }
            if (seekOffset < 0 && startPosition + seekOffset < 0) {
                seekOffset = (int) (-startPosition);
            }
            Logger.d("MyVideoController", "seek position = " + startPosition);
            Logger.d("MyVideoController", "seek time = " + StringUtils.generateTime(startPosition + seekOffset));
            if (touchTimeView != null) {
                touchTimeView.setVisibility(View.VISIBLE);
                touchTimeView.setText(StringUtils.generateTime(startPosition + seekOffset) + "/" + StringUtils.generateTime(length));
            }
            // The seek is skipped when the duration is unknown (0 or less). The start position is
            // kept in that case.
            if (commit && length > 0) {
                mediaPlayer.seekTo((int) (seekOffset + startPosition));
                seekStartPosition = 0;
            }
        }

    }
}
