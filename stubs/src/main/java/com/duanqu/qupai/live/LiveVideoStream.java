// Stand-in for the Qupai live SDK (com.duanqu.qupai, not served by a registry): the video track of
// a stream; it sends nothing. Written for this app, called members only.
package com.duanqu.qupai.live;

import com.duanqu.qupai.android.camera.CameraClient;

public class LiveVideoStream {

    public void init(int width, int height, int bitRate, int frameRate, int keyFrameInterval) {
    }

    public void setInput(CameraClient cameraClient) {
    }

    public void setMirrored(boolean mirrored) {
    }

    public void setBitRateRange(int minBitRate, int maxBitRate) {
    }

    public void startMediaCodec() {
    }

    public void stopMediaCodec() {
    }
}
