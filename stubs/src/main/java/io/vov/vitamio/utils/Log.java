// Stand-in for Vitamio's io.vov.vitamio.utils.Log (a logging helper that formats its message with
// String.format); written for this app, called members only. Writes to android.util.Log under the
// tag "Vitamio[Player]", as the library does.
package io.vov.vitamio.utils;

public class Log {
    private static final String TAG = "Vitamio[Player]";

    private Log() {
    }

    public static void i(String msg, Object... args) {
        android.util.Log.i(TAG, format(msg, args));
    }

    public static void d(String msg, Object... args) {
        android.util.Log.d(TAG, format(msg, args));
    }

    public static void e(String msg, Object... args) {
        android.util.Log.e(TAG, format(msg, args));
    }

    public static void e(String msg, Throwable t) {
        android.util.Log.e(TAG, msg, t);
    }

    private static String format(String msg, Object... args) {
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (Exception e) {
            // If the format does not match, join the parts as they are
            StringBuilder sb = new StringBuilder(String.valueOf(msg));
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }
}
