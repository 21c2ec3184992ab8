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
     * Unlike the other uploads, this one takes the object key and returns the uploader to the caller.
     */
    QiniuUploader uploadVideo(ProgressCallback callback, File file, String token, String key);

    /**
     * Takes the context and the file; fetches an upload token itself before uploading.
     */
    void uploadImage(Context applicationContext, MessageCallback callback, File file);

    void uploadFile(ProgressCallback callback, File file, String token);

    void uploadImage(ProgressCallback callback, File file, String token);
}
