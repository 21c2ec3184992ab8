package com.dralevo.squaredance.util;

import com.dralevo.squaredance.log.LogPrinter;

/**
 * Thin wrappers; both pass null as LogPrinter's third argument.
 */
public class LogUtils2 {

    public static void logDebug(String debugMsg, String method) {
        LogPrinter.debug(debugMsg, method, null);
    }

    public static void logInfo(String logMsg, String method) {
        LogPrinter.info(logMsg, method, null);
    }

}
