// Stand-in for ShareSDK's Wechat platform (WeChat sign-in, sharing to WeChat friends); written
// for this app, called members only. Behaves as the stand-in Platform: no account, every action
// reports onError.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
