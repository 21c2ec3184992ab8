// Stand-in for Vitamio's io.vov.vitamio.MediaPlayer; written for this app, called members only.
// Playback hands on to android.media.MediaPlayer: every call and callback is passed through to one
// android player, with Vitamio's signatures (times in milliseconds as long, listeners that receive
// this object). Vitamio-only tuning with no android counterpart (buffer size, chroma, video
// quality, subtitle file location/path) is kept or ignored as noted at each method.
package io.vov.vitamio;

import android.content.Context;
import android.media.PlaybackParams;
import android.media.TimedText;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

/**
 * One android.media.MediaPlayer, created in the constructor, backs the object for its whole life.
 * Each listener setter wraps the given Vitamio listener in an android one that passes this wrapper
 * on instead of the android player, and a null listener clears the android callback.
 */
public class MediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

    private final android.media.MediaPlayer player;
    private String metaEncoding;

    /**
     * Both arguments are ignored and a plain android player is always made, whereas in Vitamio
     * preferHWDecoder chooses hardware decoding.
     */
    public MediaPlayer(Context ctx, boolean preferHWDecoder) {
        player = new android.media.MediaPlayer();
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        player.setDataSource(context, uri, headers);
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void reset() {
        player.reset();
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Vitamio takes a long, but android's seekTo takes int milliseconds, so the value is narrowed.
     * Anything past Integer.MAX_VALUE ms (about 24.8 days) wraps.
     */
    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    /** android's player sizes its own buffer: ignored. */
    public void setBufferSize(int bufSize) {
    }

    /** android's player picks its own output format: ignored. */
    public void setVideoChroma(int chroma) {
    }

    /** android's player has no quality switch: ignored. */
    public void setVideoQuality(int quality) {
    }

    public void setPlaybackSpeed(float speed) {
        PlaybackParams params = player.getPlaybackParams();
        player.setPlaybackParams(params.setSpeed(speed));
    }

    /** Kept for getMetaEncoding; android reads metadata in its own encoding. */
    public void setMetaEncoding(String encoding) {
        metaEncoding = encoding;
    }

    public String getMetaEncoding() {
        return metaEncoding;
    }

    public int getAudioTrack() {
        return player.getSelectedTrack(android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
    }

    public int getTimedTextTrack() {
        return player.getSelectedTrack(android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
    }

    public void selectTrack(int index) {
        player.selectTrack(index);
    }

    /** Subtitles reach the OnTimedTextListener whenever a text track is selected: ignored. */
    public void setTimedTextShown(boolean shown) {
    }

    /** android decodes subtitle text itself: ignored. */
    public void setTimedTextEncoding(String encoding) {
    }

    /** No external subtitle file is ever loaded here. */
    public int getTimedTextLocation() {
        return -1;
    }

    public String getTimedTextPath() {
        return null;
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                listener.onPrepared(MediaPlayer.this);
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                listener.onCompletion(MediaPlayer.this);
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null : new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onError(MediaPlayer.this, what, extra);
            }
        });
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null : new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(MediaPlayer.this, percent);
            }
        });
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener(listener == null ? null : new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onInfo(MediaPlayer.this, what, extra);
            }
        });
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener == null ? null : new android.media.MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(android.media.MediaPlayer mp) {
                listener.onSeekComplete(MediaPlayer.this);
            }
        });
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener == null ? null : new android.media.MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChanged(MediaPlayer.this, width, height);
            }
        });
    }

    public void setOnTimedTextListener(final OnTimedTextListener listener) {
        player.setOnTimedTextListener(listener == null ? null : new android.media.MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(android.media.MediaPlayer mp, TimedText text) {
                listener.onTimedText(text == null ? null : text.getText());
            }
        });
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    public interface OnTimedTextListener {
        void onTimedText(String text);
    }
}
