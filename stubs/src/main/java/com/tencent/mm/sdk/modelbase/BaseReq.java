// Stand-in for the WeChat SDK's BaseReq: a request the app sends to WeChat; written for this app,
// called members only.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** One of the ConstantsAPI.COMMAND_* numbers. */
    public abstract int getType();
}
