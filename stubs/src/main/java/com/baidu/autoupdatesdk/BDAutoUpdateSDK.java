// Stand-in for the Baidu auto-update SDK's BDAutoUpdateSDK: checks for a newer app version and
// offers it; written for this app, called members only. There is no update service here, so the
// check always answers "no update": it only posts the callback's completion to the main looper.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BDAutoUpdateSDK {
    private BDAutoUpdateSDK() {
    }

    public static void uiUpdateAction(Context context, final UICheckUpdateCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCheckComplete();
            }
        });
    }
}
