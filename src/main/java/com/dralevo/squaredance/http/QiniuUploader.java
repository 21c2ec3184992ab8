/*
 * Uploads one file to Qiniu storage through the SDK's UploadManager and reports progress,
 * completion and failure to a ProgressCallback. upload starts the transfer and returns the object
 * key at once, before the transfer ends. The SDK later calls back on completion and for progress,
 * and it polls the cancelled flag that cancel sets.
 */
package com.dralevo.squaredance.http;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class QiniuUploader {
    private ProgressCallback callback;
    private File file;
    private String key;
    private String uploadToken;
    /**
     * Volatile because cancel runs on the caller's thread while the SDK may read the flag from
     * another thread through the cancellation signal.
     */
    private volatile boolean cancelled = false;

    public QiniuUploader(ProgressCallback callback, File file, String key, String uploadToken) {
        this.callback = callback;
        this.file = file;
        this.key = key;
        this.uploadToken = uploadToken;
    }

    public String upload() {

        Configuration config = MyApplication.getInstance().getQiniuConfig();

        UploadManager uploadManager = new UploadManager(config);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        String yearMonth = sdf.format(new Date(System.currentTimeMillis()));

        // With no key given, one is built as video/<yyyyMM>/A<md5 of user id + random UUID>.mp4,
        // so each call gets a fresh name in the current month's folder, taken from the device
        // clock and default time zone.
        if (key == null) {
            key = "video/" + yearMonth + "/A" + DeviceUtils.md5(UserPrefs.getInstance().getUserInfo().getUserId() + UUID.randomUUID()) + ".mp4";
        }

        // Reset here, so a cancel made before upload has no effect on this transfer.
        cancelled = false;
        uploadManager.put(file, key, uploadToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        try {
                            Logger.d("uploadManager", "key = " + key);
                            Logger.d("uploadManager", "info = " + info);
                            Logger.d("uploadManager", "res = " + res);
                            // Both outcomes use request type 3023; success passes the key as the
                            // response string and the server's JSON as data, while failure passes
                            // only the HTTP status code.
                            if (info.isOK()) {
                                callback.onSuccess(3023, key, res);
                            } else {
                                callback.onFailure(3023, String.valueOf(info.statusCode));
                            }
                        } catch (Exception e) {
                            // Exceptions, including those thrown by the callback, are reported and
                            // not rethrown.
                            e.printStackTrace();
                            ErrorReporter.report(e);
                        }
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            public void progress(String key, double percent) {
                                Logger.v("uploadManager", key + ": " + percent);
                                callback.onProgress(percent);
                            }
                        }, new UpCancellationSignal() {
                    public boolean isCancelled() {
                        Logger.d("uploadManager", "isCancelled = " + cancelled);
                        return cancelled;
                    }
                }
                ));
        // Returned before the upload finishes; getKey gives the same value afterwards.
        return key;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public String getKey() {
        return key;
    }
}
