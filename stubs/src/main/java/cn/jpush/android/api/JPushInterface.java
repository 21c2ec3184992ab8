// Stand-in for the JPush SDK's JPushInterface: the push service's set-up and lifecycle hooks;
// written for this app, called members only. There is no push service here, so every call does
// nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private JPushInterface() {
    }

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
