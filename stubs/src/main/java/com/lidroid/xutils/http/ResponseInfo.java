// Small stand-in for the xUtils 2 class ResponseInfo, written for this app (called members only):
// the outcome handed to RequestCallBack.onSuccess; for a download, result is the file written.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
