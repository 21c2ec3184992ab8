/*
 * Deletes every VideoWatch row on a background thread and reports the outcome to an optional
 * OnDaoListener on the UI thread.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.VideoWatch;
import com.dralevo.squaredance.listener.OnDaoListener;

class CleanVideoWatchTask extends AsyncTask<Void, Void, Boolean> {
    final VideoWatchDao dao;
    final OnDaoListener onDaoListener;

    CleanVideoWatchTask(VideoWatchDao dao, OnDaoListener onDaoListener) {
        this.dao = dao;
        this.onDaoListener = onDaoListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {

            DbUtils dbUtils = DaoHelper.getDbUtils();
            // Without a DbUtils instance nothing is deleted and false is returned.
            if (null != dbUtils) {
                dbUtils.deleteAll(VideoWatch.class);
            } else {
                return false;
            }
            // True once deleteAll completes; a DbException is printed and turns into false.
            return true;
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
