/*
 * Overlay controls for a video player: play/pause, a per-mille seek bar with elapsed and total
 * time, a title, a definition picker, mirror/slow buttons, and drag gestures that seek, change
 * music volume or change window brightness. It drives a VideoPlayerControl given through
 * setMediaPlayer and reports user choices through small listener interfaces. A Handler that uses
 * this view as its callback carries three messages: 1 hides the overlay, 2 refreshes progress and
 * reschedules itself while shown, and 3 hides the volume popup. Nearly every interaction goes
 * through showWithTimeout, which reveals the overlay and restarts the three-second auto-hide.
 * Child views are bound in onFinishInflate only when the attribute-set constructor has set
 * rootView first.
 */
package com.dralevo.view.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.view.TextureVideoView;

import io.vov.vitamio.utils.Log;
import io.vov.vitamio.utils.StringUtils;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.OutlineTextView;

/**
 * 视频 播放控制器
 */
public class MyVideoController extends FrameLayout implements Handler.Callback {

    /**
     * Gesture modes. A gesture locks into the first mode that acts, and it stays TOUCH_NONE until
     * then. The touch handlers return touchMode != TOUCH_NONE, so an unclaimed gesture is not
     * consumed.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_VOLUME = 1;
    private static final int TOUCH_BRIGHTNESS = 2;
    private static final int TOUCH_SEEK = 3;

    /**
     * Stays null until setMediaPlayer. updateProgress and updatePlayButton check for null, but
     * togglePlayPause, the stop key and the seek paths call it directly.
     */
    private VideoPlayerControl mediaPlayer;
    private View rootView;
    private SeekBar seekBar;
    private TextView durationView;
    private TextView timeView;
    private TextView titleView;
    private ImageView pauseButton;

    private Context context;
    private int animationStyle;

    private String fileName;
    /**
     * Written by updateProgress and read by the seek bar listener to turn progress 0..1000 into
     * milliseconds. It is 0 until the first progress refresh, so a drag before that maps to
     * position 0.
     */
    private long duration;
    /**
     * Set by showWithTimeout and cleared by hide. It gates the show/hide side effects and the
     * progress loop.
     */
    private boolean showing;
    /**
     * True while the user drags the seek bar. updateProgress returns early and the message-2 loop
     * stops rescheduling while it is set.
     */
    private boolean seeking;
    private boolean instantSeeking = false;
    /**
     * Set only by the attribute-set constructor. In the one-argument constructor it is still false
     * when checked, so setDefaultStyle always runs there.
     */
    private boolean initialized = false;
    /**
     * Flipped locally on each full-screen click and never read back from the listener. It can
     * drift from the real window state if something else changes that state.
     */
    private boolean fullScreen = false;
    private HiddenListener onHiddenListener;
    private ShownListener onShownListener;
    private OutlineTextView infoView;
    private BackPressListener backPressListener;
    private DefinitionChangeListener definitionListener;
    private FullScreenListener fullScreenListener;
    private PlayStartListener startListener;
    private MirrorSlowListener mirrorSlowListener;
    private RelativeLayout controllerLayout;
    private RelativeLayout definitionLayout;
    private TextView definitionToggle;
    private TextView highDefinitionView;
    private TextView standardDefinitionView;
    private TextView superDefinitionView;
    private ImageView definitionCancelButton;

    private RelativeLayout mirrorSlowLayout;
    private TextView mirrorText;
    private TextView slowText;
    private TextureVideoView textureVideoView;

    private AudioManager audioManager;
    /**
     * 最大声音
     */
    private int maxVolume;
    /**
     * 当前声音
     */
    private float currentVolume;
    /**
     * 触摸模式
     */
    private int touchMode = TOUCH_NONE;
    /**
     * 声音调节Toast
     */
    private LinearLayout volumeLayout;
    private TextView volumeText;
    private ImageView volumeIcon;
    /**
     * 触摸显示时间
     */
    private TextView touchTimeView;

    /**
     * -1 means no previous point. Deltas are measured from these, and ACTION_UP resets both.
     */
    private float lastY = -1;
    private float lastX = -1;
    /**
     * 0 means no base has been captured yet. seekByGesture reads the current position into it once
     * per seek gesture and clears it after a committed seek.
     */
    private long seekBasePosition;// 手势快进时的基准
    /**
     * 是否需要保存原系统亮度值
     */
    private boolean needSaveBrightness = true;
    /**
     * 原系统亮度值
     */
    private float savedBrightness = -1;
    /**
     * 触摸开始时的 Y 值
     */
    private float touchStartY;
    /**
     * 屏幕尺寸，取宽和高中小的那个
     */
    private int screenSize;

    private View.OnClickListener pauseClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            togglePlayPause();
            showWithTimeout(3000);
        }
    };

    /**
     * rootView stays null here and nothing is inflated, so onFinishInflate skips bindViews and
     * every child-view field stays null.
     */
    public MyVideoController(Context context) {
        super(context);
        if (!initialized && initContext(context)) {
            setDefaultStyle();
        }
    }

    /**
     * rootView must be set before inflation so that onFinishInflate binds the inflated children.
     */
    public MyVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = this;
        initialized = true;
        initContext(context);

        LayoutInflater.from(this.context).inflate(R.layout.video_player_controller, this);
    }

    /**
     * Cancels the pending auto-hide (1) and progress refresh (2). A pending volume-popup hide (3)
     * is left queued.
     */
    public void cancelPendingUpdates() {
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
    }

    public TextView getTv_touch_time() {
        return touchTimeView;
    }

    /**
     * Caches the audio service and the music stream's maximum, which changeVolume and
     * setAudioVolume scale against. It always returns true.
     */
    private boolean initContext(Context context) {
        this.context = context;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return true;
    }

    @Override
    public void onFinishInflate() {
        if (this.rootView != null)
            bindViews(this.rootView);
    }

    private void setDefaultStyle() {
        animationStyle = android.R.style.Animation;
    }

    /**
     * Looks up the layout's child views and wires their listeners. Several lookups are used
     * without a null check (back, full screen, body, mirror, slow and the definition views), so
     * the layout must contain them.
     */
    private void bindViews(View view) {
        controllerLayout = (RelativeLayout) view.findViewById(R.id.rl_video_controller);
        definitionLayout = (RelativeLayout) view.findViewById(R.id.rl_definition);

        mirrorSlowLayout = (RelativeLayout) view.findViewById(R.id.controller_rl_mirror_slow);

        pauseButton = (ImageView) view.findViewById(R.id.iv_pause);
        if (pauseButton != null) {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(pauseClickListener);
        }

        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (seekBar instanceof SeekBar)
                seekBar.setOnSeekBarChangeListener(seekBarListener);
            // With max 1000, progress is in per-mille of the duration; updateProgress and the seek
            // bar listener both assume this scale.
            seekBar.setMax(1000);
        }

        durationView = (TextView) view.findViewById(R.id.tv_duration);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        titleView = (TextView) view.findViewById(R.id.tv_video_title);
        touchTimeView = (TextView) view.findViewById(R.id.tv_touch_time);

        View bodyController = (View) view.findViewById(R.id.body_controller);
        ImageView clickBackView = (ImageView) view.findViewById(R.id.iv_back);
        final ImageView clickFullScreenView = (ImageView) view.findViewById(R.id.iv_full_screen);
        clickFullScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the listener is called, so the listener receives the new
                // state.
                fullScreen = !fullScreen;
                fullScreenListener.onFullScreenChanged(fullScreen);
            }
        });

        clickBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backPressListener != null)
                    backPressListener.onBackPressed();
            }
        });


        // The body's touch listener calls showWithTimeout on every event before the click is
        // delivered. A plain tap therefore always sees isShowing() true here and hides the
        // overlay.
        bodyController.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.d("body_controller", "body_controller onclick");
                if (isShowing()) {
                    hide();
                } else {
                    show();
                }


            }
        });

        // Drags on the body go to the gesture listener. It returns false until a mode is chosen,
        // which leaves taps free to become clicks.
        bodyController.setOnTouchListener(getTouchListener());


        if (titleView != null)
            titleView.setText(fileName);

        mirrorText = (TextView) view.findViewById(R.id.controller_tv_mirror);
        slowText = (TextView) view.findViewById(R.id.controller_tv_slow);
        mirrorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mirrorSlowListener != null) {
                    mirrorSlowListener.onMirror();
                    showWithTimeout(3000);
                }
            }
        });
        slowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mirrorSlowListener != null) {
                    mirrorSlowListener.onSlow();
                    showWithTimeout(3000);
                }
            }
        });

        definitionToggle = (TextView) view.findViewById(R.id.tv_definition_check);
        highDefinitionView = (TextView) view.findViewById(R.id.tv_definition_high);
        standardDefinitionView = (TextView) view.findViewById(R.id.tv_definition_standard);
        superDefinitionView = (TextView) view.findViewById(R.id.tv_definition_super);
        definitionCancelButton = (ImageView) view.findViewById(R.id.iv_definition_cancel);
        // The disabled definition view marks the current choice, so standard is selected at start.
        standardDefinitionView.setEnabled(false);

        definitionToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controllerLayout.setVisibility(View.GONE);
                definitionLayout.setVisibility(View.VISIBLE);
                showWithTimeout(3000);
            }
        });
        definitionCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controllerLayout.setVisibility(View.VISIBLE);
                definitionLayout.setVisibility(View.GONE);
                showWithTimeout(3000);
            }
        });
        // Codes passed to the listener are 0 standard, 1 high and 2 super, the same codes
        // setDefinitionEnable(int) accepts.
        View.OnClickListener definitionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.tv_definition_standard:
                        definitionToggle.setText("标清");
                        if (definitionListener != null) {
                            definitionListener.onDefinitionChanged(0);
                        }
                        break;
                    case R.id.tv_definition_high:
                        definitionToggle.setText("高清");
                        if (definitionListener != null) {
                            definitionListener.onDefinitionChanged(1);
                        }
                        break;
                    case R.id.tv_definition_super:
                        definitionToggle.setText("超清");
                        if (definitionListener != null) {
                            definitionListener.onDefinitionChanged(2);
                        }
                        break;
                }
                setDefinitionEnable(view);
                showWithTimeout(3000);
            }
        };
        highDefinitionView.setOnClickListener(definitionClickListener);
        standardDefinitionView.setOnClickListener(definitionClickListener);
        superDefinitionView.setOnClickListener(definitionClickListener);


        volumeLayout = (LinearLayout) view.findViewById(R.id.ll_volume);
        volumeText = (TextView) view.findViewById(R.id.tv_volume);
        volumeIcon = (ImageView) view.findViewById(R.id.iv_volume);
    }

    /**
     * Same gesture logic as onTouchEvent, for touches on the body view. On ACTION_UP it also hides
     * the seek-time label.
     */
    private OnTouchListener getTouchListener() {
        return new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.d("MyVideoController", "onTouchEvent = " + event.getAction());

                showWithTimeout(3000);
                float deltaY = 0;// 纵向位移
                float deltaX = 0;// 横向位移

                // 获取分辨率
                DisplayMetrics dm = new DisplayMetrics();
                // The context must be an Activity, or this cast throws ClassCastException.
                Activity activity = (Activity) context;
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                if (screenSize == 0) {
                    screenSize = Math.min(dm.widthPixels, dm.heightPixels);
                }

                // On the first event of a gesture lastX and lastY are -1, so both deltas stay 0.
                if (lastX != -1 && lastY != -1) {
                    deltaY = event.getRawY() - lastY;
                    deltaX = event.getRawX() - lastX;
                }
                // Both deltas 0 gives 0/0 = NaN, and NaN > 2 is false, so the event takes the seek
                // branch, where a zero distance returns early. A purely vertical move gives
                // Infinity and takes the vertical branch.
                float verticalRatio = Math.abs(deltaY / deltaX);
                // The seek branch never updates lastX, so deltaX there is the total horizontal
                // travel since the last anchor, converted to centimetres. For example, 480 px at
                // xdpi 320 is 1.5 in, about 3.81 cm.
                float distance = deltaX / dm.xdpi * 2.54f;
                // Divisor for seek steps, from how far the finger has risen above its start. A
                // rise of 1 inch gives (1 + 0.5) * 2 = 3, so seeks become three times finer. At or
                // below the start level the value is clamped to 1.
                float speed = Math.max(1, ((touchStartY - event.getRawY()) / dm.xdpi + 0.5f) * 2);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = touchStartY = event.getRawY();
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        touchMode = TOUCH_NONE;

                        lastX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // A gesture already seeking stays in seek mode even if it turns vertical.
                        if (touchMode == TOUCH_SEEK || !(verticalRatio > 2)) {// 横向移动
                            seekByGesture(Math.round(speed), distance, false);
                        } else if (Math.abs(deltaY / screenSize) < 0.05) {
                            return false;
                        } else {
                            // Moving the anchor makes volume and brightness deltas incremental,
                            // unlike the cumulative seek distance.
                            lastY = event.getRawY();
                            lastX = event.getRawX();
                            // The right two fifths of the width adjust volume and the left two
                            // fifths adjust brightness; the middle fifth does nothing. On a 1080
                            // px width that means x > 648 and x < 432.
                            if ((int) lastX > dm.widthPixels * 3 / 5) {// 音量调整
                                changeVolume(deltaY);
                            }
                            if ((int) lastX < dm.widthPixels * 2 / 5) {// 屏幕亮度调节
                                adjustBrightness(deltaY);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (touchMode == TOUCH_NONE) {// 单击
                        }
                        // The seek is applied only on release, and only if the gesture has already
                        // locked into seek mode.
                        if (touchMode == TOUCH_SEEK) {
                            seekByGesture(Math.round(speed), distance, true);
                        }
                        lastX = -1;
                        lastY = -1;
                        // 隐藏提示框
                        touchTimeView.setVisibility(View.INVISIBLE);
                        touchTimeView.setVisibility(View.INVISIBLE);
                        break;
                }

                // 告诉系统不用管了
                return touchMode != TOUCH_NONE;


            }
        };
    }

    /**
     * Re-enables all three options, then disables the clicked one to mark it as selected.
     */
    private void setDefinitionEnable(View view) {
        highDefinitionView.setEnabled(true);
        standardDefinitionView.setEnabled(true);
        superDefinitionView.setEnabled(true);
        view.setEnabled(false);
    }

    /**
     * Any value other than 0, 1 or 2 leaves all three options enabled, so none is marked.
     */
    public void setDefinitionEnable(int definition) {
        highDefinitionView.setEnabled(true);
        standardDefinitionView.setEnabled(true);
        superDefinitionView.setEnabled(true);


        switch (definition) {
            case 0:// 普清
                standardDefinitionView.setEnabled(false);
                break;
            case 1:// 高清
                highDefinitionView.setEnabled(false);
                break;
            case 2:// 超清
                superDefinitionView.setEnabled(false);
                break;
        }
    }

    public void setMediaPlayer(VideoPlayerControl player) {
        mediaPlayer = player;
        updatePlayButton();
    }

    /**
     * Control the action when the seekbar dragged by user
     *
     * @param seekWhenDragging True the media will seek periodically
     */
    public void setInstantSeeking(boolean seekWhenDragging) {
        instantSeeking = seekWhenDragging;
    }

    public void show() {
        showWithTimeout(3000);
    }

    public void setFileName(String name) {
        fileName = name;
        if (titleView != null)
            titleView.setText(fileName);
    }

    public void setInfoView(OutlineTextView v) {
        infoView = v;
    }

    /**
     * Change the animation style resource for this controller.
     *
     * @param animationStyle animation style to use when the controller appears
     *                       and disappears.
     */
    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    /**
     * Show the controller on screen. It will go away automatically after the given timeout
     * in milliseconds, unless the timeout is 0.
     */
    public void showWithTimeout(int timeout) {
        // The show side effects (focus, visibility, listener) run only on a hidden-to-shown
        // transition. The steps below run on every call.
        if (!showing) {
            if (pauseButton != null)
                pauseButton.requestFocus();
            setVisibility(View.VISIBLE);
            showing = true;
            if (onShownListener != null)
                onShownListener.onShown();
        }
        updatePlayButton();
        // Starts a progress refresh right away. Each handled message 2 schedules the next one
        // while showing.
        handler.sendEmptyMessage(2);

        // Each nonzero call replaces the pending hide, so activity keeps pushing the hide back.
        // With timeout 0 no hide is scheduled, but one queued by an earlier call is not cancelled.
        if (timeout != 0) {
            handler.removeMessages(1);
            Message msg = handler.obtainMessage(1);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Remove the controller from the screen.
     */
    public void hide() {
        // Resets the definition panel back to the main controls, so the next show opens on the
        // main controls.
        if (showing) {
            definitionLayout.setVisibility(View.GONE);
            controllerLayout.setVisibility(View.VISIBLE);
            // An IllegalArgumentException while hiding is logged and reported, and the state below
            // is still updated.
            try {
                handler.removeMessages(2);
                setVisibility(View.GONE);
            } catch (IllegalArgumentException ex) {
                Log.d("MediaController already removed");
                ErrorReporter.report(ex);
            }
            showing = false;
            if (onHiddenListener != null)
                onHiddenListener.onHidden();
        }
    }

    public void setOnShownListener(ShownListener l) {
        onShownListener = l;
    }

    public void setOnHiddenListener(HiddenListener l) {
        onHiddenListener = l;
    }

    /**
     * Returns the position it displayed, or 0 without a player or while dragging. handleMessage
     * uses the result to align the next tick.
     */
    private long updateProgress() {
        if (mediaPlayer == null || seeking)
            return 0;
        long pos = mediaPlayer.getCurrentPosition();
        long duration = mediaPlayer.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                // For example, position 90000 ms of 360000 ms gives 250 of 1000. A non-positive
                // duration skips this step and avoids dividing by zero.
                long pos1000 = 1000 * pos / duration;
                seekBar.setProgress((int) pos1000);
            }
            int percent = mediaPlayer.getBufferPercentage();
            // Buffer percentage 0..100 is scaled by 10 onto the 0..1000 bar.
            seekBar.setSecondaryProgress(percent * 10);
        }

        this.duration = duration;
        if (durationView != null)
            durationView.setText(StringUtils.generateTime(this.duration));
        if (timeView != null)
            timeView.setText(StringUtils.generateTime(pos));
        return pos;
    }

    /**
     * Handles touches on this view itself with the same logic as getTouchListener, but it does not
     * hide the seek-time label on release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.d("MyVideoController", "onTouchEvent = " + event.getAction());


        showWithTimeout(3000);
        float deltaY = 0;// 纵向位移
        float deltaX = 0;// 横向位移

        // 获取分辨率
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (screenSize == 0) {
            screenSize = Math.min(dm.widthPixels, dm.heightPixels);
        }

        if (lastX != -1 && lastY != -1) {
            deltaY = event.getRawY() - lastY;
            deltaX = event.getRawX() - lastX;
        }
        float verticalRatio = Math.abs(deltaY / deltaX);
        float distance = deltaX / dm.xdpi * 2.54f;
        float speed = Math.max(1, ((touchStartY - event.getRawY()) / dm.xdpi + 0.5f) * 2);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = touchStartY = event.getRawY();
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                touchMode = TOUCH_NONE;

                lastX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:

                if (touchMode == TOUCH_SEEK || !(verticalRatio > 2)) {// 横向移动
                    seekByGesture(Math.round(speed), distance, false);
                } else if (Math.abs(deltaY / screenSize) < 0.05) {
                    return false;
                } else {
                    lastY = event.getRawY();
                    lastX = event.getRawX();
                    if ((int) lastX > dm.widthPixels * 3 / 5) {// 音量调整
                        changeVolume(deltaY);
                    }
                    if ((int) lastX < dm.widthPixels * 2 / 5) {// 屏幕亮度调节
                        adjustBrightness(deltaY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchMode == TOUCH_NONE) {// 单击
                }
                if (touchMode == TOUCH_SEEK) {
                    seekByGesture(Math.round(speed), distance, true);
                }
                lastX = -1;
                lastY = -1;
                break;
        }

        // 告诉系统不用管了
        return touchMode != TOUCH_NONE;
    }


    @Override
    public boolean onTrackballEvent(MotionEvent ev) {

        Logger.d("MyVideoController", "onTrackballEvent = " + ev.getAction());

        showWithTimeout(3000);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.d("MyVideoController", "dispatchKeyEvent = " + event.getAction());

        int keyCode = event.getKeyCode();
        // Repeats of these keys fail this check and fall through to the last branch. Toggling
        // happens only on ACTION_DOWN, but both down and up are consumed.
        if (event.getRepeatCount() == 0
                && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                togglePlayPause();
            showWithTimeout(3000);
            if (pauseButton != null)
                pauseButton.requestFocus();
            return true;
        }

        else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            // Pauses only if playing, and runs for both down and up events. The key is consumed
            // either way.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                updatePlayButton();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            hide();
            return true;
        } else {
            showWithTimeout(3000);
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Picks the pause or play icon from the player's state. It does nothing before binding or
     * before a player is set.
     */
    private void updatePlayButton() {
        if (null == rootView)
            return;
        if (null == pauseButton)
            return;
        if (null == mediaPlayer)
            return;
        if (mediaPlayer.isPlaying()) {
            pauseButton.setImageResource(R.mipmap.icon_zanting);
        } else {
            pauseButton.setImageResource(R.mipmap.play);
        }
    }

    private void togglePlayPause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            // The start listener runs before start() is called.
            if (startListener != null)
                startListener.onStart();
            mediaPlayer.start();
        }

        updatePlayButton();
    }

    /**
     * Also enables or disables the pause button and the seek bar, so their state follows the
     * controller's.
     */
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
                if (!seeking && showing) {
                    msg = handler.obtainMessage(2);
                    // The delay lands the next tick on the next whole second of playback. For
                    // example, position 12345 ms gives 1000 - 345 = 655 ms. The loop ends once
                    // dragging starts or the overlay hides.
                    handler.sendMessageDelayed(msg, 1000 - (pos % 1000));
                    updatePlayButton();
                }
                break;
            case 3:
                if (volumeLayout != null) {
                    volumeLayout.setVisibility(View.GONE);
                }
                break;
        }
        return false;
    }

    /**
     * Created at field initialisation with this view as its callback, on the thread that builds
     * the view.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(this);


    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            seeking = true;
            // 3600000 ms is one hour, which keeps the overlay up for the whole drag.
            // onStopTrackingTouch restores the three-second timeout.
            showWithTimeout(3600000);
            handler.removeMessages(2);
            // In instant mode the music stream is muted while scrubbing, which silences the
            // repeated seeks.
            if (instantSeeking)
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            if (infoView != null) {
                infoView.setText("");
                infoView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser)
                return;
            // For example, progress 250 with a duration of 360000 ms maps to 90000 ms.
            long newposition = (duration * progress) / 1000L;
            String scrubbing = StringUtils.generateTime(newposition);
            if (instantSeeking)
                mediaPlayer.seekTo(newposition);
            if (infoView != null)
                infoView.setText(scrubbing);
            if (timeView != null)
                timeView.setText(scrubbing);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Without instant seeking, only the final bar position is applied, on release.
            if (!instantSeeking)
                mediaPlayer.seekTo((duration * bar.getProgress()) / 1000L);
            if (infoView != null) {
                infoView.setText("");
                infoView.setVisibility(View.GONE);
            }
            showWithTimeout(3000);
            handler.removeMessages(2);
            // Unmutes even when instant seeking was off and nothing was muted.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            seeking = false;
            // Restarts the progress loop one second later, so the player has time to reach the new
            // position before the bar is redrawn.
            handler.sendEmptyMessageDelayed(2, 1000);
        }
    };

    /**
     * Redeclares the Vitamio controller contract with long positions; the controller calls only
     * these methods.
     */
    public interface VideoPlayerControl extends MediaController.MediaPlayerControl {
        @Override
        void start();

        @Override
        void pause();

        @Override
        long getDuration();

        @Override
        long getCurrentPosition();

        @Override
        void seekTo(long pos);

        @Override
        boolean isPlaying();

        @Override
        int getBufferPercentage();

    }

    public interface HiddenListener {
        void onHidden();
    }

    public interface ShownListener {
        void onShown();
    }

    public void setOnBackPressListener(BackPressListener pressListener) {
        backPressListener = pressListener;
    }

    public interface BackPressListener {
        void onBackPressed();
    }

    public void setOnFullScreenListener(FullScreenListener listener) {
        fullScreenListener = listener;
    }

    public interface FullScreenListener {
        void onFullScreenChanged(boolean isFullScreen);
    }

    /**
     * 滑动改变声音大小
     */
    private void changeVolume(float deltaY) {
        // Acts only if the gesture has no mode yet or is already changing volume.
        if (touchMode == TOUCH_NONE
                || touchMode == TOUCH_VOLUME) {

            // 音量调整
            float volumeDelta = -(deltaY / screenSize * maxVolume);
            // currentVolume is a float, so small drags build up fractional steps. For example,
            // with screenSize 1080 and maxVolume 15, dy = -108 adds 1.5. Only the applied value is
            // clamped to 0..maxVolume.
            currentVolume += volumeDelta;
            int volume = (int) Math.min(Math.max(currentVolume, 0), maxVolume);
            if (volumeDelta != 0) {
                setAudioVolume(volume);

                if (volumeDelta > 0) {
                    volumeIcon.setImageResource(R.mipmap.volume_up);
                } else {
                    volumeIcon.setImageResource(R.mipmap.volume_down);
                }
            }


        }
    }

    /**
     * Sets the music stream volume, locks the gesture to volume mode and shows the percentage
     * popup.
     */
    private void setAudioVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // The first set shows no system UI. If the read-back differs, the set is repeated with the
        // system volume UI.
        if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
        }

        touchMode = TOUCH_VOLUME;
        // Integer percentage, for example 7 * 100 / 15 = 46.
        int progress = volume * 100 / maxVolume;
        volumeText.setText(progress + "%");
        volumeLayout.setVisibility(View.VISIBLE);
        handler.removeMessages(3);
        // Restarts the one-second timer that hides the popup through message 3.
        handler.sendEmptyMessageDelayed(3, 1000);

    }

    /**
     * 屏幕亮度调节
     */
    private void adjustBrightness(float deltaY) {
        if (touchMode == TOUCH_NONE
                || touchMode == TOUCH_BRIGHTNESS) {


            // The system brightness is read on the first drag, and again after onDetachedFromWindow
            // has restored automatic mode. The window value then tracks the drag.
            if (needSaveBrightness) {
                saveScreenBrightness();
            }
            touchMode = TOUCH_BRIGHTNESS;

            // Upward drags give a positive delta. A drag of one full screenSize changes brightness
            // by 1.0, the whole range.
            applyBrightness(-deltaY / screenSize);
        }
    }


    /**
     * 系统亮度 SystemUI
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void saveScreenBrightness() {
        // Fallback window brightness, used when a setting is missing and in the automatic-mode
        // branch.
        float brightness = 0.6f;
        try {
            ContentResolver resolver = context.getContentResolver();
            // If the system is in automatic mode, it is switched to manual and the current level
            // goes into savedBrightness. Settings levels 0..255 are mapped to 0..1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && Settings.System.getInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                // 调整到手动模式
                Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                // In this branch the window starts at 0.6, not at the level read here.
                savedBrightness = Settings.System.getInt(resolver,
                        Settings.System.SCREEN_BRIGHTNESS) / 255F;
            } else {
                brightness = Settings.System.getInt(resolver,
                        Settings.System.SCREEN_BRIGHTNESS) / 255F;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            brightness = 0.6f;
        }
        // The window override applied here is the starting point that applyBrightness adjusts.
        Activity activity = (Activity) context;
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        activity.getWindow().setAttributes(layoutParams);
        needSaveBrightness = false;
    }

    private void applyBrightness(float deltaBrightness) {
        Activity activity = (Activity) context;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Clamped to 0.01..1, so the screen never goes fully dark.
        params.screenBrightness = Math.min(Math.max(params.screenBrightness
                + deltaBrightness, 0.01f), 1f);
        activity.getWindow().setAttributes(params);
        Math.round(params.screenBrightness * 100);
    }

    /**
     * 快进快退
     */
    private void seekByGesture(int speed, float distance, boolean commit) {
        if (speed == 0) {
            speed = 1;
        }
        // Drags under 1 cm never seek. If such a drag ends in a commit, the base is cleared for
        // the next gesture.
        if (Math.abs(distance) < 1) {
            if (commit)
                seekBasePosition = 0;
            return;
        }
        // Horizontal moves are ignored once the gesture has locked into volume or brightness mode.
        if (touchMode == TOUCH_NONE
                || touchMode == TOUCH_SEEK) {
            touchMode = TOUCH_SEEK;
            if (seekBasePosition == 0) {
                seekBasePosition = mediaPlayer.getCurrentPosition();
            }
            // 快进快退
            long max = mediaPlayer.getDuration();
            long basePosition = seekBasePosition;

            Logger.d("MyVideoController", "seek length = " + max);
            Logger.d("MyVideoController", "seek time = " + basePosition);

            // Step grows with the fourth power of the distance and is divided by speed. For
            // example, 4 cm at speed 1 gives 3000 + 600000 * 0.5^4 = 40500 ms, and 8 cm gives
            // 603000 ms.
            int deltaTime = (int) (Math.signum(distance) * (3000 + 600000 * Math.pow(distance / 8, 4)) / speed);

            // Clamps the target to 0..duration, measured from the base captured at gesture start.
            if (deltaTime > 0 && deltaTime + basePosition > max)
                deltaTime = (int) (max - basePosition);
            if (deltaTime < 0 && deltaTime + basePosition < 0)
                deltaTime = (int) -basePosition;

            Logger.d("MyVideoController", "seek position = " + basePosition);

            Logger.d("MyVideoController", "seek time = " + StringUtils.generateTime(basePosition + deltaTime));

            touchTimeView.setVisibility(View.VISIBLE);
            touchTimeView.setText(StringUtils.generateTime(basePosition + deltaTime) + "/" + StringUtils.generateTime(max));

            // With commit false only the preview text updates. The base is cleared only after a
            // committed seek with a known duration.
            if (commit && max > 0) {
                mediaPlayer.seekTo(basePosition + deltaTime);
                seekBasePosition = 0;
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The mirror and slow buttons are shown only in landscape.
        if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            // 竖屏
            mirrorSlowLayout.setVisibility(View.GONE);
        } else {
            // 横屏
            mirrorSlowLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A value other than -1 means saveScreenBrightness switched the system out of automatic
        // mode. Automatic mode is restored here, and the next brightness drag reads the system
        // value again.
        if (savedBrightness != -1) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            savedBrightness = -1;
            needSaveBrightness = true;
        }
        super.onDetachedFromWindow();
    }

    public void setOnDefinitionChangeListener(DefinitionChangeListener listener) {
        definitionListener = listener;
    }

    public interface DefinitionChangeListener {
        void onDefinitionChanged(int definition);
    }

    public void setStartListener(PlayStartListener startListener) {
        this.startListener = startListener;
    }

    public interface PlayStartListener {
        void onStart();
    }

    public void setMirrorSlowListener(MirrorSlowListener mirrorSlowListener) {
        this.mirrorSlowListener = mirrorSlowListener;
    }

    public interface MirrorSlowListener {
        void onMirror();

        void onSlow();
    }

    public void setTextureVideoView(TextureVideoView textureVideoView) {
        this.textureVideoView = textureVideoView;
    }

}
