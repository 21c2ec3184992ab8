/*
 * Stores and loads GroupMessage rows through the xUtils database that DbManager.getDb() returns.
 * Each operation runs in its own AsyncTask and passes its result to a callback in onPostExecute on
 * the main thread, unless the callback is null. A save either inserts a message or deletes the
 * matching stored row and inserts the new one, and reports which happened as a number. Updates
 * write only the named columns of a message whose id is already stored, and loading returns every
 * row in descending longtime order.
 */
package com.dralevo.squaredance.db;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.bean.GroupMessage;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.listener.LongCallback;
import com.dralevo.squaredance.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class GroupMessageDao {
    /**
     * 保存广场舞消息
     * 回调结果：0 新保存，1 替换已有消息，2 出错
     *
     * @param msg
     */
    public static void saveOrReplaceGroupMessage(final GroupMessage msg, final LongCallback callback) {
        // Looks up a stored match and then either deletes it and saves msg in its place or, when
        // none is found, saves msg alone. A DbException at any step, including the save after a
        // delete, makes the result 2. The exception is only printed, not sent to ErrorReporter.
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                return query(params);
            }

            @Override
            protected void onPostExecute(Long result) {
                deliver(result);
            }

            protected Long query(Void... params) {
                long result = 0;
                try {
                    Selector selector = Selector.from(GroupMessage.class);
                    selector.where(WhereBuilder.b("id", "=", msg.id));
                    selector.where(WhereBuilder.b("mytype_apply_id", "=", msg.mytype_apply_id));
                    Logger.d("String:  " + selector.toString());
                    DbUtils db = DbManager.getDb();
                    GroupMessage findMsg = db.findFirst(selector);
                    if (findMsg == null) {
                        db.save(msg);
                        result = 0;
                    } else {
                        db.delete(findMsg);
                        db.save(msg);
                        result = 1;
                    }

                } catch (DbException e) {
                    e.printStackTrace();
                    result = 2;
                }
                return result;
            }

            protected void deliver(Long saveOrReplace) {
                super.onPostExecute(saveOrReplace);
                if (callback != null)
                    callback.onLongValue(saveOrReplace);
            }
        }.execute();

    }

    /**
     * 更新广场舞消息
     *
     * @param msg
     */
    public static void updateGroupMessage(final GroupMessage msg, final BooleanCallback callback, final String... columns) {
        // Checks that a row with msg.id exists, and only then writes the listed columns of msg to
        // it. Unlike the chat message updates, the key is msg.id itself, so nothing is copied into
        // msg. The callback gets false when the id is absent or the database throws.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return query(params);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                deliver(aBoolean);
            }

            protected Boolean query(Void... params) {
                try {
                    Selector selector = Selector.from(GroupMessage.class);
                    selector.where(WhereBuilder.b("id", "=", msg.id));
                    DbUtils db = DbManager.getDb();
                    GroupMessage findMsg = db.findFirst(selector);
                    if (findMsg != null) {
                        db.update(msg, columns);
                        return true;
                    }

                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return false;
            }

            protected void deliver(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (callback != null)
                    callback.onResult(aBoolean);
            }
        }.execute();
    }

    /**
     * 加载所有广场舞消息数据
     */
    public static void loadAllGroupMessages(final ListCallback<GroupMessage> callback) {
        // Loads every GroupMessage row. Passing true to orderBy sorts by longtime descending. A
        // failed query yields an empty list, not null.
        new AsyncTask<Void, Void, List<GroupMessage>>() {
            @Override
            protected List<GroupMessage> doInBackground(Void... params) {
                return query(params);
            }

            @Override
            protected void onPostExecute(List<GroupMessage> groupMessages) {
                deliver(groupMessages);
            }

            protected List<GroupMessage> query(Void... params) {
                List<GroupMessage> list = null;
                try {
                    Selector selector = Selector.from(GroupMessage.class);
                    selector.orderBy("longtime", true);

                    DbUtils db = DbManager.getDb();
                    list = db.findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return list == null ? new ArrayList<GroupMessage>() : list;
            }

            protected void deliver(List<GroupMessage> groupMessages) {
                super.onPostExecute(groupMessages);
                if (callback != null)
                    callback.onListLoaded(groupMessages);
            }
        }.execute();
    }

}
