// Stand-in for the WeChat SDK's ConstantsAPI: command type numbers of requests and responses;
// written for this app, called members only.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
