/*
 * Extends ResultCallback with progress reports that QiniuUploader forwards during uploads.
 */
package com.dralevo.squaredance.http;

public interface ProgressCallback extends ResultCallback {

    void onProgress(double percent);
}
