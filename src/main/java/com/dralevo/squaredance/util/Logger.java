/*
 * Forwards messages to android.util.Log at debug, info, error or verbose level; each level has a
 * form taking an explicit tag and a form using DEFAULT_TAG.
 */
package com.dralevo.squaredance.util;

import android.util.Log;

/**
 * Logging helper: a thin wrapper over android.util.Log; uses DEFAULT_TAG when no tag is given.
 */
public class Logger {

    public static final String DEFAULT_TAG = "squaredance";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null", so a null msg is still logged
        // as text.
        Log.d(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    /** Logs the call site */
    public static void trace() {
        // A new Throwable captures the current stack, so the logged text shows the chain of calls
        // that led here, at debug level.
        Log.d(DEFAULT_TAG, Log.getStackTraceString(new Throwable()));
    }
}
