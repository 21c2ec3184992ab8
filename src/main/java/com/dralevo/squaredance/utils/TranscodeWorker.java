/*
 * Runs the blocking transcode on its own thread, then posts message 0, FFmpegUtil's finished code,
 * to its handler.
 */
package com.dralevo.squaredance.utils;

import android.util.Log;

class TranscodeWorker extends Thread {
        final FFmpegUtil util;

        TranscodeWorker(FFmpegUtil util) {
            super();
            this.util = util;
        }

        @Override
        public void run() {
            Log.d("ffmpeg4android", "Worker started");
            try {
                // This call also returns early without running when videoPath is null or a stop
                // was requested, and the finished message is still sent in those cases.
                util.runTranscodingUsingLoader();

                /*
                 * Here we send message to the progress handler that we finsished.
                 *
                 */
                util.handler.sendEmptyMessage(0);
            } catch (Exception e) {
                Log.e("threadmessage", String.valueOf(e.getMessage()), e);

            }
        }
}
