/*
 * Runs two generic existence-checked writes against the current user's database on a background
 * AsyncTask, keyed by the bean's id column. Each method looks the row up with findFirst through
 * DbManager.getDb and writes only when the lookup meets its precondition. It then hands a Boolean
 * to the optional callback on the main thread. A DbException is printed and reported, and the
 * callback then gets false.
 */
package com.dralevo.squaredance.db;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.bean.BaseDaoBean;
import com.dralevo.squaredance.listener.BooleanCallback;

/**
 * 公共方法
 */
public class BaseDaoUtils {

    /**
     * Inserts the bean only when no row of clazz has the same id. Example: with id 7 already
     * stored, nothing is written and the callback gets false; with no such row the bean is saved
     * and it gets true.
     */
    public static <T extends BaseDaoBean> void saveIfAbsent(final Class clazz,final T bean, final BooleanCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return work(params);
            }

            protected Boolean work(Void... params) {
                try {
                    Selector selector = Selector.from(clazz);
                    selector.where(WhereBuilder.b("id", "=", bean.id));
                    DbUtils dbUtils = DbManager.getDb();
                    Object exist = dbUtils.findFirst(selector);
                    if (exist == null) {
                        dbUtils.save(bean);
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

            // Runs on the main thread after work; a null callback is allowed, and the result is
            // then dropped.
            protected void finish(Boolean result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onResult(result);
                }
            }

        }.execute();
    }

    /**
     * Writes only the named columns of an existing row found by the bean's id, so it never
     * inserts; a missing row and a DbException both yield false.
     */
    public static <T extends BaseDaoBean> void updateExisting(final Class clazz,final T bean, final BooleanCallback callback,final String... updateColumnNames) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return work(params);
            }

            protected Boolean work(Void... params) {
                try {
                    Selector selector = Selector.from(clazz);
                    selector.where(WhereBuilder.b("id", "=", bean.id));
                    DbUtils dbUtils = DbManager.getDb();
                    Object exist = dbUtils.findFirst(selector);

                    if (exist != null) {
                        dbUtils.update(bean, updateColumnNames);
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

}
