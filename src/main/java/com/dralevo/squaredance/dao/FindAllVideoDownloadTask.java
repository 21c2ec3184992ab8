/*
 * Loads every VideoDownload row on a background thread, sorted descending by longtime. The list
 * goes to an optional OnDaoFindListener on the UI thread.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.VideoDownload;
import com.dralevo.squaredance.listener.OnDaoFindListener;

import java.util.ArrayList;
import java.util.List;

class FindAllVideoDownloadTask extends AsyncTask<Void, Void, List<VideoDownload>> {
    final VideoDownloadDao dao;
    final OnDaoFindListener onDaoFindListener;


    FindAllVideoDownloadTask(VideoDownloadDao dao, OnDaoFindListener onDaoFindListener) {
        this.dao = dao;
        this.onDaoFindListener = onDaoFindListener;
    }

    @Override
    protected List<VideoDownload> doInBackground(Void... params) {
        List<VideoDownload> list = null;
        try {
            Selector selector = Selector.from(VideoDownload.class);
            // The true flag asks xUtils for descending order, so the largest longtime comes first.
            selector.orderBy("longtime", true);

            DbUtils dbUtils = DaoHelper.getDbUtils();

            list = dbUtils.findAll(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A DbException, or a null result from findAll, is replaced by an empty list so the
        // callback never receives null.
        if (list == null) {
            list = new ArrayList<VideoDownload>();
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<VideoDownload> videoDownloads) {
        super.onPostExecute(videoDownloads);
        if (onDaoFindListener != null) {
            onDaoFindListener.onCallback(videoDownloads);
        }
    }
}
