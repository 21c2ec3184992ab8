// Stand-in for the Qupai live SDK (com.duanqu.qupai, not served by a registry): the render graph;
// it only keeps the nodes it is given. Written for this app, called members only.
package com.duanqu.qupai.render;

import java.util.ArrayList;
import java.util.List;

public class RendererClient {
    private final List<RenderNode> nodes = new ArrayList<RenderNode>();

    public void addNode(RenderNode node) {
        if (!nodes.contains(node)) {
            nodes.add(node);
        }
    }

    public void removeNode(RenderNode node) {
        nodes.remove(node);
    }

    public void commit() {
    }
}
