/*
 * Stores and looks up video-publisher records, matching them by creater_id instead of the numeric
 * id. Both methods do the database work in an AsyncTask via DbManager.getDb and deliver the
 * outcome to an optional callback on the main thread, reporting any DbException through
 * ErrorReporter.
 */
package com.dralevo.squaredance.db;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.bean.CreaterInfo;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.ObjectCallback;

/**
 * 发布视频者信息
 */
public class CreaterInfoDao {

    /**
     * Inserts a publisher not seen before and otherwise refreshes only its user_type; the callback
     * gets true in both cases and false only when the database throws.
     */
    public static void saveOrUpdate(final CreaterInfo createrInfo, final BooleanCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return work(params);
            }

            protected Boolean work(Void... params) {
                try {
                    Selector selector = Selector.from(CreaterInfo.class);
                    selector.where(WhereBuilder.b("creater_id", "=", createrInfo.creater_id));
                    DbUtils dbUtils = DbManager.getDb();
                    Object exist = dbUtils.findFirst(selector);
                    if (exist == null) {
                        dbUtils.save(createrInfo);
                        return true;
                    } else {
                        // 存在
                        CreaterInfo stored = (CreaterInfo) exist;

                        // The incoming object may carry no row id, so the stored id is copied in
                        // for update to target the existing row. Example: a stored row with id 3
                        // and creater_id "abc", plus an incoming record for "abc", makes this
                        // record id 3, and only user_type is written over row 3.
                        createrInfo.id = stored.id;
                        dbUtils.update(createrInfo, "user_type");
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
                finish(result);
            }

            protected void finish(Boolean result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onResult(result);
                }
            }

        }.execute();
    }


    /**
     * 根据发布者id查找
     */
    public static void findByCreaterId(final String createrId, final ObjectCallback callback) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return work(params);
            }

            // Returns the first matching row or null; a miss and a DbException look the same to
            // the callback, which receives null either way.
            protected Object work(Void... params) {
                try {
                    Selector selector = Selector.from(CreaterInfo.class);

                    selector.where(WhereBuilder.b("creater_id", "=", createrId));
                    DbUtils dbUtils = DbManager.getDb();
                    return dbUtils.findFirst(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onObjectValue(result);
                }
            }
        }.execute();
    }
}
