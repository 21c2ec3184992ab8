package com.dralevo.squaredance.api3;

import android.content.Context;

import com.dralevo.squaredance.http.ProgressCallback;
import com.dralevo.squaredance.http.QiniuUploader;
import com.dralevo.squaredance.listener.MessageCallback;

import java.io.File;

/**
 * 文件上传接口
 */
public interface FileUploadApi {

    /**
     * Unlike the async variants, this one takes a token and returns the uploader to the caller.
     */
    QiniuUploader uploadFile(ProgressCallback callback, File imgUri, String fileName, String token);

    /**
     * Takes the application context and a directory for the uploader to work with.
     */
    void initUploader(Context applicationContext, MessageCallback callback, File dir);

    void uploadFileAsync(ProgressCallback callback, File imgUri, String fileName);

    void cancelUpload(ProgressCallback callback, File imgUri, String fileName);
}
