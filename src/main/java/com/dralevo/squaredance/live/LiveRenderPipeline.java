/*
 * Builds a GPU render graph for camera frames and toggles a blur-and-beautify stage on it.
 * initRenderer must run first: it wires the camera node to the renderer and the renderer to the
 * camera client, adding only the camera node. setBlurEnabled then adds or removes the remaining
 * nodes and commits the change.
 */
package com.dralevo.squaredance.live;

import android.content.res.AssetManager;

import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.render.BeautifierNode;
import com.duanqu.qupai.render.BlurNode;
import com.duanqu.qupai.render.CameraNode;
import com.duanqu.qupai.render.RendererClient;
import com.duanqu.qupai.render.RendererProcessor;

/**
 * 渲染流水线
 */
public class LiveRenderPipeline {

    private RendererClient renderClient;
    private RendererProcessor renderProcessor;
    private CameraNode cameraNode;
    private BlurNode blurPrimary;
    private BlurNode blurSecondary;
    private BeautifierNode beautifierNode;

    public void initRenderer(AssetManager assetManager, CameraClient cameraClient) {
        renderClient = new RendererClient();
        renderProcessor = new RendererProcessor(renderClient, assetManager);

        cameraNode = new CameraNode();
        cameraNode.setShaderCache(renderProcessor.getCache());
        renderClient.addNode(cameraNode);

        // Two chained blur passes with differing first arguments; the second reads the first's
        // output.
        blurPrimary = new BlurNode(1, 1);
        blurPrimary.setShaderCache(renderProcessor.getCache());
        blurPrimary.addRelyNode(cameraNode);

        blurSecondary = new BlurNode(-1, 1);
        blurSecondary.setShaderCache(renderProcessor.getCache());
        blurSecondary.addRelyNode(blurPrimary);

        // The beautifier reads both the raw camera image and the twice-blurred one.
        beautifierNode = new BeautifierNode(assetManager);
        beautifierNode.setShaderCache(renderProcessor.getCache());
        beautifierNode.addRelyNode(cameraNode);
        beautifierNode.addRelyNode(blurSecondary);

        cameraClient.setRendererCallback(renderProcessor);
    }

    public void setBlurEnabled(boolean enabled) {
        // Nodes are added in dependency order and removed in reverse, and each change takes effect
        // on commit. Both blur radii are reset to 4 whenever the blur is enabled.
        if (enabled) {
            blurPrimary.setBlurRadius(4);
            blurSecondary.setBlurRadius(4);
            renderClient.addNode(blurPrimary);
            renderClient.addNode(blurSecondary);
            renderClient.addNode(beautifierNode);
            renderClient.commit();
        } else {
            renderClient.removeNode(beautifierNode);
            renderClient.removeNode(blurSecondary);
            renderClient.removeNode(blurPrimary);
            renderClient.commit();
        }
    }
}
