/*
 * Writes chosen columns of a VideoDownload on a background thread, only when a row with its id
 * already exists. The outcome goes to an optional OnDaoListener on the UI thread.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.VideoDownload;
import com.dralevo.squaredance.listener.OnDaoListener;

class UpdateVideoDownloadTask extends AsyncTask<Void, Void, Boolean> {
    final VideoDownloadDao dao;
    final VideoDownload videoDownload;
    final OnDaoListener onDaoListener;
    /**
     * The column names are handed unchanged to DbUtils.update, which limits the write to those
     * columns.
     */
    final String[] updateColumnNames;

    UpdateVideoDownloadTask(VideoDownloadDao dao, VideoDownload videoDownload, String[] updateColumnNames, OnDaoListener onDaoListener) {
        this.dao = dao;
        this.videoDownload = videoDownload;
        this.updateColumnNames = updateColumnNames;
        this.onDaoListener = onDaoListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Selector selector = Selector.from(VideoDownload.class);
            // This existence check decides the result: a missing id returns false without calling
            // update.
            selector.where(WhereBuilder.b("id", "=", videoDownload.id));

            DbUtils dbUtils = DaoHelper.getDbUtils();

            VideoDownload videoDownloadOne = dbUtils.findFirst(selector);
            if (null != videoDownloadOne) {
                // The row is chosen by videoDownload.id. For example, passing only "longtime"
                // rewrites that column and leaves the rest of the stored row as it was.
                dbUtils.update(videoDownload, updateColumnNames);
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
