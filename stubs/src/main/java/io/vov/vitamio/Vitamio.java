// Stand-in for Vitamio's io.vov.vitamio.Vitamio (the library's native-codec set-up); written for this
// app, called members only. Playback here hands on to android.media.MediaPlayer, which needs no
// set-up, so the library always counts as initialised.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    private Vitamio() {
    }

    public static boolean isInitialized(Context context) {
        return true;
    }
}
