// Stand-in for the Qupai live SDK (com.duanqu.qupai, not served by a registry). Written for this app.
package com.duanqu.qupai.render;

import android.content.res.AssetManager;

public class BeautifierNode extends RenderNode {

    public BeautifierNode(AssetManager assetManager) {
    }
}
