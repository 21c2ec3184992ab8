/*
 * Inserts one VideoDownload row on an AsyncTask background thread, but only when no stored row
 * matches it by id or by download URL. The Boolean outcome then goes to an optional OnDaoListener
 * on the UI thread.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.VideoDownload;
import com.dralevo.squaredance.listener.OnDaoListener;

class AddVideoDownloadTask extends AsyncTask<Void, Void, Boolean> {
    final VideoDownloadDao dao;
    final VideoDownload videoDownload;
    final OnDaoListener onDaoListener;

    AddVideoDownloadTask(VideoDownloadDao dao, VideoDownload videoDownload, OnDaoListener onDaoListener) {
        this.dao = dao;
        this.videoDownload = videoDownload;
        this.onDaoListener = onDaoListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Selector selector = Selector.from(VideoDownload.class);
            // Either column blocks the insert, so a record with a new id but an already stored
            // download_url is not saved.
            selector.where(WhereBuilder.b("id", "=", videoDownload.id).or("download_url", "=", videoDownload.download_url));

            DbUtils dbUtils = DaoHelper.getDbUtils();

            VideoDownload one = dbUtils.findFirst(selector);
            // Only a fresh insert yields true; an existing match or a DbException falls through to
            // false.
            if (one == null) {
                dbUtils.save(videoDownload);
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // A null listener is allowed, and the result is then dropped.
        if (onDaoListener != null) {
            onDaoListener.onCallback(success);
        }
    }
}
