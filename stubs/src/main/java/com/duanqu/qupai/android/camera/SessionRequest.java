// Stand-in for the Qupai live SDK (com.duanqu.qupai, not served by a registry): the settings a
// camera session is opened with. Written for this app, called members only.
package com.duanqu.qupai.android.camera;

public class SessionRequest {
    public int mExposureCompensation;
    public int previewFrameRate;
}
