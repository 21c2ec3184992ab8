/*
 * Base request callback: success receives the request id, the raw result text and an object;
 * failure receives the id and a message.
 */
package com.dralevo.squaredance.net;

public interface OnRequestCallBack {
    void onSuccess(int reqId, String result, Object obj);

    void onFailure(int reqId, String msg);

}
