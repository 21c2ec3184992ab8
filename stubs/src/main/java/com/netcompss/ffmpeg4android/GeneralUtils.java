// Stand-in for ffmpeg4android's GeneralUtils (com.netcompss.ffmpeg4android): licence set-up of
// the native transcoder; written for this app, called members only. There is no native library
// here, so there is no licence to copy and the check reports failure (-1).
package com.netcompss.ffmpeg4android;

import android.app.Activity;
import android.content.Context;

public class GeneralUtils {
    private GeneralUtils() {
    }

    public static void copyLicenseFromAssetsToSDIfNeeded(Activity activity, String workFolder) {
    }

    public static int isLicenseValid(Context context, String workFolder) {
        return -1;
    }
}
