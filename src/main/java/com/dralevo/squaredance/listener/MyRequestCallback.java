/*
 * Adapts the xUtils RequestCallBack by forwarding failure, loading progress and success to an
 * optional LoadRequestCallback. Each event is dropped when none is set.
 */
package com.dralevo.squaredance.listener;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 重写网络请求回调方法
 *
 * @param <T> 返回数据类型
 */
public class MyRequestCallback<T> extends RequestCallBack<T> {
    /**
     * 加载方式网络请求回调
     */
    private LoadRequestCallback loadRequestCallback;

    @Override
    public void onFailure(HttpException error, String msg) {
        if (loadRequestCallback != null) {
            loadRequestCallback.onFailure(error, msg);
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        if (loadRequestCallback != null) {
            loadRequestCallback.onLoading(total, current, isUploading);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(ResponseInfo<T> responseInfo) {
        if (loadRequestCallback != null) {
            loadRequestCallback.onSuccess(responseInfo);
        }

    }

    /**
     * Can be set or replaced at any time; each event goes to whichever callback is set when it
     * fires. It is held as a raw type, so the response type is not checked here.
     */
    public void setLoadRequestCallback(LoadRequestCallback loadRequestCallback) {
        this.loadRequestCallback = loadRequestCallback;
    }

}
