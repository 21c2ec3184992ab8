package com.dralevo.squaredance.db;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.bean.CircleMessage;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.listener.LongCallback;
import com.dralevo.squaredance.listener.ValueCallback;
import com.dralevo.squaredance.util.Logger;

import java.util.List;

/**
 * 动态消息数据
 */
public class CircleMessageDao {

    /**
     * Stores newMsg unless a matching message is already present. Gives true only when a new row
     * was written, and false for a duplicate or a DbException.
     */
    public static void saveIfNew(final CircleMessage newMsg, final BooleanCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return work(params);
            }

            protected Boolean work(Void... params) {
                try {
                    Selector selector = Selector.from(CircleMessage.class);
                    Logger.d("addCircleMessage data:" + newMsg);
                    // Without parentheses SQL binds AND before OR. A row therefore counts as a
                    // duplicate if msgid matches, or if dynamic_id, user_id and a positive like
                    // value all match.
                    selector.where(WhereBuilder.b("msgid", "=", newMsg.msgid).or("dynamic_id", "=", newMsg.dynamic_id).and("like", ">", 0).and("like", "=", newMsg.like).and
                            ("user_id", "=", newMsg
                            .user_id));
                    DbUtils dbUtils = DbManager.getDb();
                    Object exist = dbUtils.findFirst(selector);
                    if (exist == null) {
                        //没有这条数据时才会去添加
                        dbUtils.save(newMsg);
                        return true;
                    } else {
                        Logger.d("已经有该条动态消息");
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
     * Returns at most 200 messages, newest time first. The list is null when the query throws, so
     * callers must check for null.
     */
    public static void loadLatest(final ListCallback<CircleMessage> listener) {
        new AsyncTask<Void, Void, List<CircleMessage>>() {

            @Override
            protected List<CircleMessage> doInBackground(Void... params) {
                return work(params);
            }

            protected List<CircleMessage> work(Void... params) {
                List<CircleMessage> messages = null;
                try {
                    Selector selector = Selector.from(CircleMessage.class);
                    // true selects descending order, so the most recent messages come first.
                    selector.orderBy("time", true);
                    selector.limit(200);
                    messages = DbManager.getDb().findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return messages;
            }

            @Override
            protected void onPostExecute(List<CircleMessage> result) {
                finish(result);
            }

            protected void finish(List<CircleMessage> result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onListLoaded(result);
                }
            }

        }.execute();
    }

    /**
     * Returns every message with read = 0, newest first, with no limit. The list is null on a
     * DbException.
     */
    public static void loadUnread(final ListCallback<CircleMessage> listener) {
        new AsyncTask<Void, Void, List<CircleMessage>>() {

            @Override
            protected List<CircleMessage> doInBackground(Void... params) {
                return work(params);
            }

            protected List<CircleMessage> work(Void... params) {
                List<CircleMessage> messages = null;
                try {
                    Selector selector = Selector.from(CircleMessage.class);
                    selector.where(WhereBuilder.b("read", "=", 0));
                    selector.orderBy("time", true);
                    messages = DbManager.getDb().findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return messages;
            }

            @Override
            protected void onPostExecute(List<CircleMessage> result) {
                finish(result);
            }

            protected void finish(List<CircleMessage> result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onListLoaded(result);
                }
            }

        }.execute();
    }

    /**
     * Removes only the first row whose msgid equals msgId, even if several rows share it.
     */
    public static void deleteByMsgId(final String msgId, final BooleanCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return work(params);
            }

            protected Boolean work(Void... params) {
                try {
                    Selector selector = Selector.from(CircleMessage.class);
                    selector.where("msgid", "=", msgId);
                    DbUtils dbUtils = DbManager.getDb();
                    CircleMessage message = dbUtils.findFirst(selector);
                    if (message == null) {
                        return false;
                    }
                    dbUtils.delete(message);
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
                if (callback != null) {
                    callback.onResult(result);
                }
            }

        }.execute();
    }

    /**
     * Drops the whole CircleMessage table instead of deleting rows, so all messages are removed,
     * read or unread.
     */
    public static void clearTable(final BooleanCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return work(params);
            }

            protected Boolean work(Void... params) {
                try {
                    DbManager.getDb().dropTable(CircleMessage.class);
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
                if (callback != null) {
                    callback.onResult(result);
                }
            }

        }.execute();
    }

    /**
     * Returns the newest unread message. The result is null both when nothing is unread and when
     * any exception occurs, and the two cases can't be told apart.
     */
    public static void loadFirstUnread(final ValueCallback<CircleMessage> callback) {
        new AsyncTask<Void, Void, CircleMessage>() {

            @Override
            protected CircleMessage doInBackground(Void... params) {
                return work(params);
            }

            protected CircleMessage work(Void... params) {
                CircleMessage message = null;
                try {
                    Selector selector = Selector.from(CircleMessage.class);
                    selector.where(WhereBuilder.b("read", "=", 0));
                    selector.orderBy("time", true);
                    DbUtils dbUtils = DbManager.getDb();
                    message = dbUtils.findFirst(selector);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                return message;
            }

            @Override
            protected void onPostExecute(CircleMessage result) {
                finish(result);
            }

            protected void finish(CircleMessage result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onValue(result);
                }
            }

        }.execute();
    }

    /**
     * Runs in two steps. First loadUnread fetches the unread rows on one background task. Its
     * callback, on the main thread, then starts a second task that writes them back as read.
     */
    public static void markAllRead(final BooleanCallback callback) {
        loadUnread(new ListCallback<CircleMessage>() {
            @Override
            public void onListLoaded(final List<CircleMessage> data) {
                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return work(params);
                    }

                    protected Boolean work(Void... params) {
                        try {
                            if (data != null && data.size() > 0) {
                                //标为已读
                                for (CircleMessage message : data) {
                                    // Sets the in-memory flag first, so that updateAll, which is
                                    // limited to the "read" column, has the new value to store.
                                    message.read = 1;
                                }
                                DbManager.getDb().updateAll(data, "read");
                            }
                        } catch (Exception e) {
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
        });
    }

    /**
     * Changes the caller's own CircleMessage objects to read = 1 before saving them. A null or
     * empty list writes nothing.
     */
    public static void markRead(final List<CircleMessage> messages, final BooleanCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return work(params);
            }

            protected Boolean work(Void... params) {
                try {
                    if (messages != null && messages.size() > 0) {
                        //标为已读
                        for (CircleMessage message : messages) {
                            message.read = 1;
                        }
                        // Only the "read" column is written. Other fields changed on these objects
                        // since they were loaded stay unsaved.
                        DbManager.getDb().updateAll(messages, "read");
                    }
                } catch (Exception e) {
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
     * Counts rows with read = 0. For example, 3 unread rows give 3L. An empty result or any
     * exception gives 0L.
     */
    public static void countUnread(final LongCallback callback) {
        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... params) {
                return work(params);
            }

            protected Long work(Void... params) {
                try {
                    Selector selector = Selector.from(CircleMessage.class);
                    selector.where(WhereBuilder.b("read", "=", 0));
                    // The selected expression text "count(read)" is also the key that getLong
                    // reads back, so the two strings must stay the same.
                    DbModel dbModel = DbManager.getDb().findDbModelFirst(selector.select("count(read)"));
                    if (dbModel != null) {
                        return dbModel.getLong("count(read)");
                    }
                } catch (Exception e) {
                    Logger.d("getUnReadCount:" + e);
                    ErrorReporter.report(e);
                }
                return 0L;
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

    /**
     * Same as countUnread but for read = 1. Failures are only logged, and the callback still
     * receives 0L.
     */
    public static void countRead(final LongCallback callback) {
        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... params) {
                return work(params);
            }

            protected Long work(Void... params) {
                try {
                    Selector selector = Selector.from(CircleMessage.class);
                    selector.where(WhereBuilder.b("read", "=", 1));
                    DbModel dbModel = DbManager.getDb().findDbModelFirst(selector.select("count(read)"));
                    if (dbModel != null) {
                        return dbModel.getLong("count(read)");
                    }
                } catch (Exception e) {
                    Logger.d("getReadedCount:" + e);
                }
                return 0L;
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
