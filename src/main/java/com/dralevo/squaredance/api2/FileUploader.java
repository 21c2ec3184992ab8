/*
 * Uploads local files to Qiniu storage and relays the SDK's progress and completion events to a
 * ProgressCallback. uploadFile and the three-argument uploadImage follow the same path. Each
 * builds a new UploadManager from the application's Qiniu configuration, chooses an object key and
 * forwards the SDK events. uploadVideo hands the work to QiniuUploader and returns it. The Context
 * overload chains two steps: a token request from the square API, then an image upload. It then
 * joins the stored key to a returned prefix and reports the resulting URL to a MessageCallback.
 */
package com.dralevo.squaredance.api2;

import android.content.Context;
import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api3.FileUploadApi;
import com.dralevo.squaredance.listener.MessageCallback;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ProgressCallback;
import com.dralevo.squaredance.http.QiniuUploader;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class FileUploader implements FileUploadApi {

    @Override
    public void uploadFile(final ProgressCallback callback, final File file, String token) {
        // A fresh manager is built on every call from the configuration held by MyApplication.
        // FileUploader has no fields, so no upload state is carried between calls on this object.
        UploadManager uploadManager = new UploadManager(MyApplication.getInstance().getQiniuConfig());

        StringBuffer sb = new StringBuffer();
        // The object key is nickName_userId_Android_fileName. For example, name "dancer", id "42"
        // and file "clip.mp4" give "dancer_42_Android_clip.mp4". Uploading the same file again for
        // the same user reuses the same key.
        sb.append(UserPrefs.getInstance().getUserInfo().getNickName()).append("_").append(UserPrefs.getInstance().getUserInfo().getUserId()).append("_").append("Android").append("_").append(file.getName());
        // The token is passed through unchanged. The completion handler runs when the SDK
        // finishes, and its key argument is the key the SDK reports back.
        uploadManager.put(file, sb.toString(), token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                Logger.i("uploadManager", "key = " + key);
                Logger.i("uploadManager", "info = " + info);
                Logger.i("uploadManager", "res = " + res);
                // ResponseInfo.isOK() alone decides the outcome. Both branches pass the fixed
                // request id 3015, and on failure the key is handed over in the message slot of
                // onFailure.
                if (info.isOK()) {
                    callback.onSuccess(3015, key, res);
                } else {
                    callback.onFailure(3015, key);
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            // The percent value from the SDK's progress handler is forwarded unchanged to
            // onProgress. The other UploadOptions arguments are null or false.
            @Override
            public void progress(String key, double percent) {
                Logger.d("uploadManager", key + ": " + percent);
                callback.onProgress(percent);
            }
        }, null));
    }

    // 上传图片，key 为 images/年月/ 目录下的随机文件名
    @Override
    public void uploadImage(final ProgressCallback callback, final File file, String token) {
        UploadManager uploadManager = new UploadManager(MyApplication.getInstance().getQiniuConfig());


        // The key has the form images/ + six-digit year and month + /A + DeviceUtils.md5(userId +
        // random UUID) + .png. The month uses the device's default time zone. Because the UUID is
        // new on every call, the same file uploaded twice gets two different keys, unlike
        // uploadFile.
        String key = "images/" + new SimpleDateFormat("yyyyMM").format(new Date(System.currentTimeMillis())) + "/" + "A" + DeviceUtils.md5(UserPrefs.getInstance().getUserInfo().getUserId() + UUID.randomUUID()) + ".png";

        // The completion and progress wiring is the same as in uploadFile, so callers get
        // identical callbacks under either key scheme.
        uploadManager.put(file, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                Logger.i("uploadManager", "key = " + key);
                Logger.i("uploadManager", "info = " + info);
                Logger.i("uploadManager", "res = " + res);
                if (info.isOK()) {
                    callback.onSuccess(3015, key, res);
                } else {
                    callback.onFailure(3015, key);
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                Logger.d("uploadManager", key + ": " + percent);
                callback.onProgress(percent);
            }
        }, null));
    }

    @Override
    public QiniuUploader uploadVideo(ProgressCallback callback, File file, String token, String key) {
        // The upload is started before the uploader is returned, so the caller receives a handle
        // to an upload already in progress. Here the caller supplies the key.
        QiniuUploader uploader = new QiniuUploader(callback, file, key, token);
        uploader.upload();
        return uploader;
    }

    /**
     * Works in two steps: first fetch an upload token and an access prefix, then upload through
     * uploadImage. Every failure path ends in onFinished, and only success calls
     * onFinishedWithResult.
     */
    @Override
    public void uploadImage(final Context context, final MessageCallback callback, final File file) {
        // The token request carries the current user id and the fixed arguments shown. onSuccess
        // casts the result to MapEntity without checking, so any other type would throw there.
        ApiManager.getInstance().getSquareApi().requestUploadToken(new ResultCallback() {
            @Override
            public void onFailure(int requstId, String msg) {
                ToastUtils.showShortToast(context, "上传失败，请重试");
                callback.onFinished();
            }

            @Override
            public void onSuccess(int requstId, String key, Object obj) {
                MapEntity mapEntity = (MapEntity) obj;
                if (mapEntity.isSuccess()) {
                    Map<String, String> resData = mapEntity.res_data;
                    final String uploadToken = resData.get("upload_token");
                    final String accessPrefixUrl = resData.get("access_prefix_url");
                    // Both values are required: the token to upload and the prefix to build the
                    // final URL. If either is null or empty, the flow ends before any upload
                    // starts.
                    if (TextUtils.isEmpty(uploadToken) || TextUtils.isEmpty(accessPrefixUrl)) {
                        ToastUtils.showShortToast(context, "服务器异常");
                        callback.onFinished();
                        return;
                    }
                    // The progress updates from this upload are ignored. Only the final result
                    // reaches the MessageCallback.
                    ApiManager.getInstance().getSquareApi().uploadImage(new ProgressCallback() {
                        @Override
                        public void onProgress(double percent) {

                        }

                        @Override
                        public void onFailure(int requstId, String msg) {
                            ToastUtils.showShortToast(context, "上传失败，请重试");
                            callback.onFinished();
                        }


                        @Override
                        public void onSuccess(int requstId, String key, Object obj) {
                            // The URL is a plain concatenation. For example, prefix "P/" and key
                            // "images/x/Aab.png" give "P/images/x/Aab.png", so the prefix must
                            // carry its own trailing separator.
                            String url = accessPrefixUrl + key;
                            callback.onFinishedWithResult(url);
                        }
                    }, file, uploadToken);
                } else {
                    ToastUtils.showShortToast(context, "服务器异常");
                    callback.onFinished();
                }
            }
        }, UserPrefs.getInstance().getUserInfo().getUserId(), "1", "0", null);
    }

}
