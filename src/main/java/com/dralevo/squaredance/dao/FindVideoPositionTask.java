/*
 * Finds the stored VideoPosition for a video id on a background thread. It delivers that row, or
 * null, to an optional OnDaoTListener on the UI thread.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.VideoPosition;
import com.dralevo.squaredance.listener.OnDaoTListener;
import com.dralevo.squaredance.util.Logger;

final class FindVideoPositionTask extends AsyncTask<Void, Void, VideoPosition> {
    final String videoId;
    final OnDaoTListener<VideoPosition> onDaoTListener;


    FindVideoPositionTask(String videoId, OnDaoTListener<VideoPosition> onDaoTListener) {
        this.videoId = videoId;
        this.onDaoTListener = onDaoTListener;
    }

    @Override
    protected VideoPosition doInBackground(Void... params) {
        VideoPosition videoPosition = null;
        try {
            Selector selector = Selector.from(VideoPosition.class);
            // Logs the id being searched for under the VideoPositionDao tag.
            Logger.d("VideoPositionDao", "video_id = " + videoId);
            selector.where(WhereBuilder.b("video_id", "=", videoId));
            // If several rows share a video_id, descending longtime order makes findFirst return
            // the one with the largest longtime.
            selector.orderBy("longtime", true);

            DbUtils dbUtils = DaoHelper.getDbUtils();

            videoPosition = dbUtils.findFirst(selector);

        } catch (DbException e) {
            e.printStackTrace();
        }
        // This is null when no row matches or a DbException was thrown, so the listener must
        // handle null.
        return videoPosition;
    }

    @Override
    protected void onPostExecute(VideoPosition videoPosition) {
        super.onPostExecute(videoPosition);
        if (onDaoTListener != null) {
            onDaoTListener.onCallback(videoPosition);
        }
    }
}
