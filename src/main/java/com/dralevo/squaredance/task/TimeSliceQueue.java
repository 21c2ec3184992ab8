/*
 * Lazily creates one shared TimeSliceHandler on the main looper with a 100 ms slice and hands each
 * post to it, so work runs on the main thread in time-bounded batches.
 */
package com.dralevo.squaredance.task;

import android.os.Looper;

/**
 * 在主线程分时处理任务
 */
public class TimeSliceQueue {

    private static TimeSliceHandler instance = null;

    private static TimeSliceHandler getInstance() {
        if (instance == null) {
            synchronized (TimeSliceQueue.class) {
                if (instance == null) {
                    instance = new TimeSliceHandler(Looper.getMainLooper(), 100);
                }
            }
        }
        return instance;
    }

    public static void post(Runnable r) {
        getInstance().enqueue(r);
    }

}
