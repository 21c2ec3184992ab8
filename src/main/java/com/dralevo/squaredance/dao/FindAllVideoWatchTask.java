/*
 * Loads all VideoWatch rows on a background thread, sorted descending by longtime. The list goes
 * to an optional OnDaoFindListener on the UI thread.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.VideoWatch;
import com.dralevo.squaredance.listener.OnDaoFindListener;

import java.util.ArrayList;
import java.util.List;

class FindAllVideoWatchTask extends AsyncTask<Void, Void, List<VideoWatch>> {
    final VideoWatchDao dao;
    final OnDaoFindListener onDaoFindListener;


    FindAllVideoWatchTask(VideoWatchDao dao, OnDaoFindListener onDaoFindListener) {
        this.dao = dao;
        this.onDaoFindListener = onDaoFindListener;
    }

    @Override
    protected List<VideoWatch> doInBackground(Void... params) {
        List<VideoWatch> list = null;
        try {
            Selector selector = Selector.from(VideoWatch.class);
            // Descending order puts the row with the largest longtime first, which
            // AddVideoWatchTask refreshes on each repeat watch.
            selector.orderBy("longtime", true);

            DbUtils dbUtils = DaoHelper.getDbUtils();

            list = dbUtils.findAll(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A failed or null query still yields an empty list, so listeners can iterate without a
        // null check.
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<VideoWatch> videoWatches) {
        super.onPostExecute(videoWatches);
        if (onDaoFindListener != null) {
            onDaoFindListener.onCallback(videoWatches);
        }
    }
}
