/*
 * Uploads one file through the Qiniu Android SDK, using the app's shared Qiniu configuration and
 * the token given at construction. The three start methods share one flow. Each resets the cancel
 * flag, starts an asynchronous put, forwards progress to onUpLoading, and reports the outcome to
 * the callback under request id 3023. The image and video variants first create a storage key when
 * none was given, and return it at once, before the upload ends. cancell sets a flag that the SDK
 * reads through the cancellation signal.
 */
package com.dralevo.squaredance.net;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.DeviceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class QiniuUploadManager {
    private String key;
    private String token;
    private File file;
    OnUploadCallback callBack;
    /**
     * Volatile, so a write by cancell is seen by the cancellation signal, which may be polled on
     * another thread.
     */
    volatile boolean isCancelled = false;

    public QiniuUploadManager(OnUploadCallback callBack, File file, String key, String token) {
        this.callBack = callBack;
        this.file = file;
        this.key = key;
        this.token = token;
    }

    /**
     * 取消上传
     */
    public void cancell() {
        // Takes effect only after a start method has been called, because each start resets the
        // flag to false.
        isCancelled = true;
    }

    public String getKey() {
        return key;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    /**
     * Uploads under the key given at construction, unchanged. On failure, the key rather than a
     * status code is passed as the message.
     */
    public void startUpload() {
        Configuration config = MyApplication.getInstance().getQiniuConfig();
        final UploadManager uploadManager = new UploadManager(config);
        isCancelled = false;
        uploadManager.put(file, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        try {
                            Logger.d("uploadManager complete", "key = " + key);
                            Logger.d("uploadManager complete", "info = " + info);
                            Logger.d("uploadManager complete", "res = " + res);
                            if (info.isOK()) {
                                callBack.onSuccess(3023, key, res);
                            } else {
                                callBack.onFailure(3023, key);
                            }

                        } catch (Exception e) {
                            // Exceptions from logging or from the callback are only printed.
                            e.printStackTrace();
                        }
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            public void progress(String key, double percent) {
                                Logger.i("uploadManager", key + ": " + percent);
                                // The SDK's percent value is passed on unchanged to onUpLoading.
                                callBack.onUpLoading(percent);
                            }
                        }, new UpCancellationSignal() {
                    public boolean isCancelled() {
                        // Polled by the SDK; returning true stops the upload in progress.
                        return isCancelled;
                    }
                }
                )
        );
    }

    /**
     * When key is null, builds images/<yyyyMM>/A<md5>.png, where the hash covers the stored user's
     * uid joined with a random UUID, so repeated uploads get distinct names. This needs stored
     * user info whenever key is null. The new key is kept in the field, so a second call on the
     * same instance reuses it.
     */
    public String startUploadImage() {
        Configuration config = MyApplication.getInstance().getQiniuConfig();
        final UploadManager uploadManager = new UploadManager(config);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
        String time = format.format(new Date(System.currentTimeMillis()));
        if (key == null) {
            key = "images/" + time + "/" + "A" + DeviceUtils.md5(SPEngine.getSPEngine().getUserInfo().getUid() + UUID.randomUUID()) + ".png";
        }

        isCancelled = false;
        uploadManager.put(file, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        try {
                            Logger.d("uploadManager complete", "key = " + key);
                            Logger.d("uploadManager complete", "info = " + info);
                            Logger.d("uploadManager complete", "res = " + res);
                            if (info.isOK()) {
                                callBack.onSuccess(3023, key, res);
                            } else {
                                // Failure passes the HTTP status code as text instead of the key.
                                callBack.onFailure(3023, String.valueOf(info.statusCode));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            public void progress(String key, double percent) {
                                Logger.i("uploadManager", key + ": " + percent);
                                callBack.onUpLoading(percent);
                            }
                        }, new UpCancellationSignal() {
                    public boolean isCancelled() {
                        return isCancelled;
                    }
                }
                )
        );
        // Returned right after the put is started; the result arrives later through the callback.
        return key;
    }

    /**
     * Follows the same flow as startUploadImage, but builds video/<yyyyMM>/A<md5>.mp4 when key is
     * null and logs each cancellation poll.
     */
    public String startUploadVideo() {
        Configuration config = MyApplication.getInstance().getQiniuConfig();
        final UploadManager uploadManager = new UploadManager(config);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
        String time = format.format(new Date(System.currentTimeMillis()));
        if (key == null) {
            key = "video/" + time + "/" + "A" + DeviceUtils.md5(SPEngine.getSPEngine().getUserInfo().getUid() + UUID.randomUUID()) + ".mp4";
        }

        isCancelled = false;
        uploadManager.put(file, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        try {
                            Logger.d("uploadManager", "key = " + key);
                            Logger.d("uploadManager", "info = " + info);
                            Logger.d("uploadManager", "res = " + res);
                            if (info.isOK()) {
                                callBack.onSuccess(3023, key, res);
                            } else {
                                // Failure passes the HTTP status code as text, as in the image
                                // variant.
                                callBack.onFailure(3023, String.valueOf(info.statusCode));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            public void progress(String key, double percent) {
                                Logger.i("uploadManager", key + ": " + percent);
                                callBack.onUpLoading(percent);
                            }
                        }, new UpCancellationSignal() {
                    public boolean isCancelled() {
                        // Logged on every poll, so cancellation checks appear in the log while the
                        // video uploads.
                        Logger.d("uploadManager", "isCancelled = " + isCancelled);
                        return isCancelled;
                    }
                }
                )
        );
        // The key is returned before the upload completes; a caller can keep it to match the later
        // callback.
        return key;
    }


}
