// Stand-in for the Bugtags SDK's Bugtags: the bug-report service's lifecycle hooks and feedback
// screen; written for this app, called members only. There is no report service here, so every
// call does nothing; no report is ever sent, so the after-sending callback is never called.
package com.bugtags.library;

import android.app.Activity;
import android.view.MotionEvent;

public class Bugtags {
    private Bugtags() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }

    public static void invoke() {
    }

    public static void setAfterSendingCallback(BugtagsCallback callback) {
    }
}
