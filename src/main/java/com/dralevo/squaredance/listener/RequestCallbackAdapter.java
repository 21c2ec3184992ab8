/*
 * Adapts an xUtils RequestCallBack to the ResponseCallback interface. Each of the three xUtils
 * events passes unchanged to the listener set through setListener. While no listener is set,
 * events are dropped silently.
 */
package com.dralevo.squaredance.listener;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class RequestCallbackAdapter<T> extends RequestCallBack<T> {
    /**
     * Null until setListener runs, and it can be replaced between events.
     */
    private ResponseCallback listener;

    public void setListener(ResponseCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(ResponseInfo<T> responseInfo) {
        if (listener != null) {
            listener.onSuccess(responseInfo);
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {
        if (listener != null) {
            listener.onFailure(e, s);
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        if (listener != null) {
            listener.onLoading(total, current, isUploading);
        }
    }
}
