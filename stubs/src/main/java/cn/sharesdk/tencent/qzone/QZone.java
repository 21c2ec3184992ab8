// Stand-in for ShareSDK's QZone platform (QZone sign-in and sharing); written for this app, called
// members only. Behaves as the stand-in Platform: no account, every action reports onError.
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
