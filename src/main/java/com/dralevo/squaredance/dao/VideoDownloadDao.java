/*
 * Serves as the public entry point for VideoDownload storage. Each method builds a new one-shot
 * AsyncTask, because a task instance can execute only once, and returns at once. Results arrive
 * later through the given listener on the UI thread, and AsyncTask expects execute to be called
 * from that thread.
 */
package com.dralevo.squaredance.dao;

import com.dralevo.squaredance.bean.VideoDownload;
import com.dralevo.squaredance.listener.OnDaoFindListener;
import com.dralevo.squaredance.listener.OnDaoListener;
import com.dralevo.squaredance.listener.OnDaoLongListener;

public class VideoDownloadDao {

    /**
     * An existing id or download_url makes the listener receive false and nothing is inserted.
     */
    public void addVideoDownload(VideoDownload videoDownload, OnDaoListener onDaoListener) {
        new AddVideoDownloadTask(this, videoDownload, onDaoListener).execute();
    }

    /**
     * Because updateColumnNames is varargs it comes after the listener, e.g.
     * updateVideoDownload(d, listener, "longtime").
     */
    public void updateVideoDownload(VideoDownload videoDownload, OnDaoListener onDaoListener, String... updateColumnNames) {
        new UpdateVideoDownloadTask(this, videoDownload, updateColumnNames, onDaoListener).execute();
    }

    public void findAllVideoDownload(OnDaoFindListener<VideoDownload> onDaoFindListener) {
        new FindAllVideoDownloadTask(this, onDaoFindListener).execute();
    }

    /**
     * videoId is matched against the id column, not the download URL.
     */
    public void deleteVideoDownload(int videoId, OnDaoListener onDaoListener) {
        new DeleteVideoDownloadTask(this, videoId, onDaoListener).execute();
    }

    public void getCount(OnDaoLongListener onDaoLongListener) {
        new CountVideoDownloadTask(this, onDaoLongListener).execute();
    }

}
