/*
 * Runs each query on group chat messages in its own AsyncTask, against the xUtils database that
 * DbManager.getDb() returns, so the SQL runs off the calling thread and the result reaches the
 * callback in onPostExecute on the main thread. Rows belong to a chat through the _to column and
 * are ordered by local id, which the page, count, neighbour and direction lookups all compare. The
 * updates keyed by server message id first find the stored row, copy its id into the passed
 * message and then write only the named columns. Database errors are logged and passed to
 * ErrorReporter, and the callback still receives a fallback value; a null callback is skipped.
 */
package com.dralevo.squaredance.db;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.IntCallback;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.listener.ObjectCallback;
import com.dralevo.squaredance.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群消息dao
 */
public class GroupChatMessageDao {
    /**
     * Gives the 1-based position of message id within chat chatTo in ascending id order: it counts
     * the rows of that chat with a smaller id and adds one. For ids 3, 5 and 8 and id 8, two rows
     * lie below, so the callback gets 3. Minus one, this is the offset at which loadMessagePage
     * with the same chatTo returns that message.
     */
    public static void countMessagesBefore(final String chatTo, final int id, final IntCallback callback) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return query(params);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                deliver(integer);
            }

            protected Integer query(Void... params) {
                long count = 0;
                try {
                    Selector selector = Selector.from(GroupChatMessage.class);
                    selector.where(WhereBuilder.b("_to", "=", chatTo).and("id", "<", id));
                    count = DbManager.getDb().count(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                // A failed count leaves count at 0, so the result is then 1. The long count is
                // narrowed to int.
                return (int) (count + 1);
            }

            protected void deliver(Integer integer) {
                super.onPostExecute(integer);
                if (callback != null)
                    callback.onIntValue(integer);
            }
        }.execute();
    }

    /**
     * Deletes every row whose _to equals chatTo. The callback gets true once delete returns,
     * whether or not any row matched, and false only when a DbException is thrown.
     */
    public static void deleteMessagesTo(final String chatTo, final BooleanCallback callback) {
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
                    DbUtils db = DbManager.getDb();
                    db.delete(GroupChatMessage.class, WhereBuilder.b("_to", "=", chatTo));
                    return true;
                } catch (DbException e) {
                    Logger.d(e.toString());
                    e.printStackTrace();
                    ErrorReporter.report(e);
                    return false;
                }
            }

            protected void deliver(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (callback != null)
                    callback.onResult(aBoolean);
            }
        }.execute();
    }

    /**
     * Loads up to limit rows of chat chatTo after skipping offset rows, in ascending id order, so
     * paging forward means raising offset by limit on each call. A failed query yields an empty
     * list rather than null.
     */
    public static void loadMessagePage(final String chatTo, final int offset, final int limit, final ListCallback callback) {
        new AsyncTask<Void, Void, List<GroupChatMessage>>() {
            @Override
            protected List<GroupChatMessage> doInBackground(Void... params) {
                return query(params);
            }

            @Override
            protected void onPostExecute(List<GroupChatMessage> messages) {
                deliver(messages);
            }

            protected List<GroupChatMessage> query(Void... params) {
                List<GroupChatMessage> list = null;
                try {
                    Selector selector = Selector.from(GroupChatMessage.class);
                    selector.where(WhereBuilder.b("_to", "=", chatTo));
                    // In xUtils, orderBy with only a column name sorts ascending. The order must
                    // be fixed, or offset would skip an unpredictable set of rows.
                    selector.offset(offset).limit(limit).orderBy("id");
                    list = DbManager.getDb().findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return list == null ? new ArrayList<GroupChatMessage>() : list;
            }

            protected void deliver(List<GroupChatMessage> messages) {
                super.onPostExecute(messages);
                if (callback != null)
                    callback.onListLoaded(messages);
            }
        }.execute();
    }

    /**
     * Counts the rows of chat chatTo. A failed count delivers 0, the same value as an empty chat.
     */
    public static void countMessages(final String chatTo, final IntCallback callback) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return query(params);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                deliver(integer);
            }

            protected Integer query(Void... params) {
                long count = 0;
                try {
                    Selector selector = Selector.from(GroupChatMessage.class);
                    selector.where(WhereBuilder.b("_to", "=", chatTo));
                    count = DbManager.getDb().count(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return (int) count;
            }

            protected void deliver(Integer integer) {
                super.onPostExecute(integer);
                if (callback != null)
                    callback.onIntValue(integer);
            }
        }.execute();
    }

    /**
     * Sets already_seen on the stored copy of msg. The found row's id is written back into msg,
     * which changes the caller's object, and update then writes only the already_seen column of
     * msg to the row with that id. The callback gets false when neither lookup finds a row or a
     * DbException is thrown.
     */
    public static void markAsSeen(final GroupChatMessage msg, final BooleanCallback callback) {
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
                    Selector selector = Selector.from(GroupChatMessage.class);
                    // The row is matched by local id, and by newsId only when no row has that id,
                    // so a message known by only one of the two still resolves.
                    selector.where(WhereBuilder.b("id", "=", msg.id));
                    DbUtils db = DbManager.getDb();
                    GroupChatMessage findMsg = db.findFirst(selector);
                    if (findMsg == null) {
                        findMsg = db.findFirst(Selector.from(GroupChatMessage.class).where("newsId", "=", msg.newsId));
                    }
                    if (findMsg != null) {
                        msg.id = findMsg.id;
                        db.update(msg, "already_seen");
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
     * Sets send_state on the row that has msg's newsId and was sent by from. Because the sender is
     * matched too, a row with the same newsId from another sender is not touched. As in
     * markAsSeen, the found id is copied into msg before the single-column update, and false comes
     * back when no row matches or the database throws.
     */
    public static void updateSendState(final GroupChatMessage msg, final String from, final BooleanCallback callback) {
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
                    Selector selector = Selector.from(GroupChatMessage.class);
                    selector.where(WhereBuilder.b("newsId", "=", msg.newsId).and("_from", "=", from));
                    DbUtils db = DbManager.getDb();
                    GroupChatMessage findMsg = db.findFirst(selector);
                    if (findMsg != null) {
                        msg.id = findMsg.id;
                        db.update(msg, "send_state");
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
     * Finds the message of chat chatTo that comes directly after pivot by local id. The result is
     * passed on typed as Object.
     */
    public static void findNextMessage(final String chatTo, final GroupChatMessage pivot, final ObjectCallback objectCallback) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return query(params);
            }

            protected Object query(Void... params) {
                GroupChatMessage message = null;
                try {
                    Selector selector = Selector.from(GroupChatMessage.class);
                    selector.where(WhereBuilder.b("id", ">", pivot.id).and("_to", "=", chatTo));
                    // Passing false sorts ascending, so the first row is the smallest id above the
                    // pivot, which is the next message. The callback gets null when the pivot is
                    // the newest message or when the query throws. Here the exception is printed
                    // and reported.
                    selector.orderBy("id", false);
                    DbUtils db = DbManager.getDb();
                    message = db.findFirst(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }

                return message;
            }

            @Override
            protected void onPostExecute(Object msg) {
                super.onPostExecute(msg);
                if (objectCallback != null)
                    objectCallback.onObjectValue(msg);
            }
        }.execute();
    }

    /**
     * Finds the message directly before pivot in chat chatTo. For ids 3, 5 and 8 and a pivot with
     * id 8, the rows below are 5 and 3 in descending order, so 5 is passed on. The callback gets
     * null when pivot is the oldest message or when the query throws.
     */
    public static void findPreviousMessage(final String chatTo, final GroupChatMessage pivot, final ObjectCallback objectCallback) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return query(params);
            }

            protected Object query(Void... params) {
                GroupChatMessage message = null;
                try {
                    Selector selector = Selector.from(GroupChatMessage.class);
                    selector.where(WhereBuilder.b("id", "<", pivot.id).and("_to", "=", chatTo));
                    // Passing true sorts descending, so findFirst takes the largest id below the
                    // pivot.
                    selector.orderBy("id", true);
                    DbUtils db = DbManager.getDb();
                    message = db.findFirst(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return message;
            }

            @Override
            protected void onPostExecute(Object msg) {
                super.onPostExecute(msg);
                if (objectCallback != null)
                    objectCallback.onObjectValue(msg);
            }
        }.execute();
    }

    /**
     * Saves msg only when no row already has its id, so the same message is not stored twice. The
     * callback gets true only for a new save. An existing row, which is left unchanged, gives
     * false, and so does a DbException.
     */
    public static void saveIfAbsent(final GroupChatMessage msg, final BooleanCallback callback) {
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
                    Selector selector = Selector.from(GroupChatMessage.class);
                    selector.where(WhereBuilder.b("id", "=", msg.id));
                    DbUtils db = DbManager.getDb();
                    GroupChatMessage findMsg = db.findFirst(selector);
                    if (findMsg == null) {
                        db.save(msg);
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
     * 根据服务器消息id更新消息
     *
     * @param msg
     */
    public static void updateMessage(final GroupChatMessage msg, final BooleanCallback callback, final String... columns) {
        // Finds the row by chat (_to) and server id (newsId), both read from msg, copies its local
        // id into msg and writes only the listed columns from msg to it. Because msg.id is
        // overwritten, a msg built without its local id can still be passed. The callback gets
        // false when no row matches or the database throws.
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
                    Selector selector = Selector.from(GroupChatMessage.class);
                    selector.where(WhereBuilder.b("_to", "=", msg._to).and("newsId", "=", msg.newsId));
                    DbUtils db = DbManager.getDb();
                    GroupChatMessage findMsg = db.findFirst(selector);
                    if (findMsg != null) {
                        msg.id = findMsg.id;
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
     * 获取最新的notifyCount条消息
     *
     * @param notifyCount 消息数量
     */
    public static void loadLatestMessages(final String chatTo, final int notifyCount, final ListCallback callback) {
        // Loads the newest notifyCount rows of chat chatTo and returns them oldest first. With ids
        // 1 to 10 and notifyCount 3, the descending query gives 10, 9, 8, and reversing gives 8,
        // 9, 10.
        new AsyncTask<Void, Void, List<GroupChatMessage>>() {
            @Override
            protected List<GroupChatMessage> doInBackground(Void... params) {
                return query(params);
            }

            @Override
            protected void onPostExecute(List<GroupChatMessage> groupChatMessages) {
                deliver(groupChatMessages);
            }

            protected List<GroupChatMessage> query(Void... params) {
                List<GroupChatMessage> list = null;
                try {
                    Selector selector = Selector.from(GroupChatMessage.class);
                    selector.where(WhereBuilder.b("_to", "=", chatTo));
                    // The limit must apply to the descending query, or it would keep the oldest
                    // rows instead of the newest. The reverse below then restores ascending order.
                    selector.orderBy("id", true);
                    selector.limit(notifyCount);

                    DbUtils db = DbManager.getDb();
                    list = db.findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                if (list == null) {
                    list = new ArrayList<GroupChatMessage>();
                }
                Collections.reverse(list);
                return list;
            }

            protected void deliver(List<GroupChatMessage> groupChatMessages) {
                super.onPostExecute(groupChatMessages);
                if (callback != null)
                    callback.onListLoaded(groupChatMessages);
            }
        }.execute();
    }


    /**
     * 根据时间方向，获取相应条数的消息
     *
     * @param chatTo
     * @param baseGroupChatMessage 基础聊天消息
     * @param number               消息数量
     * @param dir                  时间方向："<"，查询基础消息之前的消息；">"，查询基础消息之后的消息
     */
    public static void loadMessagesByDirection(final String chatTo, final GroupChatMessage baseGroupChatMessage, final int number, final String dir, final ListCallback callback) {
        // Loads up to number rows next to baseGroupChatMessage in chat chatTo and returns them in
        // ascending id order for either direction. With ids 1 to 20, a base id of 10 and number 3,
        // "<" queries 9, 8, 7 and reverses them to 7, 8, 9, while ">" gives 11, 12, 13 directly.
        // Any other dir runs no query and yields an empty list. dir must not be null, because the
        // handler catches only DbException.
        new AsyncTask<Void, Void, List<GroupChatMessage>>() {
            @Override
            protected List<GroupChatMessage> doInBackground(Void... params) {
                return query(params);
            }

            @Override
            protected void onPostExecute(List<GroupChatMessage> groupChatMessages) {
                deliver(groupChatMessages);
            }

            protected List<GroupChatMessage> query(Void... params) {
                List<GroupChatMessage> list = null;
                try {
                    if (dir.equals("<")) {
                        Selector selector = Selector.from(GroupChatMessage.class);
                        selector.where(WhereBuilder.b("_to", "=", chatTo).and("id", "<", baseGroupChatMessage.id));
                        // Descending order with a limit keeps the rows nearest the base. Ascending
                        // order would return the oldest rows of the chat instead.
                        selector.orderBy("id", true);
                        selector.limit(number);
                        DbUtils db = DbManager.getDb();
                        list = db.findAll(selector);
                    } else if (dir.equals(">")) {
                        Selector selector = Selector.from(GroupChatMessage.class);
                        selector.where(WhereBuilder.b("_to", "=", chatTo).and("id", ">", baseGroupChatMessage.id));
                        selector.orderBy("id", false);
                        selector.limit(number);
                        DbUtils db = DbManager.getDb();
                        list = db.findAll(selector);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                if (list == null) {
                    list = new ArrayList<GroupChatMessage>();
                }

                if (dir.equals("<")) {
                    Collections.reverse(list);
                }
                return list;
            }

            protected void deliver(List<GroupChatMessage> groupChatMessages) {
                super.onPostExecute(groupChatMessages);
                if (callback != null)
                    callback.onListLoaded(groupChatMessages);
            }
        }.execute();
    }

    /**
     * Deletes the row whose local id is _id. The callback also gets true when no such row exists,
     * so true means only that no DbException was thrown.
     */
    public static void deleteMessageById(final int _id, final BooleanCallback callback) {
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
                    Selector selector = Selector.from(GroupChatMessage.class);
                    selector.where("id", "=", _id);

                    DbUtils db = DbManager.getDb();
                    GroupChatMessage message = db.findFirst(selector);
                    if (message != null)
                        db.delete(message);
                    return true;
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
     * Finds rows of chat chatTo whose body or nick contains keyword, in no set order. Unlike the
     * other loaders, it catches every Exception, logs it with Logger.d and then delivers null
     * rather than an empty list, so the callback must handle null.
     */
    public static void searchMessages(final String keyword, final String chatTo, final ListCallback callback) {
        new AsyncTask<Void, Void, List<GroupChatMessage>>() {
            @Override
            protected List<GroupChatMessage> doInBackground(Void... params) {
                return query(params);
            }

            @Override
            protected void onPostExecute(List<GroupChatMessage> groupChatMessages) {
                deliver(groupChatMessages);
            }

            protected List<GroupChatMessage> query(Void... params) {
                List<GroupChatMessage> list = null;
                try {
                    Selector selector = Selector.from(GroupChatMessage.class);
                    // SQL binds AND tighter than OR, so the condition reads as (body match and
                    // chat) or (nick match and chat), and _to has to appear in both halves. A % or
                    // _ in keyword acts as a LIKE wildcard.
                    selector.where(WhereBuilder.b("body", "LIKE", "%" + keyword + "%").and("_to", "=", chatTo).or("nick", "LIKE", "%" + keyword + "%").and("_to", "=", chatTo));
                    list = DbManager.getDb().findAll(selector);

                } catch (Exception e) {
                    Logger.d("searchChatMessages:" + e);
                    ErrorReporter.report(e);
                }
                return list;
            }

            protected void deliver(List<GroupChatMessage> groupChatMessages) {
                super.onPostExecute(groupChatMessages);
                if (callback != null)
                    callback.onListLoaded(groupChatMessages);
            }
        }.execute();
    }

    /**
     * 加载图片消息
     */
    public static void loadImageMessages(final String chatTo, final ListCallback callback) {
        // Loads every row of chat chatTo whose newstype is image, in ascending id order. A failed
        // query yields an empty list.
        new AsyncTask<Void, Void, List<GroupChatMessage>>() {
            @Override
            protected List<GroupChatMessage> doInBackground(Void... params) {
                return query(params);
            }

            @Override
            protected void onPostExecute(List<GroupChatMessage> groupChatMessages) {
                deliver(groupChatMessages);
            }

            protected List<GroupChatMessage> query(Void... params) {
                List<GroupChatMessage> list = null;
                try {
                    Selector selector = Selector.from(GroupChatMessage.class);
                    selector.where(WhereBuilder.b("_to", "=", chatTo).and("newstype", "=", "image"));
                    selector.orderBy("id", false);
                    DbUtils db = DbManager.getDb();
                    list = db.findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return list == null ? new ArrayList<GroupChatMessage>() : list;
            }

            protected void deliver(List<GroupChatMessage> groupChatMessages) {
                super.onPostExecute(groupChatMessages);
                if (callback != null)
                    callback.onListLoaded(groupChatMessages);
            }
        }.execute();
    }
}
