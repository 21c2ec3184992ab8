/*
 * Stores and queries VideoUpload rows in the xUtils database from DaoHelper. Its stateless
 * instance methods each start their own AsyncTask and report back to an optional listener on the
 * main thread in onPostExecute. The set covers a batch save, a single insert keyed on video_path
 * plus group_id, an update and a delete keyed on id, and two finders sorted newest first by
 * longtime. Failures are printed and turned into false or an empty list, so callers see outcomes
 * only through the callback values.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.VideoUpload;
import com.dralevo.squaredance.listener.OnDaoFindListener;
import com.dralevo.squaredance.listener.OnDaoListener;
import com.dralevo.squaredance.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class VideoDao {

    /**
     * Saves the whole list in one saveBindingIdAll call with no duplicate check, unlike
     * addVideoInfo. The callback gets true when no DbException is raised and false otherwise.
     */
    public void addVideoList(final List<VideoUpload> list, final OnDaoListener listener) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    DaoHelper.getDbUtils().saveBindingIdAll(list);
                    return true;
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onCallback(result);
                }
            }
        }.execute();
    }

    /**
     * 添加视频信息
     */
    public void addVideoInfo(final VideoUpload videoListItem, final OnDaoListener listener) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The numbered Logger.d tags trace progress: 5 and 6 appear only when a new row is
                // saved, 7 only after a DbException, 8 on every completion and 9 only when a
                // listener is present.
                Logger.d("addVideoInfo", "addVideoInfo 1");
                try {
                    Selector selector = Selector.from(VideoUpload.class);
                    Logger.d("addVideoInfo", "addVideoInfo 2");
                    selector.where(WhereBuilder.b("video_path", "=", videoListItem.video_path));
                    // A duplicate means the same video_path within the same group_id. One path
                    // recorded under groups A and B gives two rows, while adding it twice to group
                    // A returns false the second time.
                    selector.and(WhereBuilder.b("group_id","=",videoListItem.group_id));
                    Logger.d("addVideoInfo", "addVideoInfo 3");
                    DbUtils dbUtils = DaoHelper.getDbUtils();
                    VideoUpload item = dbUtils.findFirst(selector);
                    Logger.d("addVideoInfo", "addVideoInfo 4");

                    // An existing match skips the save and falls through to return false, which is
                    // also what a DbException produces.
                    if (item == null) {
                        Logger.d("addVideoInfo", "addVideoInfo 5");
                        dbUtils.save(videoListItem);
                        Logger.d("addVideoInfo", "addVideoInfo 6");
                        return true;
                    }
                } catch (DbException e) {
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
                    listener.onCallback(result);
                }
            }
        }.execute();
    }

    /**
     * 修改视频信息
     */
    public void updateVideoInfo(final VideoUpload videoListItem, final OnDaoListener listener, final String... updateColumnNames) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(VideoUpload.class);
                    selector.where(WhereBuilder.b("id", "=", videoListItem.id));
                    DbUtils dbUtils = DaoHelper.getDbUtils();
                    // Rows are matched here by id rather than by path and group, and a missing id
                    // gives false. updateColumnNames is forwarded to xUtils to choose the written
                    // columns.
                    if (dbUtils.findFirst(selector) != null) {
                        dbUtils.update(videoListItem, updateColumnNames);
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
                if (listener != null) {
                    listener.onCallback(result);
                }
            }
        }.execute();
    }

    /**
     * 按 id 删除视频信息
     */
    public void deleteVideoForPath(final int id, final OnDaoListener listener) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(VideoUpload.class);
                    selector.where("id", "=", id);
                    DbUtils dbUtils = DaoHelper.getDbUtils();
                    // The row is chosen by numeric id, not by path. The catch below takes any
                    // Exception rather than only DbException, so any failure in lookup or delete
                    // is reported as false instead of escaping the background thread.
                    dbUtils.delete(dbUtils.findFirst(selector));
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onCallback(result);
                }
            }
        }.execute();
    }

    /**
     * 显示所有视频列表
     */
    public void findAllVideo(final OnDaoFindListener<VideoUpload> listener) {
        new AsyncTask<Void, Void, List<VideoUpload>>() {
            @Override
            protected List<VideoUpload> doInBackground(Void... params) {
                // As in the other finders, a null result or DbException becomes an empty list, so
                // listener code can iterate without a null check.
                List<VideoUpload> list = null;
                try {
                    Selector selector = Selector.from(VideoUpload.class);
                    // Descending by longtime, so the most recent upload is first.
                    selector.orderBy("longtime", true);
                    list = DaoHelper.getDbUtils().findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return list == null ? new ArrayList<VideoUpload>() : list;
            }

            @Override
            protected void onPostExecute(List<VideoUpload> result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onCallback(result);
                }
            }
        }.execute();
    }
    
    /**
     * 显示某个小组的视频列表
     */
    public void findGroupVideo(final String groupId, final OnDaoFindListener<VideoUpload> listener) {
        new AsyncTask<Void, Void, List<VideoUpload>>() {
            @Override
            protected List<VideoUpload> doInBackground(Void... params) {
                List<VideoUpload> list = null;
                try {
                    Selector selector = Selector.from(VideoUpload.class);
                    // Only rows whose group_id equals groupId are returned, still ordered newest
                    // first. A groupId with no rows yields an empty list.
                    selector.where("group_id","=",groupId);
                    selector.orderBy("longtime", true);
                    list = DaoHelper.getDbUtils().findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return list == null ? new ArrayList<VideoUpload>() : list;
            }

            @Override
            protected void onPostExecute(List<VideoUpload> result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onCallback(result);
                }
            }
        }.execute();
    }
}
