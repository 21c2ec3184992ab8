/*
 * Stores downloaded-video records in the shared xUtils database obtained from DbManager. Each
 * method runs its query on an AsyncTask background thread and hands the outcome to the optional
 * callback on the main thread. A DbException is printed, passed to ErrorReporter in most methods,
 * and turned into false or an empty list, so a database error reaches callers only in that form.
 */
package com.dralevo.squaredance.db;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.bean.VideoDownload;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.ListCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：视频保存记录dao
 */

public class VideoDownloadDao {

    /**
     * Inserts the record unless a row already has the same id or the same download_url. true means
     * a row was inserted; false covers both a duplicate and a database error.
     */
    public void saveIfAbsent(final VideoDownload video, final BooleanCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(VideoDownload.class);
                    // Matching on either column keeps one row per download link even when the ids
                    // differ.
                    selector.where(WhereBuilder.b("id", "=", video.id).or("download_url", "=", video.download_url));
                    DbUtils db = DbManager.getDb();
                    VideoDownload one = db.findFirst(selector);
                    if (one == null) {
                        db.save(video);
                        return true;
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
     * Writes only the given columns of the row whose id equals video.id. It never inserts, so
     * false means no such row or a database error.
     */
    public void update(final VideoDownload video, final BooleanCallback callback, final String... columns) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(VideoDownload.class);
                    selector.where(WhereBuilder.b("id", "=", video.id));
                    DbUtils db = DbManager.getDb();
                    VideoDownload one = db.findFirst(selector);
                    if (one != null) {
                        db.update(video, columns);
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

    /**
     * Newest first, because orderBy with true sorts longtime descending. The callback always gets
     * a list, which is empty when nothing is found or the query fails.
     */
    public void getAll(final ListCallback<VideoDownload> callback) {
        new AsyncTask<Void, Void, List<VideoDownload>>() {
            @Override
            protected List<VideoDownload> doInBackground(Void... params) {
                List<VideoDownload> result = null;
                try {
                    Selector selector = Selector.from(VideoDownload.class);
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
            protected void onPostExecute(List<VideoDownload> result) {
                super.onPostExecute(result);
                if (null != callback) {
                    callback.onListLoaded(result);
                }
            }
        }.execute();
    }

    /**
     * Loads the row by id first and deletes that loaded record, so a missing id gives false rather
     * than an error.
     */
    public void delete(final int videoId, final BooleanCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(VideoDownload.class);
                    selector.where("id", "=", videoId);
                    DbUtils db = DbManager.getDb();
                    VideoDownload one = db.findFirst(selector);
                    if (one != null) {
                        db.delete(one);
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
}
