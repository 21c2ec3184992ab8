// Stand-in for the Qupai live SDK (com.duanqu.qupai, not served by a registry): a node of the
// beautifier render graph; nothing is drawn here. Written for this app, called members only.
package com.duanqu.qupai.render;

import java.util.ArrayList;
import java.util.List;

public abstract class RenderNode {
    private final List<RenderNode> relyNodes = new ArrayList<RenderNode>();

    public void setShaderCache(ShaderCache cache) {
    }

    public void addRelyNode(RenderNode node) {
        relyNodes.add(node);
    }
}
