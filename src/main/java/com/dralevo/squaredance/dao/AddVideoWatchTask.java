/*
 * Records a watched video on a background thread. A new video_url gets an inserted VideoWatch row,
 * while a known one gets the stored id copied in and only its longtime column rewritten. The
 * Boolean goes to an optional OnDaoListener on the UI thread.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.VideoWatch;
import com.dralevo.squaredance.listener.OnDaoListener;

class AddVideoWatchTask extends AsyncTask<Void, Void, Boolean> {
    final VideoWatchDao dao;
    final VideoWatch videoWatch;
    final OnDaoListener onDaoListener;

    AddVideoWatchTask(VideoWatchDao dao, VideoWatch videoWatch, OnDaoListener onDaoListener) {
        this.dao = dao;
        this.videoWatch = videoWatch;
        this.onDaoListener = onDaoListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Selector selector = Selector.from(VideoWatch.class);
            // video_url is the only match key, so this path keeps one row per URL.
            selector.where(WhereBuilder.b("video_url", "=", videoWatch.video_url));

            DbUtils dbUtils = DaoHelper.getDbUtils();

            VideoWatch one = dbUtils.findFirst(selector);
            if (one == null) {
                dbUtils.save(videoWatch);
                return true;
            } else {
                // Already watched: only refresh the timestamp of the existing row
                videoWatch.id = one.id;
                // Setting the id first lets update target the stored row. This branch then falls
                // through to return false, so the callback reports true only for an insert.
                dbUtils.update(videoWatch, "longtime");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (onDaoListener != null) {
            onDaoListener.onCallback(success);
        }
    }
}
