// Stand-in for the Qupai live SDK (com.duanqu.qupai, not served by a registry). Written for this app,
// called members only.
package com.duanqu.qupai.render;

public class BlurNode extends RenderNode {

    public BlurNode(int directionX, int directionY) {
    }

    public void setBlurRadius(int radius) {
    }
}
