/*
 * Compresses a video through the ffmpeg4android library to a chosen bitrate, scaling it to the
 * matching height with the width kept in proportion. The constructor computes the size and
 * prepares the work folder and license. runTranscoding then starts two threads. A TranscodeWorker
 * runs the blocking ffmpeg command and posts a finished message; a ProgressWorker polls the native
 * log and posts progress. Both post through handler, whose callback is this object, so progress
 * reaches the listener and stop requests are handled on the thread that built the instance.
 */
package com.dralevo.squaredance.utils;

import com.dralevo.squaredance.util.Logger;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;
import com.dralevo.squaredance.MyApplication;

public class FFmpegUtil implements Handler.Callback {

    /**
     * ProgressWorker sends 1 and TranscodeWorker sends 0 as literals, so these codes must stay in
     * step with them.
     */
    private final int STOP_TRANSCODING_MSG = -1;
    private final int FINISHED_TRANSCODING_MSG = 0;
    private final int PROGRESS_UPDATE_MSG = 1;


    /**
     * 1000kb/s = 480p
     */
    public static final String LOW_QUALITY = "1000k";
    /**
     * 4000kb/s = 1080p
     */
    public static final String HIGH_QUALITY = "4000k";
    /**
     * 720P =  2000kb/s
     */
    public static final String MEDIUM_QUALITY =  "2000k";

    String workFolder = null;
    String vkLogPath = null;

    private Activity activity;
    public  String videoPath;
    private int height,width;
    private String quality;
    /**
     * The worker thread writes this and the handler thread reads it, which is why it and
     * stopRequested are volatile.
     */
    volatile LoadJNI ffmpegLoader;
    private volatile boolean stopRequested = false;
    private OnProgressListener progressListener;
    private boolean commandValidationFailedFlag = false;
    /**
     * Handler(Callback) binds to the constructing thread's Looper, so the instance must be created
     * on a thread that has one, such as the main thread.
     */
    Handler handler = new Handler(this);

    public FFmpegUtil(Activity activity, String videoPath, int height, int width, String quality, OnProgressListener listener) {
        super();
        Log.i("ffmpeg4android", "onCreate ffmpeg4android ProgressBarWithNotificationExample");
        this.activity = activity;
        this.videoPath = videoPath;
        this.height = height;
        this.width = width;
        this.quality = quality;
        this.progressListener = listener;

        Logger.d("FFmpegUtil", "before: height =" + height + " ,width = " + width);

        /**
         * 按质量设置高度，宽度按原比例缩放
         */
        if (quality.equals(FFmpegUtil.HIGH_QUALITY)) {
            // Example for 1920x1080 input: HIGH keeps 1920x1080, MEDIUM gives 1920/1.5 = 1280 by
            // 720, and LOW gives 1920/2.25 = 853 by 480.
            this.width = (int) (width / (height / 1080f)) ;
            this.height = 1080 ;


        } else if (quality.equals(FFmpegUtil.MEDIUM_QUALITY)) {
            this.width = (int) (width / (height / 720f)) ;
            this.height = 720 ;

        } else if (quality.equals(FFmpegUtil.LOW_QUALITY)) {
            this.width = (int) (width / (height / 480f)) ;
            this.height = 480 ;

        }

        // Integer division rounds down, so 853 becomes 850. An unrecognised quality keeps the
        // given size, but the width is still rounded this way.
        this.width = this.width / 10 * 10;//保证宽度是10的倍数

        
        Logger.d("FFmpegUtil", "after: height = "+ this.height + " ,width = "+ this.width);


        // This folder holds the license file and vk.log, the native log that ProgressWorker reads
        // to compute progress.
        workFolder = DanceFileUtil.getCompressVideoDir().getAbsolutePath() + "/";
        Log.i("ffmpeg4android", "workFolder (license and logs location) path: " + workFolder);

        vkLogPath = workFolder + "vk.log";
        Log.i("ffmpeg4android", "vk log (native log) path: " + vkLogPath);
        GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(activity, workFolder);

        // The result is only logged; nothing here depends on it.
        int ret = GeneralUtils.isLicenseValid((Context) activity, workFolder);

        Log.i("ffmpeg4android", "License check RC: " + ret);
    }


        /**
         * Runs the transcoding: the command is sent as a string array to the LoadJNI class.
         */
        final void runTranscodingUsingLoader() {

            Log.i("ffmpeg4android", "runTranscodingUsingLoader started...");

            if (videoPath == null) {
                Log.i("ffmpeg4android", "videoPath = null");
                return;
            }

            // Re-encodes at 25 frames per second with the computed width*height size and the
            // chosen video bitrate. Audio becomes mono at 22050 Hz, and -y overwrites any existing
            // output.
            String[] complexCommand = new String[]{
                    "ffmpeg", // 0. ffmpeg 路径
                    "-y", // 1. -y
                    "-i", // 2. -i
                    videoPath, // 3. input file
                    "-strict",
                    "experimental",
                    "-r",
                    "25",
                    "-s",
                    width + "*" + height,
                    "-b",
                    quality,
                    "-ab", "44000",
                    "-ac", "1",
                    "-ar", "22050",
                    DanceFileUtil.getCompressVideoPath(videoPath)
            };

            LoadJNI vk = new LoadJNI();

            ffmpegLoader = vk; // kept as a field so handleMessage can stop it
            // This check comes after ffmpegLoader is set, so a stop is honoured on either side of
            // that point. An earlier stop skips the run through this flag; a later one finds the
            // loader in handleMessage and calls fExit.
            if (stopRequested) {
                Log.i("ffmpeg4android", "stop requested before run, skipping");
                return;
            }
            try {
                // Blocks until transcoding ends, on the TranscodeWorker thread. Every Throwable is
                // caught, so the finished message is still sent after a failure. Only CommandValidationException sets
                // commandValidationFailedFlag.
                vk.run(complexCommand, workFolder, MyApplication.getInstance());
                Log.i("ffmpeg4android", "vk.run finished.");
            } catch (CommandValidationException ex) {
                Log.e("ffmpeg4android", "vk run exeption.", ex);
                commandValidationFailedFlag = true;
            } catch (Throwable e) {
                Log.e("ffmpeg4android", "vk run exeption.", e);
            }

        }

        /*
         * Handles the messages sent by the worker threads.
         */
    @Override
    public boolean handleMessage(Message msg) {
            Log.i("ffmpeg4android", "Handler got message");

            // ffmpegLoader stays null until runTranscodingUsingLoader reaches its assignment; an
            // earlier stop is recorded in stopRequested and checked there.
            if (msg.what == STOP_TRANSCODING_MSG) {
                Log.i("ffmpeg4android", "Got cancel message, calling fexit");
                // The flag is set before the loader is read, so a worker that has not yet reached
                // its check will skip the run.
                stopRequested = true;
                LoadJNI loader = ffmpegLoader;
                if (loader != null) {
                    loader.fExit(MyApplication.getInstance());
                }
            } else if (msg.what == PROGRESS_UPDATE_MSG) {

                // progressListener is called without a null check, so it must be set whenever
                // progress messages can arrive.
                int progress = (msg.arg1);
                Logger.d("progress", "progress = "+progress);

                /*
                 * Pass the progress value to the listener
                 */
                progressListener.progressUpdate(progress);
            }

        // Returning false lets Handler.handleMessage run as well. The finished message (0) gets no
        // handling here beyond the log line.
        return false;
    }

    public void runTranscoding() {
            Thread worker = new TranscodeWorker(this);
            worker.start();

            Thread progressUpdateWorker = new ProgressWorker(this);
        progressUpdateWorker.start();


    }

    public void stopCompress(){
        // The stop is routed through the handler so it runs on the handler's thread rather than
        // the caller's.
        handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
    }

    public interface OnProgressListener {
        void progressUpdate(int progress);
    }

}
