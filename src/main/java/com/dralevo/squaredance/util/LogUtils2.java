package com.dralevo.squaredance.util;


/**
 * Thin wrappers over Logger; the method name is the tag.
 */
public class LogUtils2 {

    public static void logDebug(String debugMsg, String method) {
        Logger.d(method, debugMsg);
    }

    public static void logInfo(String logMsg, String method) {
        Logger.i(method, logMsg);
    }

}
