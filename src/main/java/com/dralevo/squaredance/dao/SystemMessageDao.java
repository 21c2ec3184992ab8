/*
 * Reads and writes SystemMessage rows through the xUtils database returned by DaoHelper. Each
 * public static method runs its query in a fresh AsyncTask and hands the outcome to the optional
 * listener from onPostExecute on the main thread. The two finders return rows newest first by
 * longtime, and the group finder keeps only rows whose mytype_type is joingroup. Add and update
 * both look up the row by id first, so add only inserts an unseen id and update only touches an
 * existing one. Database failures are printed and reported to the listener as an empty list or
 * false rather than thrown.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.SystemMessage;
import com.dralevo.squaredance.listener.OnDaoFindListener;
import com.dralevo.squaredance.listener.OnDaoListener;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageDao {

    //获取所有通知消息
    public static void findAllSystemMessage(final OnDaoFindListener<SystemMessage> listener) {
        new AsyncTask<Void, Void, List<SystemMessage>>() {
            @Override
            protected List<SystemMessage> doInBackground(Void... params) {
                // Starting at null lets the return below replace a failed or empty lookup with an
                // empty list, so the listener never receives null. A DbException and a table with
                // no rows therefore look the same to the caller.
                List<SystemMessage> list = null;
                try {
                    Selector selector = Selector.from(SystemMessage.class);
                    // The true flag asks xUtils for descending order, so the largest longtime
                    // value comes first.
                    selector.orderBy("longtime", true);
                    list = DaoHelper.getDbUtils().findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return list == null ? new ArrayList<SystemMessage>() : list;
            }

            @Override
            protected void onPostExecute(List<SystemMessage> result) {
                super.onPostExecute(result);
                // A null listener is allowed: the query still runs but its result is dropped.
                if (listener != null) {
                    listener.onCallback(result);
                }
            }
        }.execute();
    }

    //获取所有组队消息
    public static void findAllGroupMessage(final OnDaoFindListener<SystemMessage> listener) {
        new AsyncTask<Void, Void, List<SystemMessage>>() {
            @Override
            protected List<SystemMessage> doInBackground(Void... params) {
                List<SystemMessage> list = null;
                try {
                    Selector selector = Selector.from(SystemMessage.class);
                    // Only rows tagged joingroup in mytype_type are kept, and the same
                    // newest-first longtime ordering as findAllSystemMessage follows.
                    selector.where(WhereBuilder.b("mytype_type", "=", "joingroup"));
                    selector.orderBy("longtime", true);
                    list = DaoHelper.getDbUtils().findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return list == null ? new ArrayList<SystemMessage>() : list;
            }

            @Override
            protected void onPostExecute(List<SystemMessage> result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onCallback(result);
                }
            }
        }.execute();
    }

    /**
     * 添加系统通知
     */
    public static void addSystemMessage(final SystemMessage msg_item, final OnDaoListener listener) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(SystemMessage.class);
                    selector.where(WhereBuilder.b("id", "=", msg_item.id));
                    DbUtils dbUtils = DaoHelper.getDbUtils();
                    SystemMessage item = dbUtils.findFirst(selector);
                    // The id acts as a uniqueness key. A message whose id is already stored is not
                    // saved again and the callback gets false, the same value a DbException
                    // produces.
                    if (item == null) {
                        dbUtils.save(msg_item);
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
     * 修改系统通知
     */
    public static void updateSystemMessage(final SystemMessage msg_item, final OnDaoListener listener, final String... updateColumnNames) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(SystemMessage.class);
                    selector.where(WhereBuilder.b("id", "=", msg_item.id));
                    DbUtils dbUtils = DaoHelper.getDbUtils();
                    // The existence check means an id not yet in the table yields false instead of
                    // an update. updateColumnNames is passed straight to xUtils to limit which
                    // columns are written.
                    if (dbUtils.findFirst(selector) != null) {
                        dbUtils.update(msg_item, updateColumnNames);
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
     * 删除系统通知
     */
    public static void deleteSystemMessage(final String id, final OnDaoListener listener) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(SystemMessage.class);
                    selector.where("id", "=", id);
                    DbUtils dbUtils = DaoHelper.getDbUtils();
                    SystemMessage item = dbUtils.findFirst(selector);
                    // Whatever findFirst returned is passed to delete, and true is returned
                    // whenever neither call raises a DbException, so true reports only that no
                    // exception occurred.
                    dbUtils.delete(item);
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
}
