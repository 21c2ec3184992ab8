/*
 * Serves as the public entry point for watch history. Each method launches a fresh AsyncTask to
 * add, list, clear or count VideoWatch rows and returns immediately. Results come back through the
 * supplied listener on the UI thread.
 */
package com.dralevo.squaredance.dao;

import com.dralevo.squaredance.bean.VideoWatch;
import com.dralevo.squaredance.listener.OnDaoFindListener;
import com.dralevo.squaredance.listener.OnDaoListener;
import com.dralevo.squaredance.listener.OnDaoLongListener;

public class VideoWatchDao {

    /**
     * A repeat video_url refreshes longtime on the existing row instead of inserting, and the
     * listener then gets false.
     */
    public void addVideoWatch(VideoWatch videoWatch, OnDaoListener onDaoListener) {
        new AddVideoWatchTask(this, videoWatch, onDaoListener).execute();
    }

    public void findAllVideoWatch(OnDaoFindListener<VideoWatch> onDaoFindListener) {
        new FindAllVideoWatchTask(this, onDaoFindListener).execute();
    }

    public void cleanVideoWatch(OnDaoListener onDaoListener) {
        new CleanVideoWatchTask(this, onDaoListener).execute();
    }

    public void getWatchCount(OnDaoLongListener onDaoLongListener) {
        new CountVideoWatchTask(this, onDaoLongListener).execute();
    }

}
