/*
 * Keeps the video watch history in the DbManager database, one row per video_url. Every method
 * queries on an AsyncTask background thread and passes the outcome to the optional callback on the
 * main thread, turning a DbException into false, an empty list or zero. save adds or refreshes an
 * entry, getAll lists entries newest first, clear empties the history, and count reports its size.
 */
package com.dralevo.squaredance.db;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.bean.VideoWatch;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.listener.LongCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：视频观看记录dao
 */

public class VideoWatchDao {
    /**
     * Upsert keyed on video_url. A new URL is inserted and reports true. A known URL gets only its
     * longtime column rewritten and reports false, the same result as a database error.
     */
    public void save(final VideoWatch video, final BooleanCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(VideoWatch.class);
                    selector.where(WhereBuilder.b("video_url", "=", video.video_url));
                    DbUtils db = DbManager.getDb();
                    VideoWatch one = db.findFirst(selector);
                    if (one == null) {
                        db.save(video);
                        return true;
                    } else {
                        // The passed object takes the existing row's id so that the update hits
                        // that row; the caller's object is changed as a side effect.
                        video.id = one.id;
                        db.update(video, "longtime");
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (null != callback) {
                    callback.onResult(result);
                }
            }
        }.execute();
    }

    /**
     * Ordered by longtime descending, so the most recently saved watch comes first; the result is
     * never null.
     */
    public void getAll(final ListCallback<VideoWatch> callback) {
        new AsyncTask<Void, Void, List<VideoWatch>>() {
            @Override
            protected List<VideoWatch> doInBackground(Void... params) {
                List<VideoWatch> result = null;
                try {
                    Selector selector = Selector.from(VideoWatch.class);
                    selector.orderBy("longtime", true);
                    result = DbManager.getDb().findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                if (null == result) {
                    result = new ArrayList<>();
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<VideoWatch> result) {
                super.onPostExecute(result);
                if (null != callback) {
                    callback.onListLoaded(result);
                }
            }
        }.execute();
    }

    /**
     * Deletes every watch row. A null database handle gives false without throwing.
     */
    public void clear(final BooleanCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    DbUtils db = DbManager.getDb();
                    if (db != null) {
                        db.deleteAll(VideoWatch.class);
                        return true;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (null != callback) {
                    callback.onResult(result);
                }
            }
        }.execute();
    }

    public void count(final LongCallback callback) {
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                // Starts at 0 so that a failed count reports zero rather than null.
                Long result = 0L;
                try {
                    result = DbManager.getDb().count(VideoWatch.class);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Long result) {
                super.onPostExecute(result);
                if (null != callback) {
                    callback.onLongValue(result);
                }
            }
        }.execute();
    }
}
