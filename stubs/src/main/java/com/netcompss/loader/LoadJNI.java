// Stand-in for ffmpeg4android's LoadJNI (com.netcompss.loader): runs an ffmpeg command line in
// the native library; written for this app, called members only. Transcoding is not rebuilt:
// there is no native ffmpeg here, so run always fails with CommandValidationException.
package com.netcompss.loader;

import android.content.Context;

import com.netcompss.ffmpeg4android.CommandValidationException;

public class LoadJNI {

    public void run(String[] command, String workFolder, Context context) throws CommandValidationException {
        throw new CommandValidationException("ffmpeg not available");
    }

    public void fExit(Context context) {
    }
}
