// Stand-in for the Qupai live SDK (com.duanqu.qupai, not served by a registry): the camera
// device. There is no camera here: startPreview attaches the device and a session at once and
// stopPreview detaches them; no frames are delivered. Written for this app, called members only.
package com.duanqu.qupai.android.camera;

import android.hardware.Camera.CameraInfo;
import android.view.SurfaceHolder;

public class CameraClient {

    public interface Callback {
        void onCaptureUpdate(CameraClient client);

        void onSessionAttach(CameraClient client);

        void onSessionDetach(CameraClient client);

        void onDeviceAttach(CameraClient client);

        void onDeviceDetach(CameraClient client);
    }

    public interface OnErrorListener {
        void onError(CameraClient client, int errorCode);
    }

    /** Receives the camera frames for rendering. */
    public interface RendererCallback {
    }

    /** Told when a zoom change has been applied. */
    public interface OnZoomListener {
        void onZoom(float zoomRatio);
    }

    public float zoomRatio = 1.0f;
    private int cameraFacing = CameraInfo.CAMERA_FACING_FRONT;
    private final SessionRequest sessionRequest = new SessionRequest();
    private final CameraCharacteristics characteristics = new CameraCharacteristics();

    private Callback callback;
    private boolean attached;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void setRendererCallback(RendererCallback callback) {
    }

    public void setCameraFacing(int facing) {
        this.cameraFacing = facing;
    }

    public void setContentSize(int width, int height) {
    }

    public CameraSurfaceController addSurface(SurfaceHolder holder) {
        return new CameraSurfaceController(holder);
    }

    public void removeSurface(SurfaceHolder holder) {
    }

    public void startPreview() {
        if (!attached && callback != null) {
            attached = true;
            callback.onDeviceAttach(this);
            callback.onSessionAttach(this);
        }
    }

    public void stopPreview() {
        if (attached) {
            attached = false;
            callback.onSessionDetach(this);
            callback.onDeviceDetach(this);
        }
    }

    public boolean hasSession() {
        return attached;
    }

    public void nextCamera() {
        cameraFacing = cameraFacing == CameraInfo.CAMERA_FACING_FRONT ? CameraInfo.CAMERA_FACING_BACK : CameraInfo.CAMERA_FACING_FRONT;
    }

    public boolean isFrontCamera() {
        return cameraFacing == CameraInfo.CAMERA_FACING_FRONT;
    }

    public boolean autoFocus(float x, float y, CameraSurfaceController controller) {
        return false;
    }

    public void setZoom(float zoom, OnZoomListener listener) {
        zoomRatio = zoom;
    }

    public SessionRequest getSessionRequest() {
        return sessionRequest;
    }

    public CameraCharacteristics getCharacteristics() {
        return characteristics;
    }
}
