// Stand-in for the Qupai live SDK (com.duanqu.qupai, not served by a registry): the stream pusher.
// There is no streaming service here: nothing is sent and the status callback is never called.
// Written for this app, called members only.
package com.duanqu.qupai.live;

import android.content.Context;

public class LiveRecorderManager {

    public interface OnStatusCallback {
        void onNetworkStatusChange(int code);
    }

    /** Told when a start or reconnect has been carried out. */
    public interface OnStartListener {
        void onStarted();
    }

    public void init(String pushUrl, String format) {
    }

    public void setNetworkThreshHold(int threshold) {
    }

    public LiveVideoStream addVideoStream() {
        return new LiveVideoStream();
    }

    public LiveAudioStream addAudioStream() {
        return new LiveAudioStream();
    }

    public void setOnStatusCallback(OnStatusCallback callback) {
    }

    public void start(Context context, OnStartListener listener) {
    }

    public void reconnect(OnStartListener listener) {
    }

    public void stop() {
    }

    public void release() {
    }
}
