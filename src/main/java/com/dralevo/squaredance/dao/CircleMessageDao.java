package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.CircleMessage;
import com.dralevo.squaredance.listener.OnDaoFindListener;
import com.dralevo.squaredance.listener.OnDaoListener;
import com.dralevo.squaredance.listener.OnDaoLongListener;
import com.dralevo.squaredance.listener.OnDaoTListener;
import com.dralevo.squaredance.util.Logger;

import java.util.List;

/**
 * Each method runs its database work in doInBackground and hands the result to the listener in
 * onPostExecute, which AsyncTask runs on the main thread. The listener may be null. Read state is
 * stored as 0 for unread and 1 for read.
 */
public class CircleMessageDao {

    /**
     * 添加新的动态消息
     */
    public static void addCircleMessage(final CircleMessage data, final OnDaoListener listener) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(CircleMessage.class);
                    Logger.d("addCircleMessage data:" + data);
                    // AND binds tighter than OR in SQL, so a row counts as a duplicate if msgid
                    // matches, or if dynamic_id, like and user_id all match with like above 0. A
                    // message whose like is 0 or less is matched on msgid only.
                    selector.where(WhereBuilder.b("msgid", "=", data.msgid).or("dynamic_id", "=", data.dynamic_id).and("like", ">", 0).and("like", "=", data.like).and("user_id", "=", data.user_id));
                    DbUtils db = DaoHelper.getDbUtils();
                    CircleMessage message = db.findFirst(selector);
                    if (message == null) {
                        // The row is saved only when no duplicate was found. That is the only path
                        // that reports true.
                        db.save(data);
                        return true;
                    } else {
                        Logger.d("已经有该条动态消息");
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // False means either a duplicate already existed or a DbException was thrown.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onCallback(result);
                }
            }

        };
        task.execute();
    }

    /**
     * 删除动态消息对象
     */
    public static void deleteCircleMessage(final String id, final OnDaoListener listener) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(CircleMessage.class);
                    selector.where("msgid", "=", id);
                    DbUtils db = DaoHelper.getDbUtils();
                    CircleMessage data = db.findFirst(selector);
                    if (data == null) {
                        return false;
                    }
                    // findFirst returns a single row, so only one row with this msgid is removed
                    // even if several share it.
                    db.delete(data);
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
        };
        task.execute();
    }

    /**
     * 删除所有动态消息数据
     */
    public static void deleteAllMessage(final OnDaoListener listener) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    DbUtils db = DaoHelper.getDbUtils();
                    // This drops the whole table rather than deleting rows from it.
                    db.dropTable(CircleMessage.class);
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
        };
        task.execute();
    }

    /**
     * 跟新数据
     */
    public static void updateCircleMessage(final CircleMessage data, final OnDaoListener listener, final String... updateColumnNames) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(CircleMessage.class);
                    selector.where(WhereBuilder.b("msgid", "=", data.msgid));
                    DbUtils db = DaoHelper.getDbUtils();
                    CircleMessage message = db.findFirst(selector);
                    // The update runs only when a row with data.msgid already exists. Otherwise
                    // nothing is written and the callback gets false.
                    if (message != null) {
                        // updateColumnNames limits which columns this update writes.
                        db.update(data, updateColumnNames);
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
        };
        task.execute();
    }

    /**
     * 查找所有动态消息
     */
    public static void findAllCircleMessage(final OnDaoFindListener<CircleMessage> listener) {
        AsyncTask<Void, Void, List<CircleMessage>> task = new AsyncTask<Void, Void, List<CircleMessage>>() {
            @Override
            protected List<CircleMessage> doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(CircleMessage.class);
                    // Passing true sorts descending, so the newest time comes first. The limit
                    // below caps the result at 200 rows.
                    selector.orderBy("time", true);
                    selector.limit(200);
                    DbUtils db = DaoHelper.getDbUtils();
                    return db.findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // The listener receives null, not an empty list, when the query throws.
                return null;
            }

            @Override
            protected void onPostExecute(List<CircleMessage> result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onCallback(result);
                }
            }
        };
        task.execute();
    }

    /**
     * 查找所有已读动态消息
     */
    public static void findAllReadedCircleMessage(final OnDaoFindListener<CircleMessage> listener) {
        AsyncTask<Void, Void, List<CircleMessage>> task = new AsyncTask<Void, Void, List<CircleMessage>>() {
            @Override
            protected List<CircleMessage> doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(CircleMessage.class);
                    selector.where(WhereBuilder.b("read", "=", 1));
                    selector.orderBy("time", true);
                    selector.limit(200);
                    DbUtils db = DaoHelper.getDbUtils();
                    return db.findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<CircleMessage> result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onCallback(result);
                }
            }
        };
        task.execute();
    }

    /**
     * 查找所有未读动态消息
     */
    public static void findAllUnReadCircleMessage(final OnDaoFindListener<CircleMessage> listener) {
        AsyncTask<Void, Void, List<CircleMessage>> task = new AsyncTask<Void, Void, List<CircleMessage>>() {
            @Override
            protected List<CircleMessage> doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(CircleMessage.class);
                    selector.where(WhereBuilder.b("read", "=", 0));
                    // This query has no row limit, unlike the read and all-message queries.
                    selector.orderBy("time", true);
                    DbUtils db = DaoHelper.getDbUtils();
                    return db.findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<CircleMessage> result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onCallback(result);
                }
            }
        };
        task.execute();
    }

    /**
     * 获取最新一条未读动态数据
     */
    public static void findNewestUnReadMessage(final OnDaoTListener<CircleMessage> listener) {
        AsyncTask<Void, Void, CircleMessage> task = new AsyncTask<Void, Void, CircleMessage>() {
            @Override
            protected CircleMessage doInBackground(Void... params) {
                CircleMessage message = null;
                try {
                    Selector selector = Selector.from(CircleMessage.class);
                    selector.where(WhereBuilder.b("read", "=", 0));
                    selector.orderBy("time", true);

                    DbUtils db = DaoHelper.getDbUtils();
                    // Descending time order makes the first row the newest unread message. Any
                    // exception is swallowed and the listener gets null.
                    message = db.findFirst(selector);
                } catch (Exception e) {
                }
                return message;
            }

            @Override
            protected void onPostExecute(CircleMessage result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onCallback(result);
                }
            }
        };
        task.execute();
    }

    /**
     * 设置所有数据已读或者未读状态
     *
     * @param isRead 0：未读，1：已读
     */
    public static void setAllReadState(final int isRead, final OnDaoListener listener) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    DbUtils db = DaoHelper.getDbUtils();
                    Table table = Table.get(db, CircleMessage.class);
                    Logger.d("table.tableName:" + table.tableName);
                    // There is no WHERE clause, so every row gets the same read value. isRead is
                    // an int, so only a number is placed into the SQL.
                    db.execNonQuery("UPDATE " + table.tableName + " SET read = " + isRead);
                    Logger.d("setAllReadState:" + isRead);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The callback receives false only when the update threw.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onCallback(result);
                }
            }
        };
        task.execute();
    }

    /**
     * 将所有未读数据置为已读
     */
    public static void setAllReaded(final OnDaoListener listener) {
        // This runs in two steps. First the unread rows are loaded, then a second task marks them
        // read. Rows that become unread between the two steps are not covered.
        findAllUnReadCircleMessage(new OnDaoFindListener<CircleMessage>() {
            @Override
            public void onCallback(final List<CircleMessage> list) {
                AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        try {
                            if (list != null && list.size() > 0) {
                                for (CircleMessage message : list) {
                                    // Only the read column is written back. Other fields of these
                                    // rows keep their stored values.
                                    message.read = 1;
                                }
                                DbUtils db = DaoHelper.getDbUtils();
                                db.updateAll(list, "read");
                            }
                            return list != null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This is false when the update threw or the unread rows could not be
                        // loaded. A null or empty list writes nothing.
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        if (listener != null) {
                            listener.onCallback(result);
                        }
                    }
                };
                task.execute();
            }
        });
    }

    /**
     * 将list设置为已读
     */
    public static void setAllReaded(final List<CircleMessage> dataList, final OnDaoListener listener) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    if (dataList != null && dataList.size() > 0) {
                        for (CircleMessage message : dataList) {
                            // The caller's objects are changed in place on the background thread
                            // before the database write.
                            message.read = 1;
                        }
                        DbUtils db = DaoHelper.getDbUtils();
                        db.updateAll(dataList, "read");
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is false only when the update threw.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onCallback(result);
                }
            }
        };
        task.execute();
    }

    /**
     * 获取已读数据个数
     */
    public static void getReadedCount(final OnDaoLongListener listener) {
        AsyncTask<Void, Void, Long> task = new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(CircleMessage.class);
                    selector.where(WhereBuilder.b("read", "=", 1));

                    DbUtils db = DaoHelper.getDbUtils();
                    // The DbModel key must be exactly the select expression "count(read)" for
                    // getLong to find the value.
                    DbModel dbModel = db.findDbModelFirst(selector.select("count(read)"));
                    if (dbModel != null) {
                        return dbModel.getLong("count(read)");
                    }
                } catch (Exception e) {
                    Logger.d("getReadedCount:" + e);
                }
                // Returns 0 both when no result row came back and after an exception, which is
                // only logged.
                return 0L;
            }

            @Override
            protected void onPostExecute(Long result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onCallback(result);
                }
            }
        };
        task.execute();
    }

    /**
     * 获取未读数据个数
     */
    public static void getUnReadCount(final OnDaoLongListener listener) {
        AsyncTask<Void, Void, Long> task = new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(CircleMessage.class);
                    selector.where(WhereBuilder.b("read", "=", 0));

                    DbUtils db = DaoHelper.getDbUtils();
                    // The count is read back under the same "count(read)" key used in the select.
                    DbModel dbModel = db.findDbModelFirst(selector.select("count(read)"));
                    if (dbModel != null) {
                        return dbModel.getLong("count(read)");
                    }
                } catch (Exception e) {
                    Logger.d("getUnReadCount:" + e);
                }
                // Returns 0 both when no result row came back and after an exception, which is
                // only logged.
                return 0L;
            }

            @Override
            protected void onPostExecute(Long result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onCallback(result);
                }
            }
        };
        task.execute();
    }

}
