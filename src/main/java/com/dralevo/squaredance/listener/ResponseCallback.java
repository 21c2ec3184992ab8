/*
 * Mirrors the three xUtils RequestCallBack events (success, failure, and loading with total and
 * current counts), so RequestCallbackAdapter can forward them.
 */
package com.dralevo.squaredance.listener;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public interface ResponseCallback<T> {
    void onSuccess(ResponseInfo<T> responseInfo);

    void onFailure(HttpException e, String s);

    void onLoading(long total, long current, boolean isUploading);
}
