/*
 * Request callback that also receives loading progress as total and current counts plus an
 * uploading flag.
 */
package com.dralevo.squaredance.net;

public interface OnLoadCallBack extends OnRequestCallBack {
    void onLoading(long total, long current, boolean isUploading);
}
