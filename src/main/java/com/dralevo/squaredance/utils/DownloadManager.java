/*
 * Queues file downloads, with at most three running and up to one hundred waiting, and rejects
 * duplicate URLs. addDownloadTask registers a task and starts it at once when it gets a running
 * slot. Each download callback, and each task skipped because its file is already cached, calls
 * getNextDownloadInfo. That call drops the task from the running list and promotes the oldest
 * waiting task, whose download then starts the same way. Files are cached per type as md5(url)
 * plus an extension, and each is fetched into a .tmp file first.
 */
package com.dralevo.squaredance.utils;

import com.dralevo.squaredance.util.Logger;

import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.dralevo.squaredance.bean.DownLoadInfo;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class DownloadManager {

    private final int MAX_DOWNLOAD = 3;
    private final int MAX_WAIT = 100;
    /**
     * Waiting tasks in arrival order; the head is promoted first.
     */
    private LinkedList<DownLoadInfo> linkedList = new LinkedList<>();
    private ArrayList<DownLoadInfo> downloadList = new ArrayList<>();
    private static DownloadManager downloadManger = null;

    private DownloadManager() {
    }

    /**
     * Only status 0 starts a download here. Waiting tasks start later from getNextDownloadInfo,
     * and rejected tasks are dropped.
     */
    public static void addDownloadTask(DownLoadInfo info){
        if(info != null && info.url != null) {
            int status = getDownloadManager().addDownloadQueue(info);
            if (status == 0) {
                downLoadFile(info);
            }
        }
    }

    public static void downLoadFile(DownLoadInfo info){
        if(info == null){
            return;
        }
        // A task without a URL gives up its slot at once, and the chain moves on to the next
        // waiting task.
        if(info.url == null){
            info = getDownloadManager().getNextDownloadInfo(info);
            downLoadFile(info);
            return;
        }
        // 取不到扩展名时按类型使用的默认扩展名
        String otherSuffix = "";
        String ext;

        switch (info.type) {
            case 2: // 头像
                otherSuffix = "png";
                break;
            case 1: // 语音
                otherSuffix = "amr";
                break;
            case 0: // 聊天图片
                otherSuffix = "png";
                break;
            default:
                break;
        }

        try {
            // The per-type default is used when the URL yields no extension or parsing throws. For
            // example, a voice URL with no extension is saved as md5(url).amr.
            ext = FileUtils.getFileExtension(info.url);
            if (TextUtils.isEmpty(ext)) {
                ext = otherSuffix;
            }
        }catch (Exception e){
            ext = otherSuffix;
        }
        File baseDir = null;

        switch (info.type) {
            case 2:
                baseDir = DanceFileUtil.getAvatarDir();
                break;
            case 1:
                baseDir = DanceFileUtil.getAudioDir();
                break;
            case 0:
                baseDir = DanceFileUtil.getChatImgDir();
                break;
            default:
                break;
        }
        // 缓存下载文件为 目录 + md5(url).扩展名
        File destFile = new File(baseDir + File.separator + DeviceUtils.md5(info.url) + "." + ext);
        // 如果已存在，不再下载
        if (!destFile.exists()) {
            HttpUtils httpUtils = new HttpUtils();
            // 临时文件的文件名为md5(url).tmp
            File tmpFile = new File(baseDir + File.separator + DeviceUtils.md5(info.url) + ".tmp");
            httpUtils.download(info.url, tmpFile.getAbsolutePath(), true, new DownloadCallback(info, tmpFile, destFile));
        } else {
            // A cached file counts as a finished task, so its slot is released and the next
            // waiting task is started.
            downLoadFile(getDownloadManager().getNextDownloadInfo(info));
        }
    }

    public static DownloadManager getDownloadManager(){
        if(downloadManger == null){
            downloadManger = new DownloadManager();
        }
        return downloadManger;
    }
    /**
     * Returns 0 when the task takes a running slot, 1 when it joins the waiting list, and 2 when
     * it is rejected. For example, 3 running and 0 waiting gives 1, and 2 running and 0 waiting
     * gives 0. A duplicate URL, or a waiting list already holding 100, gives 2.
     */
    public synchronized int addDownloadQueue(DownLoadInfo info) {
        if(!isInQueue(info)){
            Logger.d("任务未存在：" + info.url);
            int waitingCount = linkedList.size();
            int activeCount = downloadList.size();
            if(waitingCount < MAX_WAIT && activeCount == MAX_DOWNLOAD){
                linkedList.add(info);
                Logger.d("加入等待队列：" + info.url);
                return 1;
            }
            else if(waitingCount == 0 && activeCount < MAX_DOWNLOAD){
                downloadList.add(info);
                Logger.d("加入下载队列: " + info.url);
                return 0;
            }
        }else{
            Logger.d("已经存在该任务：" + info.url);
        }
        Logger.d("加入队列失败");
        return 2;
    }
    /**
     * Returns the task to start next, already moved into the running list. Returns null when
     * nothing is waiting, which ends the downLoadFile chain.
     */
    public synchronized DownLoadInfo getNextDownloadInfo(DownLoadInfo info){
        DownLoadInfo finishedInfo;
        DownLoadInfo nextInfo;
        for(DownLoadInfo dInfo : downloadList){
            if(dInfo.url.equals(info.url)){
                finishedInfo = dInfo;
                Logger.d("移除正在下载任务：" + finishedInfo.url);
                // Breaking right after the removal stops the for-each iterator from advancing over
                // the modified list, which would throw ConcurrentModificationException.
                downloadList.remove(finishedInfo);
                break;
            }
        }
        if(linkedList.size() == 0){
            Logger.d("等待队列为空");
            return null;
        }else{
            nextInfo = linkedList.getFirst();
            Logger.d("从等待进入下载：" + nextInfo.url);
            downloadList.add(nextInfo);
            linkedList.removeFirst();
            Logger.d("downloadList:" + downloadList.size());
            Logger.d("linkedList:" + linkedList.size());
            // This is nextInfo, just appended to the end.
            return downloadList.get(downloadList.size()-1);
        }

    }
    /**
     * Matches by URL only, across both waiting and running tasks.
     */
    public synchronized boolean isInQueue(DownLoadInfo info){
        for(DownLoadInfo dInfo : linkedList){
            if(dInfo.url.equals(info.url)){
                return true;
            }
        }
        for(DownLoadInfo dInfo : downloadList){
            if(dInfo.url.equals(info.url)){
                return true;
            }
        }
        return false;
    }
}
