/*
 * Reads and writes PersonalChatMessage rows for one conversation, where a conversation is every
 * row whose _to or _from column equals the given userId. Each public static method starts its own
 * AsyncTask. The query runs in doInBackground on a worker thread against the DbUtils returned by
 * DbManager.getDb(), and onPostExecute passes the result to the optional callback on the main
 * thread. Caught exceptions become a fallback result (zero count, empty list, null object or
 * false), so the callback still fires. Message ids act as the conversation's order for paging,
 * neighbour lookups and context windows.
 */
package com.dralevo.squaredance.db;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.IntCallback;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.listener.ObjectCallback;
import com.dralevo.squaredance.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no fields; every method builds its own query and task, so separate calls share only the
 * database handle.
 */
public class ChatMessageDao {
    /**
     * Reports the 1-based position of messageId within the conversation, counting the conversation
     * rows whose id is lower and adding one; for example, with conversation ids 5, 8 and 12 and
     * messageId 12, the count is 2 and the callback receives 3.
     */
    public static void countMessagesBefore(final String userId, final int messageId, final IntCallback listener) {

        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                long count = 0;
                try {
                    Selector selector = Selector.from(PersonalChatMessage.class);
                    // SQL AND binds tighter than OR, so this reads (_to = userId AND id <
                    // messageId) OR (_from = userId AND id < messageId); the id bound is repeated
                    // in both branches so that it limits both directions of the conversation.
                    selector.where(WhereBuilder.b("_to", "=", userId).and("id", "<", messageId)
                            .or("_from", "=", userId).and("id", "<", messageId));
                    count = DbManager.getDb().count(selector);

                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                // On a DbException count stays 0, so the callback receives 1; the cast to int
                // drops any count beyond int range.
                return (int) (count + 1);
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (listener != null) {
                    // Runs on the main thread after doInBackground, so the callback may touch
                    // views directly.
                    listener.onIntValue(result);
                }
            }
        }.execute();
    }

    /**
     * Removes both directions of the conversation in one delete; the callback gets true whenever
     * no DbException was thrown, even if no row matched.
     */
    public static void deleteMessagesOf(final String userId, final BooleanCallback listener) {

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    WhereBuilder whereBuilder = WhereBuilder.b("_to", "=", userId).or("_from", "=", userId);
                    DbManager.getDb().delete(PersonalChatMessage.class, whereBuilder);
                    return true;
                } catch (DbException e) {
                    // The failure is logged, printed and reported before false is returned.
                    Logger.e(e.toString());
                    e.printStackTrace();
                    ErrorReporter.report(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }.execute();
    }

    /**
     * Loads up to pageSize conversation rows in ascending id order, starting at the offset passed
     * as pageIndex.
     */
    public static void findMessagePage(final String userId, final int pageIndex, final int pageSize, final ListCallback listener) {

        new AsyncTask<Void, Void, List<PersonalChatMessage>>() {

            @Override
            protected List<PersonalChatMessage> doInBackground(Void... params) {
                List<PersonalChatMessage> list = null;
                try {
                    Selector selector = Selector.from(PersonalChatMessage.class);
                    selector.where(WhereBuilder.b("_to", "=", userId).or("_from", "=", userId));
                    // orderBy without a flag sorts ascending, so a page runs from lower to higher
                    // ids.
                    selector.offset(pageIndex).limit(pageSize).orderBy("id");
                    list = DbManager.getDb().findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }

                // 将空的list填充
                if (list == null) {
                    // Replacing null with an empty list means this method never hands null to the
                    // listener, even after a DbException.
                    list = new ArrayList<PersonalChatMessage>();
                }

                return list;
            }

            @Override
            protected void onPostExecute(List<PersonalChatMessage> result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onListLoaded(result);
                }
            }
        }.execute();
    }

    /**
     * Counts all rows sent to or from userId; the callback receives 0 when the query fails.
     */
    public static void countMessagesOf(final String userId, final IntCallback listener) {

        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                long count = 0;
                try {
                    Selector selector = Selector.from(PersonalChatMessage.class);
                    selector.where(WhereBuilder.b("_to", "=", userId).or("_from", "=", userId));
                    count = DbManager.getDb().count(selector);

                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                // The long count is narrowed to int for IntCallback.
                return (int) count;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onIntValue(result);
                }
            }
        }.execute();
    }

    /**
     * 查找指定消息之前的上一条消息
     */
    public static void findPreviousMessage(final String userId, final PersonalChatMessage anchor, final ObjectCallback listener) {

        // anchor must be non-null, since anchor.id is read on the worker thread and only
        // DbException is caught there.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                PersonalChatMessage message = null;
                try {
                    Selector selector = Selector.from(PersonalChatMessage.class);
                    // Each OR branch carries its own id < anchor.id bound, because AND binds
                    // tighter than OR.
                    selector.where(WhereBuilder.b("id", "<", anchor.id).and("_to", "=", userId)
                            .or("id", "<", anchor.id).and("_from", "=", userId));
                    // Descending order plus findFirst picks the largest id below the anchor; for
                    // example, with conversation ids 3, 7 and 9 and anchor id 9, the result is the
                    // message with id 7.
                    selector.orderBy("id", true);
                    message = DbManager.getDb().findFirst(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }

                // Null when the anchor is the oldest conversation message or the query failed; the
                // listener must handle both.
                return message;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onObjectValue(result);
                }
            }
        }.execute();

    }

    /**
     * 查找指定消息之后的下一条消息
     */
    public static void findNextMessage(final String userId, final PersonalChatMessage anchor, final ObjectCallback listener) {

        // Mirror of findPreviousMessage; anchor must be non-null for the same reason.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                PersonalChatMessage message = null;
                try {
                    Selector selector = Selector.from(PersonalChatMessage.class);
                    selector.where(WhereBuilder.b("id", ">", anchor.id).and("_to", "=", userId)
                            .or("id", ">", anchor.id).and("_from", "=", userId));
                    // Ascending order plus findFirst picks the smallest id above the anchor; with
                    // ids 3, 7 and 9 and anchor id 3, the result is id 7.
                    selector.orderBy("id", false);
                    message = DbManager.getDb().findFirst(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }

                // Null when nothing is newer than the anchor or the query failed.
                return message;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onObjectValue(result);
                }
            }
        }.execute();


    }

    /**
     * 查询最近的消息记录
     *
     * @param limit    需要数量
     */
    public static void findLatestMessages(final String userId, final int limit, final ListCallback listener) {

        // Fetches the newest rows first so that limit keeps the most recent ones, then reverses
        // them into ascending order.
        new AsyncTask<Void, Void, List<PersonalChatMessage>>() {
            @Override
            protected List<PersonalChatMessage> doInBackground(Void... params) {
                List<PersonalChatMessage> list = null;
                try {
                    Selector selector = Selector.from(PersonalChatMessage.class);
                    selector.where(WhereBuilder.b("_to", "=", userId).or("_from", "=", userId));
                    // The true flag sorts by id descending, so the limit cuts off older rows
                    // rather than newer ones.
                    selector.orderBy("id", true);
                    selector.limit(limit);
                    list = DbManager.getDb().findAll(selector);// 倒序排列获取
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }

                if (list == null) {
                    list = new ArrayList<PersonalChatMessage>();
                }

                // With ids 1 to 10 and limit 3, the query yields 10, 9, 8 and the reverse turns it
                // into 8, 9, 10; reversing an empty list does nothing.
                Collections.reverse(list);
                return list;
            }

            @Override
            protected void onPostExecute(List<PersonalChatMessage> result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onListLoaded(result);
                }
            }
        }.execute();

    }

    /**
     * 查询图片消息记录
     */
    public static void findImageMessages(final String userId, final ListCallback listener) {

        // Returns every image-type message of the conversation in ascending id order, with no
        // limit.
        new AsyncTask<Void, Void, List<PersonalChatMessage>>() {
            @Override
            protected List<PersonalChatMessage> doInBackground(Void... params) {
                List<PersonalChatMessage> list = null;
                try {
                    Selector selector = Selector.from(PersonalChatMessage.class);
                    // The newstype test is repeated in each OR branch so that it applies to both
                    // directions.
                    selector.where(WhereBuilder.b("newstype", "=", "image").and("_to", "=", userId)
                            .or("newstype", "=", "image").and("_from", "=", userId));
                    selector.orderBy("id", false);
                    list = DbManager.getDb().findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }

                // 将空的list填充
                if (list == null) {
                    list = new ArrayList<PersonalChatMessage>();
                }

                return list;
            }

            @Override
            protected void onPostExecute(List<PersonalChatMessage> result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onListLoaded(result);
                }
            }
        }.execute();

    }

    /**
     * 查询某个消息相对的上下文消息记录
     *
     * @param anchor    指定的某个消息
     * @param limit    需要数量
     */
    public static void findMessagesRelative(final String userId, final PersonalChatMessage anchor, final int limit, final String direction, final ListCallback listener) {

        // direction selects older ("<") or newer (">") neighbours of anchor; direction and anchor
        // must be non-null because both are dereferenced in the background.
        new AsyncTask<Void, Void, List<PersonalChatMessage>>() {
            @Override
            protected List<PersonalChatMessage> doInBackground(Void... params) {
                List<PersonalChatMessage> list = null;
                try {
                    Selector selector;
                    // Any direction other than "<" or ">" runs no query, leaves list null and so
                    // yields an empty list.
                    if (direction.equals("<")) {
                        selector = Selector.from(PersonalChatMessage.class);
                        selector.where(WhereBuilder.b("id", "<", anchor.id).and("_to", "=", userId)
                                .or("id", "<", anchor.id).and("_from", "=", userId));
                        // Sorting descending before the limit keeps the rows closest to the anchor
                        // instead of the oldest ones in the conversation.
                        selector.orderBy("id", true);// 倒序排列
                        selector.limit(limit);
                        list = DbManager.getDb().findAll(selector);
                    } else if (direction.equals(">")) {
                        selector = Selector.from(PersonalChatMessage.class);
                        // Newer side: each user test carries its own id bound. The first `limit`
                        // rows above anchor.id come back in ascending order.
                        selector.where(WhereBuilder.b("id", ">", anchor.id).and("_to", "=", userId)
                                .or("id", ">", anchor.id).and("_from", "=", userId));
                        selector.orderBy("id", false);
                        selector.limit(limit);
                        list = DbManager.getDb().findAll(selector);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }


                // 将空的list填充
                if (list == null) {
                    list = new ArrayList<PersonalChatMessage>();
                }

                // Only the older side came back descending; for example, with anchor id 10, limit
                // 2 and older ids 6, 8 and 9, the query gives 9, 8 and the reverse gives 8, 9, so
                // both sides reach the listener in ascending order.
                if (direction.equals("<")) {
                    Collections.reverse(list);// 翻转
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<PersonalChatMessage> result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onListLoaded(result);
                }
            }
        }.execute();

    }

    /**
     * 保存新消息，如存在相同id的消息，则放弃保存
     */
    public static void saveMessageIfAbsent(final PersonalChatMessage message, final BooleanCallback listener) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // The duplicate test looks only at id and ignores the conversation, so any
                    // stored row with the same id blocks the save.
                    Selector selector = Selector.from(PersonalChatMessage.class);
                    selector.where(WhereBuilder.b("id", "=", message.id));

                    DbUtils dbUtils = DbManager.getDb();
                    PersonalChatMessage tempMessage = dbUtils.findFirst(selector);
                    if (tempMessage == null) {
                        // Saved only when no row has this id; the callback then gets true, and it
                        // gets false for a duplicate.
                        dbUtils.save(message);
                        return true;
                    }
                } catch (DbException e) {
                    // A DbException here yields false without an ErrorReporter call, unlike most
                    // other methods here.
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }.execute();

    }

    /**
     * 根据newsId更新消息，更新id以及传送状态
     */
    public static void updateMessageByNewsId(final PersonalChatMessage message, final String userId, final BooleanCallback listener) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(PersonalChatMessage.class);
                    // Finds the stored row by newsId, limited to messages whose sender is userId.
                    selector.where(WhereBuilder.b("newsId", "=", message.newsId).and("_from", "=", userId));

                    DbUtils dbUtils = DbManager.getDb();
                    PersonalChatMessage tempMessage = dbUtils.findFirst(selector);
                    if (tempMessage != null) {
                        // Copies the stored row's id onto the caller's object so that the update
                        // by id hits that row; the passed message is changed as a side effect.
                        message.id = tempMessage.id;

                        // Only the send_state column is written, so other fields of message do not
                        // overwrite the stored row.
                        dbUtils.update(message, "send_state");
                        return true;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                // false means no matching row or a DbException; the two cases are not told apart.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }.execute();

    }

    /**
     * 根据newsId,更新消息部分字段
     */
    public static void updateMessageFields(final PersonalChatMessage message, final BooleanCallback listener, final String... properties) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(PersonalChatMessage.class);
                    // Matches on the message's own _from and newsId, so both must be set on the
                    // passed object.
                    selector.where(WhereBuilder.b("_from", "=", message._from).and("newsId", "=", message.newsId));

                    DbUtils dbUtils = DbManager.getDb();
                    PersonalChatMessage tempMessage = dbUtils.findFirst(selector);
                    if (tempMessage != null) {
                        // Takes the stored id so that the update targets the existing row; the
                        // caller's object keeps that id afterwards.
                        message.id = tempMessage.id;
                        // Only the columns named in properties are written from message.
                        dbUtils.update(message, properties);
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
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }.execute();

    }


    /**
     * 标记消息已查看
     */
    public static void markMessageSeen(final PersonalChatMessage message, final BooleanCallback listener) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(PersonalChatMessage.class);
                    // A row matches on id; newsId is tried only when no row has that id.
                    selector.where(WhereBuilder.b("id", "=", message.id));

                    DbUtils dbUtils = DbManager.getDb();
                    PersonalChatMessage tempMessage = dbUtils.findFirst(selector);
                    if (tempMessage == null) {
                        // This fallback lookup is limited to newsId and does not check the sender;
                        // the first matching row is used.
                        tempMessage = dbUtils.findFirst(Selector.from(PersonalChatMessage.class).where("newsId", "=", message.newsId));
                    }
                    if (tempMessage != null) {
                        // Sets the resolved id on message so that the update by id reaches the row
                        // found by either lookup.
                        message.id = tempMessage.id;
                        // Only already_seen is written, so the caller's other fields do not
                        // replace stored values.
                        dbUtils.update(message, "already_seen");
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
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }.execute();

    }

    /**
     * 删除指定 id 的消息对象
     */
    public static void deleteMessageById(final int messageId, final BooleanCallback listener) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Selector selector = Selector.from(PersonalChatMessage.class);
                    // The row is loaded first because the delete call here takes an entity rather
                    // than a condition.
                    selector.where("id", "=", messageId);

                    DbUtils dbUtils = DbManager.getDb();
                    PersonalChatMessage message = dbUtils.findFirst(selector);
                    if (message != null) {
                        dbUtils.delete(message);
                    }
                    // Returns true even when no row had messageId, so false means only that a
                    // DbException occurred.
                    return true;
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }.execute();


    }

    /**
     * 在消息中查找
     */
    public static void searchChatMessages(final String keyword, final String userId, final ListCallback listener) {

        // Searches body and nick text within the conversation with substring LIKE patterns; % or _
        // inside keyword act as SQL wildcards, and a null keyword becomes the text "null" through
        // string concatenation.
        new AsyncTask<Void, Void, List<PersonalChatMessage>>() {
            @Override
            protected List<PersonalChatMessage> doInBackground(Void... params) {
                List<PersonalChatMessage> list = null;
                try {
                    Selector selector = Selector.from(PersonalChatMessage.class);
                    selector.where(WhereBuilder.b("body", "LIKE", "%" + keyword + "%").and("_to", "=", userId)
                            .or("nick", "LIKE", "%" + keyword + "%").and("_to", "=", userId)
                            .or("body", "LIKE", "%" + keyword + "%").and("_from", "=", userId))
                            .or("nick", "LIKE", "%" + keyword + "%").and("_from", "=", userId);
                    list = DbManager.getDb().findAll(selector);
                } catch (Exception e) {
                    Logger.e("searchChatMessages:" + e);
                    ErrorReporter.report(e);
                }
                // Unlike the other list methods, a failed search passes null to the listener
                // rather than an empty list.
                return list;
            }

            @Override
            protected void onPostExecute(List<PersonalChatMessage> result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onListLoaded(result);
                }
            }
        }.execute();

    }
}
