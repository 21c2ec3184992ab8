/*
 * Plays one audio file at a time through a single static MediaPlayer shared by all callers in the
 * process. play creates the player on first use and otherwise resets it. pause and resume work
 * around a paused flag. release frees the player, so the next play builds a fresh one.
 */
package com.dralevo.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dralevo.squaredance.api.ErrorReporter;

import java.io.IOException;

public class AudioPlayer {
    private static MediaPlayer player;
    private static boolean paused;

    public static void play(String filePath, MediaPlayer.OnCompletionListener listener) {
        paused = false;
        if (player == null) {
            player = new MediaPlayer();
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    player.reset();
                    return false;
                }
            });
        } else {
            player.reset();
        }
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(listener);
            player.setDataSource(filePath);
            // The synchronous prepare blocks the calling thread until the file is ready. Each
            // failure below is reported and swallowed, so play returns normally with nothing
            // playing.
            player.prepare();
            player.start();


        } catch (IllegalArgumentException e) {
            ErrorReporter.report(e);
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        } catch (IOException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }
    public static void pause() {

        if (player != null && player.isPlaying()) {
            player.pause();
            paused = true;
        }

    }

    public static void resume() {
        // Resumes only playback that pause() stopped; a track that has finished or never started
        // is not restarted.
        if (player != null && paused) {
            player.start();
            paused = false;
        }
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }


}
