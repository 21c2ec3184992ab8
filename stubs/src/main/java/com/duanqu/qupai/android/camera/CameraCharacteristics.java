// Stand-in for the Qupai live SDK (com.duanqu.qupai, not served by a registry): what the camera
// device reports; there is no device, so nothing. Written for this app, called members only.
package com.duanqu.qupai.android.camera;

public class CameraCharacteristics {

    public int getMaxExposureCompensation() {
        return 0;
    }
}
