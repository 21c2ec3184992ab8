/*
 * Stores and queries VideoUpload records in the local database through the DbUtils returned by
 * DbManager.getDb(). Each method starts its own AsyncTask that does the database work in
 * doInBackground on a worker thread, then passes the result to the optional callback in
 * onPostExecute on the main thread. Single saves skip a record whose video_path and group_id
 * already exist, updates and deletes locate the row by id, and lists come back sorted by longtime
 * descending. The class has no fields, so any instance behaves the same.
 */
package com.dralevo.squaredance.db;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.bean.VideoUpload;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录视频上传的信息
 */
public class VideoUploadDao{

    /**
     * 保存视频上传的信息到DB
     */
    public void saveVideoUpload(final VideoUpload video, final BooleanCallback listener) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Logger.d("addVideoInfo", "addVideoInfo 1");
                try {
                    Selector selector = Selector.from(VideoUpload.class);
                    Logger.d("addVideoInfo", "addVideoInfo 2");
                    // Together with the next line, a record counts as a duplicate only when both
                    // video_path and group_id match an existing row.
                    selector.where(WhereBuilder.b("video_path", "=", video.video_path));
                    selector.and(WhereBuilder.b("group_id", "=", video.group_id));

                    Logger.d("addVideoInfo", "addVideoInfo 3");

                    DbUtils dbUtils = DbManager.getDb();
                    VideoUpload tempVideo = dbUtils.findFirst(selector);
                    Logger.d("addVideoInfo", "addVideoInfo 4");
                    // Saves only when no such row exists; a duplicate gives the callback false.
                    if (tempVideo == null) {
                        Logger.d("addVideoInfo", "addVideoInfo 5");
                        dbUtils.save(video);
                        Logger.d("addVideoInfo", "addVideoInfo 6");
                        return true;
                    }
                } catch (DbException e) {
                    // A DbException leads to false without an ErrorReporter call.
                    e.printStackTrace();
                    Logger.d("addVideoInfo", "addVideoInfo 7");
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                Logger.d("addVideoInfo", "addVideoInfo 8");
                if (listener != null) {
                    Logger.d("addVideoInfo", "addVideoInfo 9");
                    listener.onResult(result);
                }
            }
        }.execute();

    }

    /**
     * 根据id更新字段
     */
    public void updateVideoUpload(final VideoUpload video, final BooleanCallback listener, final String... properties) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(VideoUpload.class);

                    // Checks that a row with this id exists before updating, so an unknown id
                    // gives false rather than a silent no-op update.
                    selector.where(WhereBuilder.b("id", "=", video.id));

                    DbUtils dbUtils = DbManager.getDb();
                    VideoUpload tempVideo = dbUtils.findFirst(selector);
                    if (tempVideo != null) {
                        // Writes only the named properties of video to the row with the same id.
                        dbUtils.update(video, properties);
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
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }.execute();

    }

    /**
     * 批量保存
     */
    public void saveVideoUploads(final List<VideoUpload> videos, final BooleanCallback listener) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Writes the whole list in one library call with no duplicate check, unlike
                    // saveVideoUpload; true unless a DbException is thrown.
                    DbManager.getDb().saveBindingIdAll(videos);
                    return true;
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }.execute();

    }

    /**
     * 查找
     */
    public void findAllVideoUploads(final ListCallback<VideoUpload> listener) {

        new AsyncTask<Void, Void, List<VideoUpload>>() {
            @Override
            protected List<VideoUpload> doInBackground(Void... params) {
                List<VideoUpload> list = null;
                try {
                    Selector selector = Selector.from(VideoUpload.class);
                    // The true flag sorts by longtime descending, so higher longtime values come
                    // first.
                    selector.orderBy("longtime", true);
                    list = DbManager.getDb().findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }

                // 将空的list填充
                if (list == null) {
                    // An empty list replaces null, so the listener never gets null from this
                    // method, even after a failure.
                    list = new ArrayList<VideoUpload>();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<VideoUpload> result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onListLoaded(result);
                }
            }
        }.execute();

    }

    /**
     * 查找
     */
    public void findVideoUploadsByGroup(final String groupId, final ListCallback<VideoUpload> listener) {

        new AsyncTask<Void, Void, List<VideoUpload>>() {
            @Override
            protected List<VideoUpload> doInBackground(Void... params) {
                List<VideoUpload> list = null;
                try {
                    Selector selector = Selector.from(VideoUpload.class);
                    // Limits the result to one group_id before the same longtime descending sort.
                    selector.where("group_id", "=", groupId);
                    selector.orderBy("longtime", true);
                    list = DbManager.getDb().findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }

                // 将空的list填充
                if (list == null) {
                    list = new ArrayList<VideoUpload>();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<VideoUpload> result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onListLoaded(result);
                }
            }
        }.execute();

    }

    /**
     * 删除指定 id 的对象
     */
    public void deleteVideoUpload(final int id, final BooleanCallback listener) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(VideoUpload.class);
                    // The record is loaded by id and then deleted as an entity; true is returned
                    // when neither step throws.
                    selector.where("id", "=", id);

                    DbUtils dbUtils = DbManager.getDb();
                    VideoUpload video = dbUtils.findFirst(selector);
                    dbUtils.delete(video);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }.execute();

    }

}
