/*
 * Reads and writes draft videos in the per-user database from DaoHelper. Each operation runs its
 * query on an AsyncTask background thread and reports the result through an optional listener on
 * the UI thread. Failures are caught, printed and turned into a default result (0, false or an
 * empty list) instead of being thrown. Add and update first look up the row by id, so add only
 * inserts new ids and update only touches existing ones. The class keeps no state of its own.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.entity.DraftVideo;
import com.dralevo.squaredance.listener.OnDaoFindListener;
import com.dralevo.squaredance.listener.OnDaoListener;
import com.dralevo.squaredance.listener.OnDaoLongListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿箱
 */
public class DraftDao {

    /**
     * Counts all draft rows. The listener gets 0 when the query fails, so a failure looks the same
     * as an empty drafts table.
     */
    public static void getDraftCount(final OnDaoLongListener listener) {

        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... params) {
                Long count = 0L;
                try {
                    Selector selector = Selector.from(DraftVideo.class);
                    count = DaoHelper.getDbUtils().count(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return count;
            }

            @Override
            protected void onPostExecute(Long aLong) {
                super.onPostExecute(aLong);
                if (listener != null) {
                    listener.onCallback(aLong);
                }
            }
        }.execute();
    }

    /**
     * Saves the whole list in one call with no duplicate check; the version 1 upgrade uses it to
     * write the copied drafts back. The listener receives true on success and false on
     * DbException.
     */
    public void addAllDraft(final List<DraftVideo> dataList, final OnDaoListener listener) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                boolean flag;
                try {
                    DaoHelper.getDbUtils().saveAll(dataList);
                    flag = true;
                } catch (DbException e) {
                    e.printStackTrace();
                    flag = false;
                }
                return flag;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (listener != null) {
                    listener.onCallback(aBoolean);
                }
            }
        }.execute();
    }

    /**
     * Inserts data only when no draft with the same id exists. The listener gets true only for an
     * actual insert, and false both for a duplicate id and for a database error.
     */
    public void addDraft(final DraftVideo data, final OnDaoListener listener) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {

                try {
                    Selector selector = Selector.from(DraftVideo.class);
                    selector.where(WhereBuilder.b("id", "=", data.id));
                    DbUtils dbUtils = DaoHelper.getDbUtils();

                    // An existing row means the draft is already stored, so it is left unchanged
                    // rather than overwritten.
                    DraftVideo d = dbUtils.findFirst(selector);
                    if (d == null) {
                        dbUtils.save(data);
                        return true;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (listener != null) {
                    listener.onCallback(aBoolean);
                }
            }
        }.execute();
    }


    /**
     * Deletes the first draft whose id matches and reports true unless a DbException is thrown.
     */
    public void deleteDraft(final int id, final OnDaoListener listener) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean flag;
                try {
                    Selector selector = Selector.from(DraftVideo.class);
                    selector.where("id", "=", id);
                    DbUtils dbUtils = DaoHelper.getDbUtils();

                    DraftVideo v = dbUtils.findFirst(selector);
                    dbUtils.delete(v);
                    flag = true;
                } catch (DbException e) {
                    e.printStackTrace();
                    flag = false;
                }
                return flag;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (listener != null) {
                    listener.onCallback(aBoolean);
                }
            }
        }.execute();
    }

    /**
     * Loads every draft sorted by longtime in descending order and never passes null to the
     * listener.
     */
    public void findAllDraft(final OnDaoFindListener<DraftVideo> listener) {

        new AsyncTask<Void, Void, List<DraftVideo>>() {

            @Override
            protected List<DraftVideo> doInBackground(Void... params) {
                List<DraftVideo> dataList = null;
                try {
                    Selector selector = Selector.from(DraftVideo.class);
                    selector.orderBy("longtime", true);
                    dataList = DaoHelper.getDbUtils().findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }

                // Covers both a failed query and findAll returning null, so callers can iterate
                // without a null check.
                if (dataList == null) {
                    return new ArrayList<>();
                } else {
                    return dataList;
                }
            }

            @Override
            protected void onPostExecute(List<DraftVideo> dataList) {
                super.onPostExecute(dataList);
                if (listener != null) {
                    listener.onCallback(dataList);
                }

            }
        }.execute();
    }

    /**
     * Updates the given columns of data only if a draft with its id is already stored, so this
     * never inserts. True means the update ran; false means there was no such row or an error
     * occurred.
     */
    public void updateDraft(final DraftVideo data, final OnDaoListener listener, final String... updateColumnNames) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {

                try {
                    Selector selector = Selector.from(DraftVideo.class);
                    selector.where(WhereBuilder.b("id", "=", data.id));
                    DbUtils dbUtils = DaoHelper.getDbUtils();

                    DraftVideo d = dbUtils.findFirst(selector);
                    if (d != null) {
                        dbUtils.update(data, updateColumnNames);
                        return true;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (listener != null) {
                    listener.onCallback(aBoolean);
                }
            }
        }.execute();
    }
}
