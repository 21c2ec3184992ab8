/*
 * Looks up the saved playback position of a video. getLatest queries on a background thread for
 * the row with the largest longtime among rows whose video_id matches, and passes it to the
 * callback on the main thread. The callback gets null when there is no such row or the query
 * fails.
 */
package com.dralevo.squaredance.db;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.bean.VideoPosition;
import com.dralevo.squaredance.listener.ValueCallback;
import com.dralevo.squaredance.util.Logger;

/**
 * 功能描述：视频保存的播放位置
 */

public class VideoPositionDao extends BaseDaoUtils {
    public static void getLatest(final String videoId, final ValueCallback<VideoPosition> callback) {
        new AsyncTask<Void, Void, VideoPosition>() {
            @Override
            protected VideoPosition doInBackground(Void... params) {
                VideoPosition result = null;
                try {
                    Selector selector = Selector.from(VideoPosition.class);
                    Logger.d("VideoPositionDao", "video_id = " + videoId);
                    selector.where(WhereBuilder.b("video_id", "=", videoId));
                    // Descending order combined with findFirst yields only the newest saved
                    // position.
                    selector.orderBy("longtime", true);
                    result = DbManager.getDb().findFirst(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(VideoPosition result) {
                super.onPostExecute(result);
                if (null != callback) {
                    callback.onValue(result);
                }
            }
        }.execute();
    }
}
