// Stand-in for the Qupai live SDK (com.duanqu.qupai, not served by a registry). Written for this app.
package com.duanqu.qupai.render;

public class CameraNode extends RenderNode {
}
