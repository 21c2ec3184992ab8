/*
 * Stores join-group verification messages in the per-user database, following the same pattern as
 * the other DAOs. Each static method runs its query in an AsyncTask and hands the outcome to an
 * optional listener on the UI thread. add acts as an upsert that reports whether it inserted or
 * replaced a row, while update only changes rows already present. Database errors are printed and
 * mapped to a fallback value instead of propagating.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.GroupMessage;
import com.dralevo.squaredance.listener.OnDaoFindListener;
import com.dralevo.squaredance.listener.OnDaoListener;
import com.dralevo.squaredance.listener.OnDaoLongListener;
import com.dralevo.squaredance.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 入群验证消息
 */
public class GroupValiDao {


    /**
     * Inserts or replaces a message and reports a code. It is 0 when no matching row was found and
     * data was saved, and 1 when a matching row was deleted and data saved in its place. It is 2
     * when a DbException occurred.
     */
    public static void add(final GroupMessage data, final OnDaoLongListener listener){

        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                long code = 0;

                try {
                    Selector selector = Selector.from(GroupMessage.class);
                    selector.where(WhereBuilder.b("id", "=", data.id));
                    selector.where(WhereBuilder.b("mytype_apply_id","=",data.mytype_apply_id));
                    // Logs the built selector so the query actually used for the lookup can be
                    // checked.
                    Logger.d("String:  "+selector.toString());
                    DbUtils dbUtils = DaoHelper.getDbUtils();


                    GroupMessage d = dbUtils.findFirst(selector);
                    if (d == null) {
                        dbUtils.save(data);
                        code = 0;
                    } else {
                        // Deleting before saving replaces the old row with data as a whole rather
                        // than merging columns.
                        dbUtils.delete(d);
                        dbUtils.save(data);
                        code = 1;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    code = 2;
                }
                return code;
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
     * Removes the first message whose id matches; id is a String here, unlike the int used by
     * DraftDao. Reports false only on DbException.
     */
    public static void delete(final String id, final OnDaoListener listener) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean flag;
                try {
                    Selector selector = Selector.from(GroupMessage.class);
                    selector.where("id", "=", id);
                    DbUtils dbUtils = DaoHelper.getDbUtils();

                    GroupMessage v = dbUtils.findFirst(selector);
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
     * Returns every message ordered by longtime descending. A failed query or null result reaches
     * the listener as an empty list, never null.
     */
    public static void findAll(final OnDaoFindListener<GroupMessage> listener) {

        new AsyncTask<Void, Void, List<GroupMessage>>() {

            @Override
            protected List<GroupMessage> doInBackground(Void... params) {
                List<GroupMessage> dataList = null;
                try {
                    Selector selector = Selector.from(GroupMessage.class);
                    selector.orderBy("longtime", true);
                    dataList = DaoHelper.getDbUtils().findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }

                if (dataList == null) {
                    return new ArrayList<>();
                } else {
                    return dataList;
                }
            }

            @Override
            protected void onPostExecute(List<GroupMessage> dataList) {
                super.onPostExecute(dataList);
                if (listener != null) {
                    listener.onCallback(dataList);
                }

            }
        }.execute();
    }

    /**
     * Updates the listed columns only when a message with data.id exists, so unlike add it never
     * creates a row. The result is true only when the update ran.
     */
    public static void update(final GroupMessage data, final OnDaoListener listener, final String... updateColumnNames) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {

                try {
                    Selector selector = Selector.from(GroupMessage.class);
                    selector.where(WhereBuilder.b("id", "=", data.id));
                    DbUtils dbUtils = DaoHelper.getDbUtils();

                    GroupMessage d = dbUtils.findFirst(selector);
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
