/*
 * Finishes one download that DownloadManager started. On success it moves the temporary file to
 * its final name and posts an AVATAR_DOWNLOADED event for avatar downloads. On success and on
 * failure alike, it frees the task's running slot and starts the next waiting task.
 */
package com.dralevo.squaredance.utils;

import com.dralevo.squaredance.util.Logger;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dralevo.squaredance.bean.DownLoadInfo;
import com.dralevo.squaredance.bean.EventEntity;

import de.greenrobot.event.EventBus;

import java.io.File;

final class DownloadCallback extends RequestCallBack<File> {
    final DownLoadInfo info;
    final File tmpFile;
    final File destFile;

    DownloadCallback(DownLoadInfo info, File tmpFile, File destFile) {
        super();
        this.info = info;
        this.tmpFile = tmpFile;
        this.destFile = destFile;
    }

    /**
     * A failed download is never renamed, so its destination file stays absent and the same URL is
     * fetched again if it is queued later.
     */
    @Override
    public void onFailure(HttpException error, String msg) {
        DownloadManager.downLoadFile(DownloadManager.getDownloadManager().getNextDownloadInfo(info));
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        Logger.d("onLoading:" + total + ",current:" + current + ",downloading:" + isUploading);
    }

    @Override
    public void onSuccess(ResponseInfo<File> responseInfo) {
        // The final name appears only after the download has completed, so DownloadManager's
        // existence check never mistakes a partial file for a cached one.
        tmpFile.renameTo(destFile);
        switch (info.type){
            case 2: // 头像
                EventEntity entity = new EventEntity("AVATAR_DOWNLOADED", info.url);
                EventBus.getDefault().post(entity);
                break;
            default:
                break;
        }
        DownloadManager.downLoadFile(DownloadManager.getDownloadManager().getNextDownloadInfo(info));
    }
}
