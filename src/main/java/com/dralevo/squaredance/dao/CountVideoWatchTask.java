/*
 * Counts VideoWatch rows on a background thread and passes the total to an optional
 * OnDaoLongListener on the UI thread.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.VideoWatch;
import com.dralevo.squaredance.listener.OnDaoLongListener;

class CountVideoWatchTask extends AsyncTask<Void, Void, Long> {
    final VideoWatchDao dao;
    final OnDaoLongListener onDaoLongListener;

    CountVideoWatchTask(VideoWatchDao dao, OnDaoLongListener onDaoLongListener) {
        this.dao = dao;
        this.onDaoLongListener = onDaoLongListener;
    }

    @Override
    protected Long doInBackground(Void... params) {
        // A failed count stays at this 0 and looks like an empty history.
        long count = 0;
        try {
            DbUtils dbUtils = DaoHelper.getDbUtils();

            count = dbUtils.count(VideoWatch.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        // A null listener is skipped.
        if (onDaoLongListener != null) {
            onDaoLongListener.onCallback(aLong);
        }
    }
}
