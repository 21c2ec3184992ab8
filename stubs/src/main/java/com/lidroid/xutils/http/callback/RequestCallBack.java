// Small stand-in for the xUtils 2 class RequestCallBack, written for this app (called members
// only): receives the events of one request on the main thread: onStart, then onLoading while
// bytes arrive, then exactly one of onSuccess, onFailure or onCancelled.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
    private String requestUrl;

    public RequestCallBack() {
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    /** Set by the HttpHandler this callback is attached to. */
    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void onStart() {
    }

    public void onCancelled() {
    }

    /** total is -1 when the server does not say how long the body is. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
