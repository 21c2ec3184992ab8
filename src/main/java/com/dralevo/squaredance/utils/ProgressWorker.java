/*
 * Polls the native transcoding log every 300 ms and posts each non-zero reading below 100 to
 * FFmpegUtil's handler as message code 1. A reading of exactly 100 is posted the same way, then
 * the calculator is reset for the next run and the thread ends.
 */
package com.dralevo.squaredance.utils;

import android.os.Message;
import android.util.Log;

import com.netcompss.ffmpeg4android.ProgressCalculator;

class ProgressWorker extends Thread {
        final FFmpegUtil util;
        ProgressCalculator progressReader;

        ProgressWorker(FFmpegUtil util) {
            super();
            this.util = util;
            // The log path comes from util.vkLogPath, which FFmpegUtil's constructor must already
            // have set.
            progressReader = new ProgressCalculator(util.vkLogPath);
        }

        @Override
        public void run() {
            Log.d("ffmpeg4android", "Progress update started");
            try {
                while (true) {
                    Thread.sleep(300);
                    int progress = progressReader.calcProgress();

                    // A zero reading, or one above 100, sends nothing, and the loop keeps polling.
                    if (progress != 0 && progress < 100) {

                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.arg1 = progress;
                        util.handler.sendMessage(msg);
                        Log.i("ffmpeg4android", "setting progress notification: " + progress);

                    } else if (progress == 100) {

                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.arg1 = progress;
                        util.handler.sendMessage(msg);
                        Log.i("ffmpeg4android", "==== progress is 100, exiting Progress update thread");
                        progressReader.initCalcParamsForNextInter();
                        return;
                    }
                }
            } catch (Exception e) {
                // An interrupt during sleep, or any exception from the calculator, ends the thread
                // here without a final message.
                Log.e("threadmessage", String.valueOf(e.getMessage()), e);

            }
        }

}
