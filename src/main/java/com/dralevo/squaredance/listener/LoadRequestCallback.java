/*
 * Receives the success, failure and loading-progress events of an xUtils HTTP request;
 * MyRequestCallback forwards them here.
 */
package com.dralevo.squaredance.listener;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 加载方式网络请求回调
 *
 * @param <T> 返回数据类型
 */
public interface LoadRequestCallback<T> {
    void onSuccess(ResponseInfo<T> responseInfo);

    void onFailure(HttpException error, String msg);

    void onLoading(long total, long current, boolean isUploading);
}
