// Stand-in for the Qupai live SDK (com.duanqu.qupai, not served by a registry): draws the camera
// frames through the render graph; there are no frames here. Written for this app, called members
// only.
package com.duanqu.qupai.render;

import android.content.res.AssetManager;

import com.duanqu.qupai.android.camera.CameraClient;

public class RendererProcessor implements CameraClient.RendererCallback {
    private final ShaderCache cache = new ShaderCache();

    public RendererProcessor(RendererClient client, AssetManager assetManager) {
    }

    public ShaderCache getCache() {
        return cache;
    }
}
