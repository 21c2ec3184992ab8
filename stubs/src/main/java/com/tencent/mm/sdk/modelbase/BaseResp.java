// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request (0 success, -1 error,
// -2 cancelled by the user, as the app reads errCode); written for this app, called members only.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    /** One of the ConstantsAPI.COMMAND_* numbers. */
    public abstract int getType();
}
