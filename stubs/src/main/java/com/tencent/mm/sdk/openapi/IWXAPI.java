// Stand-in for the WeChat SDK's IWXAPI: the app's handle on the installed WeChat app; written for
// this app, called members only.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean sendReq(BaseReq req);

    /** API level of the installed WeChat; 0 when there is none. */
    int getWXAppSupportAPI();

    boolean isWXAppInstalled();
}
