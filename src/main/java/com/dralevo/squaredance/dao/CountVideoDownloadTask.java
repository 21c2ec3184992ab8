/*
 * Counts stored VideoDownload rows on a background thread and hands the number to an optional
 * OnDaoLongListener on the UI thread.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.VideoDownload;
import com.dralevo.squaredance.listener.OnDaoLongListener;

class CountVideoDownloadTask extends AsyncTask<Void, Void, Long> {
    final VideoDownloadDao dao;
    final OnDaoLongListener onDaoLongListener;

    CountVideoDownloadTask(VideoDownloadDao dao, OnDaoLongListener onDaoLongListener) {
        this.dao = dao;
        this.onDaoLongListener = onDaoLongListener;
    }

    @Override
    protected Long doInBackground(Void... params) {
        // The zero default means a DbException reports 0, the same value an empty table gives.
        long count = 0;
        try {
            DbUtils dbUtils = DaoHelper.getDbUtils();

            count = dbUtils.count(VideoDownload.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        // With a null listener the count is discarded.
        if (onDaoLongListener != null) {
            onDaoLongListener.onCallback(aLong);
        }
    }
}
