// Stand-in for ShareSDK's QQ platform (QQ sign-in and sharing); written for this app, called
// members only. Behaves as the stand-in Platform: no account, every action reports onError.
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
