// Stand-in for the Qupai live SDK (com.duanqu.qupai, not served by a registry): a preview surface
// of the camera; it only keeps the size it is given. Written for this app, called members only.
package com.duanqu.qupai.android.camera;

import android.view.SurfaceHolder;

public class CameraSurfaceController {
    private final SurfaceHolder holder;
    private int width, height;

    CameraSurfaceController(SurfaceHolder holder) {
        this.holder = holder;
    }

    public void setVisible(boolean visible) {
    }

    public void setDisplayMethod(int method) {
    }

    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
