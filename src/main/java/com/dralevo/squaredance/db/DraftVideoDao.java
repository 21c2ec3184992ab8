/*
 * Persists video-editing drafts in the current user's database: insert-if-new, update-if-present,
 * load all, bulk save, delete by id and count. Every method wraps DbUtils calls from
 * DbManager.getDb in an AsyncTask, so the query runs off the main thread and the optional callback
 * is invoked on the main thread afterwards. DbManager's version-1 upgrade depends on loadAll and
 * saveAll to copy drafts across a table drop, so their result shapes matter beyond this class.
 */
package com.dralevo.squaredance.db;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.entity.DraftVideo;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.listener.LongCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 剪辑草稿箱数据库
 */

public class DraftVideoDao {

    /**
     * Saves the draft only if no row has its id; the callback gets true after an insert and false
     * when the id already exists or the database throws.
     */
    public void saveIfAbsent(final DraftVideo draft, final BooleanCallback cb) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return work(params);
            }

            protected Boolean work(Void... params) {
                try {
                    Selector selector = Selector.from(DraftVideo.class);
                    selector.where(WhereBuilder.b("id", "=", draft.id));
                    DbUtils dbUtils = DbManager.getDb();
                    Object exist = dbUtils.findFirst(selector);
                    if (exist == null) {
                        dbUtils.save(draft);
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

            // Runs on the main thread after work finishes; a null cb means the caller does not
            // want the result.
            protected void finish(Boolean result) {
                super.onPostExecute(result);
                if (cb != null) {
                    cb.onResult(result);
                }
            }

        }.execute();
    }

    /**
     * Overwrites just the listed columns of the draft whose id is already stored; it never
     * inserts, so a missing row gives false.
     */
    public void updateExisting(final DraftVideo draft, final BooleanCallback cb, final String... updateColumnNames) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return work(params);
            }

            protected Boolean work(Void... params) {
                try {
                    Selector selector = Selector.from(DraftVideo.class);
                    selector.where(WhereBuilder.b("id", "=", draft.id));
                    DbUtils dbUtils = DbManager.getDb();
                    Object exist = dbUtils.findFirst(selector);
                    if (exist != null) {
                        dbUtils.update(draft, updateColumnNames);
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
                if (cb != null) {
                    cb.onResult(result);
                }
            }
        }.execute();
    }

    /**
     * Hands every draft to the listener, ordered on the longtime column with the descending flag
     * set, so larger longtime values come first.
     */
    public void loadAll(final ListCallback<DraftVideo> listener) {
        new AsyncTask<Void, Void, List<DraftVideo>>() {
            @Override
            protected List<DraftVideo> doInBackground(Void... params) {
                return work(params);
            }

            // Builds a full-table select with no where clause, so every draft in the current
            // user's database is read.
            protected List<DraftVideo> work(Void... params) {
                List<DraftVideo> list = null;
                try {
                    Selector selector = Selector.from(DraftVideo.class);
                    selector.orderBy("longtime", true);
                    // A DbException leaves list null, so the caller gets an empty list instead of
                    // an error.
                    list = DbManager.getDb().findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                // Guarantees a non-null list, because findAll may return null and the upgrade path
                // passes this result straight to saveAll.
                return list == null ? new ArrayList<DraftVideo>() : list;
            }

            @Override
            protected void onPostExecute(List<DraftVideo> result) {
                finish(result);
            }

            // Called on the main thread with the non-null list from work; the upgrade path uses
            // this callback to drop the old table before re-saving.
            protected void finish(List<DraftVideo> result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onListLoaded(result);
                }
            }
        }.execute();
    }

    /**
     * Inserts all drafts in one library call; true means the call returned and false means it
     * threw. The upgrade path passes a null callback, so nothing is notified there.
     */
    public void saveAll(final List<DraftVideo> list, final BooleanCallback cb) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return work(params);
            }

            protected Boolean work(Void... params) {
                try {
                    DbManager.getDb().saveAll(list);
                    return true;
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return false;
            }


            @Override
            protected void onPostExecute(Boolean result) {
                finish(result);
            }

            protected void finish(Boolean result) {
                super.onPostExecute(result);
                if (cb != null) {
                    cb.onResult(result);
                }
            }

        }.execute();
    }

    /**
     * Deletes the draft with the given id if one exists. Deleting an id that is not stored still
     * counts as success: for id 5 with no row, nothing is removed and the callback gets true; only
     * a DbException gives false.
     */
    public void deleteById(final int _id, final BooleanCallback cb) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return work(params);
            }

            protected Boolean work(Void... params) {
                try {
                    Selector selector = Selector.from(DraftVideo.class);
                    selector.where("id", "=", _id);
                    DbUtils dbUtils = DbManager.getDb();
                    // Loads the row first because delete here is given an entity, not a where
                    // clause.
                    DraftVideo draft = dbUtils.findFirst(selector);
                    if (draft != null) {
                        dbUtils.delete(draft);
                    }
                    return true;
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
                if (cb != null) {
                    cb.onResult(result);
                }
            }
        }.execute();
    }

    /**
     * Counts all stored drafts; it is static, unlike the other methods, so it needs no instance.
     * An exception leaves the count at its initial 0, so an error and an empty table both report 0
     * to the callback.
     */
    public static void countAll(final LongCallback callback) {
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                return work(params);
            }

            protected Long work(Void... params) {
                Long count = 0L;
                try {
                    Selector selector = Selector.from(DraftVideo.class);
                    count = DbManager.getDb().count(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return count;
            }

            @Override
            protected void onPostExecute(Long result) {
                finish(result);
            }

            protected void finish(Long result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onLongValue(result);
                }
            }
        }.execute();
    }


}
