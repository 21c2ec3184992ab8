/*
 * Plays a video through the Vitamio MediaPlayer onto this TextureView and exposes the controls
 * MyVideoController drives. A player is created only once both a URI (from openVideo and its
 * wrappers) and a surface (from onSurfaceTextureAvailable) exist, so either may come first;
 * destroying the surface releases the player. currentState follows the player, while targetState
 * records what callers asked for, so a start or seekTo issued before preparation is applied by the
 * prepared callback. The internal listeners update this state before forwarding to the client
 * listeners set through the setOn...Listener methods. adjustAspectRatio fits the picture into the
 * view through the view transform without distortion.
 */
package com.dralevo.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.view.video.MyVideoController;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 基于TextureView的视频播放
 */
public class TextureVideoView extends TextureView implements MyVideoController.VideoPlayerControl {
    // all possible internal states
    private static final int STATE_ERROR              = -1;
    private static final int STATE_IDLE               = 0;
    private static final int STATE_PREPARING          = 1;
    private static final int STATE_PREPARED           = 2;
    private static final int STATE_PLAYING            = 3;
    private static final int STATE_PAUSED             = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Context context;
    // mPlayer settable by the client
    private Uri videoUri;
    private Map<String, String> headers;

    // all the stuff we need for playing and showing a video
    private Surface surface;
    private MediaPlayer mediaPlayer = null;
    private MyVideoController mediaController;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    /**
     * currentState is what the player has reached, and targetState is what callers last asked for.
     * targetState survives a reopen through releasePlayer(false).
     */
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private int videoWidth;
    private int videoHeight;
    private float videoAspectRatio;
    /**
     * chroma, bufferSize and hardwareDecoder are only read when openMediaPlayer creates a player,
     * so setting them affects the next open, not the current player.
     */
    private int chroma;
    private int bufferSize;
    private long seekWhenPrepared; // recording the seek position while
    // preparing
    private long cachedDuration;
    private float playbackSpeed;
    private int bufferPercent; // used to buffer the digit percent
    private boolean hardwareDecoder = false;
    private boolean mirrored = false;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private MediaPlayer.OnSeekCompleteListener seekListener;
    private MediaPlayer.OnTimedTextListener timedTextListener;
    private MediaPlayer.OnInfoListener infoListener;
    private View bufferingIndicator;

    MediaPlayer.OnVideoSizeChangedListener internalSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            // A zero height gives a ratio of 0 rather than dividing. The transform is only rebuilt
            // when both sizes are nonzero.
            videoAspectRatio = height == 0 ? 0 : (float) width / height;
            if (width != 0 && height != 0) {
                adjustAspectRatio(width, height);
            }
        }
    };
    MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Marked prepared before the client listener runs, so that listener already sees
            // isInPlaybackState() as true and can call start or seekTo directly.
            currentState = STATE_PREPARED;
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
            if (mediaController != null) {
                mediaController.setEnabled(true);
            }
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                adjustAspectRatio(videoWidth, videoHeight);
            }
            // 准备期间记下的进度和播放请求在这里补上
            if (seekWhenPrepared != 0) {
                seekTo(seekWhenPrepared);
            }
            // Playback begins here only if start() was requested while preparing; otherwise the
            // video waits in the prepared state.
            if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };
    private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Both states become completed. Completed still counts as a playback state, so a later
            // start() is passed straight to the player.
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (mediaController != null) {
                mediaController.hide();
            }
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        }
    };
    private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (mediaController != null) {
                mediaController.hide();
            }
            if (errorListener != null) {
                errorListener.onError(mp, what, extra);
            }
            return true;
        }
    };
    private MediaPlayer.OnBufferingUpdateListener internalBufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercent = percent;
            if (bufferingListener != null) {
                bufferingListener.onBufferingUpdate(mp, percent);
            }
        }
    };
    private MediaPlayer.OnInfoListener internalInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // A client info listener takes over completely. Only when none is set is the buffering
            // indicator shown on buffering start and hidden on buffering end.
            if (infoListener != null) {
                infoListener.onInfo(mp, what, extra);
            } else if (bufferingIndicator != null) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    bufferingIndicator.setVisibility(View.VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    bufferingIndicator.setVisibility(View.GONE);
                }
            }
            return true;
        }
    };
    private MediaPlayer.OnSeekCompleteListener internalSeekListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (seekListener != null) {
                seekListener.onSeekComplete(mp);
            }
        }
    };
    private MediaPlayer.OnTimedTextListener internalTimedTextListener = new MediaPlayer.OnTimedTextListener() {
        @Override
        public void onTimedText(String text) {
            if (timedTextListener != null) {
                timedTextListener.onTimedText(text);
            }
        }
    };

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // 画面就绪后才能打开播放器;画面销毁时释放播放器
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Wraps the new texture in a Surface and tries to open the player, which succeeds
                // only if a URI was already given.
                surface = new Surface(surfaceTexture);
                openMediaPlayer();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                refreshAspectRatio();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The player is released before the Surface it draws into, and the target state is
                // cleared so nothing resumes by itself. Returning true lets the TextureView
                // release the texture.
                releasePlayer(true);
                surface.release();
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the video dimension only when the parent leaves that axis
        // unspecified; otherwise the view takes the size the parent specifies. Before a video size
        // is known, the unspecified case measures as 0.
        setMeasuredDimension(getDefaultSize(videoWidth, widthMeasureSpec), getDefaultSize(videoHeight, heightMeasureSpec));
    }

    private void adjustAspectRatio(int videoWidth, int videoHeight) {
        Log.d("openVideo", "adjustAspectRatio");

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        double aspectRatio = (double) videoHeight / videoWidth;

        int newWidth, newHeight;
        // Example for a 1080x1920 view and a 1280x720 video: the ratio is 0.5625, and 1080 *
        // 0.5625 = 607 is less than 1920. The picture therefore becomes 1080x607, with offsets 0
        // and (1920 - 607) / 2 = 656.
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            // limited by narrow width; restrict height
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        } else {
            // limited by short height; restrict width
            newHeight = viewHeight;
            newWidth = (int) (viewHeight / aspectRatio);
        }
        int xoff = (viewWidth - newWidth) / 2;
        // A negative x scale makes the picture extend leftwards from the translation point, so the
        // offset marks its right edge. For a 1080 view and a 1080 picture, (1080 + 1080) / 2 =
        // 1080 puts the picture back on 0..1080.
        if (mirrored)
            xoff = (viewWidth + newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;

        Logger.d("openVideo", "video=" + videoWidth + "x" + videoHeight +
                " view=" + viewWidth + "x" + viewHeight +
                " newView=" + newWidth + "x" + newHeight +
                " off=" + xoff + "," + yoff);

        // setScale replaces whatever getTransform returned, so no earlier transform is kept. The
        // scales are fractions of the view because the texture otherwise fills the whole view.
        Matrix txform = new Matrix();
        getTransform(txform);
        if (mirrored) {
            txform.setScale(-((float) newWidth / viewWidth), (float) newHeight / viewHeight);
        } else {
            txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        }
        Logger.d("openVideo", "newWidth / viewWidth = " + ((float) newWidth / viewWidth) + ",  newHeight / viewHeight = " + ((float) newHeight / viewHeight));

        txform.postTranslate(xoff, yoff);
        setTransform(txform);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only a real layout change rebuilds the transform, since the transform depends on
        // getWidth and getHeight.
        if (changed)
            refreshAspectRatio();
    }

    public void refreshAspectRatio() {
        // Does nothing without a player. A mirror change made then takes effect at the next size
        // or prepared callback.
        if (mediaPlayer != null)
            adjustAspectRatio(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        openVideo(uri, null);
    }

    public void openVideo(Uri uri, Map<String, String> headers) {
        this.videoUri = uri;
        this.headers = headers;
        // A new video drops any seek recorded for the previous one.
        seekWhenPrepared = 0;
        openMediaPlayer();
        requestLayout();
        invalidate();
    }

    /**
     * 打开播放器
     */
    private void openMediaPlayer() {
        Logger.d("openVideo", "mUri = " + videoUri);
        Logger.d("openVideo", "mSurface = " + surface);
        Logger.d("openVideo", "!Vitamio.isInitialized(mContext) = " + (!Vitamio.isInitialized(context)));
        // Without a URI or a surface, or before Vitamio is initialized, this returns silently. It
        // runs again when a new URI or a new surface arrives.
        if (videoUri != null && surface != null) {
            if (!Vitamio.isInitialized(context))
                return;
            // 后台隐藏播放的歌
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            context.sendBroadcast(i);
            // The old player is released but targetState is kept, so a start() requested earlier
            // still applies to the new player.
            releasePlayer(false);

            try {
                cachedDuration = -1;
                bufferPercent = 0;
                mediaPlayer = new MediaPlayer(context, hardwareDecoder);
                mediaPlayer.setOnPreparedListener(internalPreparedListener);
                mediaPlayer.setOnVideoSizeChangedListener(internalSizeListener);
                mediaPlayer.setOnCompletionListener(internalCompletionListener);
                mediaPlayer.setOnErrorListener(internalErrorListener);
                mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);
                mediaPlayer.setOnInfoListener(internalInfoListener);
                mediaPlayer.setOnSeekCompleteListener(internalSeekListener);
                mediaPlayer.setOnTimedTextListener(internalTimedTextListener);
                mediaPlayer.setDataSource(context, videoUri, headers);
                mediaPlayer.setSurface(surface);
                mediaPlayer.setBufferSize(bufferSize);
                // Any nonzero chroma setting is passed as 1.
                mediaPlayer.setVideoChroma(chroma == 0 ? 0 : 1);
                mediaPlayer.setScreenOnWhilePlaying(true);
                // 异步prepare,准备好了后会回调PreparedListener
                mediaPlayer.prepareAsync();
                // Set after prepareAsync returns. Until the prepared callback, isInPlaybackState
                // is false, so the control methods only record requests.
                currentState = STATE_PREPARING;
                attachMediaController();
            } catch (IOException ex) {
                ErrorReporter.report(ex);
                io.vov.vitamio.utils.Log.e("Unable to open content: " + videoUri, ex);
                currentState = STATE_ERROR;
                targetState = STATE_ERROR;
                // The failure is also routed through the internal error listener, which hides the
                // controller and informs the client error listener.
                internalErrorListener.onError(mediaPlayer, 1, 0);
                ex.printStackTrace();
            } catch (IllegalArgumentException ex) {
                ErrorReporter.report(ex);
                io.vov.vitamio.utils.Log.e("Unable to open content: " + videoUri, ex);
                currentState = STATE_ERROR;
                targetState = STATE_ERROR;
                internalErrorListener.onError(mediaPlayer, 1, 0);
                ex.printStackTrace();
            }
        }
    }


    /**
     * 设置媒体播放器控制框
     */
    public void setMediaController(MyVideoController controller) {
        // The previous controller is hidden before it is replaced. The new one is attached at once
        // only if a player already exists; otherwise it is attached at the next open.
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        attachMediaController();
    }

    public void setMediaBufferingIndicator(View bufferingIndicator) {
        // An indicator being replaced is hidden first so that it does not stay on screen.
        if (this.bufferingIndicator != null)
            this.bufferingIndicator.setVisibility(View.GONE);
        this.bufferingIndicator = bufferingIndicator;
    }

    /**
     * 与mediacontroller交互的视频播放状态控制
     */
    private void attachMediaController() {
        if (mediaPlayer != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            // Enabled only in a playback state, so a controller attached while preparing stays
            // disabled until onPrepared enables it.
            mediaController.setEnabled(isInPlaybackState());
            //通知controller 设置view
            mediaController.setTextureVideoView(this);

            if (null != videoUri) {
                List<String> paths = videoUri.getPathSegments();
                if (paths != null && !paths.isEmpty()) {
                    String name = paths.get(paths.size() - 1);
                }
            }
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        this.preparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        this.completionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        this.errorListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        this.bufferingListener = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        this.seekListener = l;
    }

    public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener l) {
        this.timedTextListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        this.infoListener = l;
    }

    private void releasePlayer(boolean cleartargetstate) {
        if (mediaPlayer != null) {
            // Without a player this does nothing, so repeated calls have no further effect.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (cleartargetstate) {
                targetState = STATE_IDLE;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Logger.d("TextureVideoView", "onTouchEvent = " + ev.getAction());
        // Touches toggle the controller only in a playback state. Returning false leaves the
        // gesture unclaimed, so after the down event the rest of the same touch normally does not
        // reach this view, and each press toggles once.
        if (isInPlaybackState() && mediaController != null) {
            toggleMediaController();
        }
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        Logger.d("TextureVideoView", "onTrackballEvent = " + ev.getAction());
        if (isInPlaybackState() && mediaController != null) {
            toggleMediaController();
        }
        return false;
    }

    /*
     * 播放器的相关键盘事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.d("TextureVideoView", "onKeyDown = " + event.getAction());
        // Back, volume, menu and call keys are never handled here and always go to super.
        boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                && keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_CALL && keyCode != KeyEvent.KEYCODE_ENDCALL;
        if (isInPlaybackState() && isKeyCodeSupported && mediaController != null) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE) {
                // Play/pause keys flip the state, showing the controller when pausing and hiding
                // it when playing, and are consumed.
                if (mediaPlayer.isPlaying()) {
                    pause();
                    mediaController.show();
                } else {
                    start();
                    mediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (!mediaPlayer.isPlaying()) {
                    start();
                    mediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                    mediaController.show();
                }
                return true;
            } else {
                // Any other supported key toggles the controller and then still continues to
                // super.onKeyDown.
                toggleMediaController();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示或隐藏控制框
     */
    private void toggleMediaController() {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }

    /**
     * 设置开始或恢复回放
     */
    @Override
    public void start() {
        // Before preparation only the request is recorded; onPrepared calls start again once
        // ready.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    /**
     * 暂停回放
     */

    @Override
    public void pause() {
        // Records the pause request even when nothing is playing, which cancels a start()
        // requested during preparation.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    /**
     * 获取总时间
     */

    @Override
    public long getDuration() {
        if (isInPlaybackState()) {
            // Only a positive cached value is reused, so a duration of 0 is requested from the
            // player again on every call.
            if (cachedDuration > 0) {
                return cachedDuration;
            }
            cachedDuration = mediaPlayer.getDuration();
            return cachedDuration;
        }
        // Outside a playback state the cache is cleared and -1 is returned.
        cachedDuration = -1;
        return cachedDuration;
    }

    /**
     * 获取当前进度
     */

    @Override
    public long getCurrentPosition() {
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 滑动到相对应时间
     */

    @Override
    public void seekTo(long msec) {
        // While idle or preparing, the position is kept for onPrepared to apply. A value of 0
        // means no seek is pending, so seekTo(0) before preparation records nothing.
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    /**
     * 获取则视频播放状态
     */

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Returns the last percentage from the buffering callback while a player exists.
        // openMediaPlayer resets it to 0 for each new player.
        if (mediaPlayer != null) {
            return bufferPercent;
        }
        return 0;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public float getVideoAspectRatio() {
        return videoAspectRatio;
    }

    public void setVideoChroma(int chroma) {
        this.chroma = chroma;
    }

    public void setHardwareDecoder(boolean hard) {
        this.hardwareDecoder = hard;
    }

    public void setVideoQuality(int quality) {
        // Applies only to the current player; unlike chroma, it is not remembered for the next
        // open.
        if (mediaPlayer != null)
            mediaPlayer.setVideoQuality(quality);
    }

    public void setBufferSize(int bufSize) {
        bufferSize = bufSize;
    }

    public String getMetaEncoding() {
        return mediaPlayer != null ? mediaPlayer.getMetaEncoding() : null;
    }

    public void setMetaEncoding(String encoding) {
        if (mediaPlayer != null) {
            mediaPlayer.setMetaEncoding(encoding);
        }
    }

    public int getAudioTrack() {
        return mediaPlayer != null ? mediaPlayer.getAudioTrack() : -1;
    }

    public void setAudioTrack(int index) {
        // Audio and subtitle tracks are both chosen through selectTrack with the given index.
        if (mediaPlayer != null)
            mediaPlayer.selectTrack(index);
    }

    public void setTimedTextShown(boolean shown) {
        if (mediaPlayer != null) {
            mediaPlayer.setTimedTextShown(shown);
        }
    }

    public void setTimedTextEncoding(String encoding) {
        if (mediaPlayer != null) {
            mediaPlayer.setTimedTextEncoding(encoding);
        }
    }

    public int getTimedTextLocation() {
        return mediaPlayer != null ? mediaPlayer.getTimedTextLocation() : -1;
    }

    public String getTimedTextPath() {
        return mediaPlayer != null ? mediaPlayer.getTimedTextPath() : null;
    }

    public void setSubTrack(int index) {
        if (mediaPlayer != null)
            mediaPlayer.selectTrack(index);
    }

    public int getTimedTextTrack() {
        return mediaPlayer != null ? mediaPlayer.getTimedTextTrack() : -1;
    }

    protected boolean isInPlaybackState() {
        // True for the prepared, playing, paused and completed states. These are the states in
        // which the wrapper methods call the player.
        return (mediaPlayer != null &&
                currentState != STATE_ERROR &&
                currentState != STATE_IDLE &&
                currentState != STATE_PREPARING);
    }

    public void setPlaybackSpeed(float speed) {
        // The speed is stored only when it is applied, which requires a playback state.
        if (isInPlaybackState()) {
            playbackSpeed = speed;
            mediaPlayer.setPlaybackSpeed(speed);
        }
    }

    public boolean isSlowPlayback() {
        // Slow means strictly between 0 and 1, so the initial 0 and 1.0 both count as not slow.
        return playbackSpeed > 0 && playbackSpeed < 1.0f;
    }

    /**
     * 镜像播放：左右翻转画面
     */
    public void enableMirror() {
        mirrored = true;
        // Rebuilds the transform at once when a player exists.
        refreshAspectRatio();
    }

    public void disableMirror() {
        mirrored = false;
        refreshAspectRatio();
    }

    public boolean isMirrored() {
        return mirrored;
    }

    /**
     * 释放播放器
     */
    public void release() {
        releasePlayer(true);
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int currentState) {
        // Overrides the recorded state without touching the player, so isInPlaybackState and the
        // control methods follow the new value.
        this.currentState = currentState;
    }
}
