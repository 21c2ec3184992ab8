/*
 * Deletes the VideoDownload row with a given id on a background thread. It reports to an optional
 * OnDaoListener on the UI thread whether a row was removed.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.VideoDownload;
import com.dralevo.squaredance.listener.OnDaoListener;

class DeleteVideoDownloadTask extends AsyncTask<Void, Void, Boolean> {
    final VideoDownloadDao dao;
    final int id;
    final OnDaoListener onDaoListener;

    DeleteVideoDownloadTask(VideoDownloadDao dao, int id, OnDaoListener onDaoListener) {
        this.dao = dao;
        this.id = id;
        this.onDaoListener = onDaoListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Selector selector = Selector.from(VideoDownload.class);
            // The int id from the constructor is the only condition; findFirst loads at most one
            // matching row.
            selector.where("id", "=", id);

            DbUtils dbUtils = DaoHelper.getDbUtils();

            VideoDownload one = dbUtils.findFirst(selector);
            // Deleting the loaded entity means an unknown id deletes nothing and reports false, as
            // does a DbException.
            if (one != null) {
                dbUtils.delete(one);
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
        if (onDaoListener != null) {
            onDaoListener.onCallback(success);
        }
    }
}
