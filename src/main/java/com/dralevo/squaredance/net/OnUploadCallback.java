/*
 * Request callback that also receives upload progress as a double percent value.
 */
package com.dralevo.squaredance.net;

public interface OnUploadCallback extends OnRequestCallBack {
    public void onUpLoading(double percent);

}
