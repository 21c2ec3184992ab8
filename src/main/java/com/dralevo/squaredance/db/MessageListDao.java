/*
 * Stores, updates and queries the message-list table, one MainMessageList row per conversation,
 * through the xUtils DbUtils handle from DbManager.getDb(). Every public method wraps its work in
 * an AsyncTask: doInBackground runs the query or write off the main thread, catches and reports
 * the exception through ErrorReporter, and returns a fallback value. onPostExecute then hands a
 * boolean, int, object or list to the optional callback on the main thread, so callers get results
 * only through the callback. Rows are matched mostly by from_type. The on_top and update_time
 * columns sort rows into the pinned, recent and idle lists read by the three find*List methods.
 */
package com.dralevo.squaredance.db;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.bean.MainMessageList;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.IntCallback;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.listener.ObjectCallback;
import com.dralevo.squaredance.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no fields of its own; each call builds its own Selector, fetches the database handle and
 * starts its own task, so calls share only the database.
 */
public class MessageListDao {
    /**
     * Updates the first row whose group_id column equals groupId and writes back only its avatar
     * column. The callback gets true when a row was found and updated, and false when none matched
     * or a DbException was caught.
     */
    public static void setAvatarByGroupId(final String groupId, final String avatar, final BooleanCallback callback) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
				boolean result = false;
                try {
                    Selector selector = Selector.from(MainMessageList.class);
                    selector.where(WhereBuilder.b("group_id", "=", groupId));
                    DbUtils db = DbManager.getDb();
                    MainMessageList findFirst = db.findFirst(selector);
                    if (findFirst != null) {
                        findFirst.avatar = avatar;
                        // Naming "avatar" limits the UPDATE to that one column, so the other
                        // fields of the loaded row are written back unchanged only in memory, not
                        // in the table.
                        db.update(findFirst, "avatar");
                        result = true;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // onPostExecute runs on the main thread, so the callback may touch views; a null
                // callback simply drops the result.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
        // execute() queues the task on AsyncTask's default executor and returns at once, before
        // the database work has run.
        task.execute();
    }
    public static void setNickByGroupId(final String groupId, final String nick, final BooleanCallback callback) {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;
				try {
					Selector selector = Selector.from(MainMessageList.class);
					// Matches the group_id_2 column, not the group_id column that
					// setAvatarByGroupId uses, so the two setters can select different rows for
					// the same id string.
					selector.where(WhereBuilder.b("group_id_2", "=", groupId));
					DbUtils db = DbManager.getDb();
					MainMessageList findFirst = db.findFirst(selector);
					if (findFirst != null) {
						findFirst.nick = nick;
						db.update(findFirst, "nick");
						result = true;
					}
				} catch (DbException e) {
					e.printStackTrace();
					ErrorReporter.report(e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		task.execute();
	}
	
    /**
     * Delivers the first row whose from_type matches, or null when none matches or the query
     * throws, to onObjectValue; the receiver must cast the Object back to MainMessageList.
     */
    public static void findByFromType(final String fromType, final ObjectCallback callback) {
        AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                MainMessageList mainMessageList = null;
                try {
                    Selector selector = Selector.from(MainMessageList.class);
                    selector.where(WhereBuilder.b("from_type", "=", fromType));
                    DbUtils db = DbManager.getDb();
                    mainMessageList = db.findFirst(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return mainMessageList;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onObjectValue(result);
                }
            }
        };
        task.execute();
    }

    // Result codes: 0 = updated, 2 = not found or failed
    public static void setMsgCount(final String fromType, final int msgCount, final IntCallback callback) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Integer result = 2;
                try {
                    // A fresh entity carrying only the new count and the matched id is written, so
                    // the update touches just msg_count on that id. Example: matched row id 7 with
                    // msgCount 3 sets msg_count to 3 on row 7 and leaves nick, avatar and on_top
                    // as stored.
                    MainMessageList update = new MainMessageList();
                    update.msg_count = msgCount;

                    Selector selector = Selector.from(MainMessageList.class);
                    selector.where(WhereBuilder.b("from_type", "=", fromType));
                    DbUtils db = DbManager.getDb();
                    MainMessageList findFirst = db.findFirst(selector);
                    if (findFirst != null) {
                        update.id = findFirst.id;
                        db.update(update, "msg_count");
                        result = 0;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onIntValue(result);
                }
            }
        };
        task.execute();
    }

    // Toggles the pinned state: pins with the current time or unpins with 0
    public static void setOnTop(final String fromType, final IntCallback callback) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Uses the same codes as setMsgCount: 0 when a row matched and was updated, 2 when
                // none matched or a DbException was caught.
                Integer result = 2;
                try {
                    MainMessageList update = new MainMessageList();

                    Selector selector = Selector.from(MainMessageList.class);
                    selector.where(WhereBuilder.b("from_type", "=", fromType));
                    DbUtils db = DbManager.getDb();
                    MainMessageList findFirst = db.findFirst(selector);
                    if (findFirst != null) {
                        // Example: a row with on_top 0 gets the current time in milliseconds and
                        // from then on is returned by findTopList; a second call sees on_top > 0,
                        // writes 0, and the row drops back to findRecentList or findIdleList
                        // depending on its update_time.
                        update.on_top = findFirst.on_top > 0 ? 0 : System.currentTimeMillis();
                        update.id = findFirst.id;
                        db.update(update, "on_top");
                        result = 0;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onIntValue(result);
                }
            }
        };
        task.execute();
    }

    /**
     * Follows the same find-then-update-by-id steps as setMsgCount, limited to the notice column;
     * the callback gets 0 when a row matched and 2 when none matched or the update threw.
     */
    public static void setNotice(final String fromType, final IntCallback callback) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Integer result = 2;
                try {
                    MainMessageList update = new MainMessageList();

                    Selector selector = Selector.from(MainMessageList.class);
                    selector.where(WhereBuilder.b("from_type", "=", fromType));
                    DbUtils db = DbManager.getDb();
                    MainMessageList findFirst = db.findFirst(selector);
                    if (findFirst != null) {
                        update.id = findFirst.id;
                        db.update(update, "notice");
                        result = 0;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onIntValue(result);
                }
            }
        };
        task.execute();
    }

    // Result codes: 0 = updated, 1 = saved, 2 = failed
    public static void saveOrUpdate(final MainMessageList message, final IntCallback callback,
                                    final String... updates) {
        // Logs on the calling thread, before the task is queued.
        Logger.d("updateMessage ");
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Integer result = 2;
                try {
                    Selector selector = Selector.from(MainMessageList.class);
                    selector.where(WhereBuilder.b("from_type", "=", message.from_type));
                    DbUtils db = DbManager.getDb();
                    MainMessageList findFirst = db.findFirst(selector);
                    // An existing row for this from_type is updated; otherwise the message is
                    // inserted as a new row. Both branches change the caller's message object in
                    // place.
                    if (findFirst != null) {
                        // Copying the stored id into the caller's object makes the update target
                        // the existing row rather than insert a new one.
                        message.id = findFirst.id;
                        // Only the columns named in updates are written; other stored values of
                        // the row, such as msg_count or on_top, keep what the table holds.
                        db.update(message, updates);
                        result = 0;
                    } else {
                        // New rows are stamped with the current time, so while on_top is 0 they
                        // appear in findRecentList rather than findIdleList, which takes only
                        // update_time 0.
                        message.update_time = System.currentTimeMillis();
                        db.save(message);
                        result = 1;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onIntValue(result);
                }
            }
        };
        task.execute();
    }

    /**
     * Reports the stored msg_count of the first row for fromType. It reports 0 when no row matches
     * or the query throws, which the callback cannot tell apart from a stored count of zero.
     */
    public static void getMsgCount(final String fromType, final IntCallback callback) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                MainMessageList findFirst = null;
                try {
                    Selector selector = Selector.from(MainMessageList.class);
                    selector.where(WhereBuilder.b("from_type", "=", fromType));
                    DbUtils db = DbManager.getDb();
                    findFirst = db.findFirst(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return findFirst == null ? 0 : findFirst.msg_count;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onIntValue(result);
                }
            }
        };
        task.execute();
    }

    public static void findTopList(final ListCallback callback) {
        AsyncTask<Void, Void, List<MainMessageList>> task = new AsyncTask<Void, Void, List<MainMessageList>>() {
            @Override
            protected List<MainMessageList> doInBackground(Void... params) {
                List<MainMessageList> list = null;
                try {
                    Selector selector = Selector.from(MainMessageList.class);
                    // Only rows with on_top greater than 0, which setOnTop writes as a pin time,
                    // are returned. orderBy with true sorts descending, so the most recently
                    // pinned row comes first.
                    selector.where(WhereBuilder.b("on_top", ">", 0)).orderBy("on_top", true);
                    DbUtils db = DbManager.getDb();
                    list = db.findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                // An empty list replaces null, so callbacks can iterate without a null check; a
                // failed query and a table with no matching rows both arrive as empty.
                return list == null ? new ArrayList<MainMessageList>() : list;
            }

            @Override
            protected void onPostExecute(List<MainMessageList> result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onListLoaded(result);
                }
            }
        };
        task.execute();
    }
    public static void findRecentList(final ListCallback callback) {
        AsyncTask<Void, Void, List<MainMessageList>> task = new AsyncTask<Void, Void, List<MainMessageList>>() {
            @Override
            protected List<MainMessageList> doInBackground(Void... params) {
                List<MainMessageList> list = null;
                try {
                    Selector selector = Selector.from(MainMessageList.class);
                    // Takes unpinned rows (on_top 0) that carry an update_time, newest first.
                    // Since findTopList needs on_top > 0 and findIdleList needs update_time 0, the
                    // three list queries never return the same row.
                    selector.where(WhereBuilder.b("update_time", ">", 0).and("on_top", "=", 0)).orderBy
                            ("update_time", true);
                    DbUtils db = DbManager.getDb();
                    list = db.findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return list == null ? new ArrayList<MainMessageList>() : list;
            }

            @Override
            protected void onPostExecute(List<MainMessageList> result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onListLoaded(result);
                }
            }
        };
        task.execute();
    }
	
	public static void findIdleList(final ListCallback callback) {
        AsyncTask<Void, Void, List<MainMessageList>> task = new AsyncTask<Void, Void, List<MainMessageList>>() {
            @Override
            protected List<MainMessageList> doInBackground(Void... params) {
                List<MainMessageList> list = null;
                try {
                    Selector selector = Selector.from(MainMessageList.class);
                    // Takes unpinned rows whose update_time is 0, the rows never stamped by
                    // saveOrUpdate or saveOrUpdateAll on insert, ordered by the longtime column
                    // descending.
                    selector.where(WhereBuilder.b("update_time", "=", 0).and("on_top", "=", 0));
					selector.orderBy("longtime", true);
                    DbUtils db = DbManager.getDb();
                    list = db.findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return list == null ? new ArrayList<MainMessageList>() : list;
            }

            @Override
            protected void onPostExecute(List<MainMessageList> result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onListLoaded(result);
                }
            }
        };
        task.execute();
    }

    public static void getTotalMsgCount(final IntCallback callback) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Sums msg_count over every row in the table. Example: rows with counts 2, 0 and 5
                // give 7. If findAll throws, the loop never runs and the callback gets 0.
                int result = 0;
                Selector selector = null;
                try {
                    selector = Selector.from(MainMessageList.class);
                    DbUtils db = DbManager.getDb();
                    List<MainMessageList> all = db.findAll(selector);
                    if (all != null && all.size() > 0) {
                        for (MainMessageList m : all) {
                            result += m.msg_count;
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onIntValue(result);
                }
            }
        };
        task.execute();
    }

    /**
     * Deletes only the first row whose from_type matches; any further rows with the same from_type
     * stay. The callback gets true only when a row was deleted.
     */
    public static void deleteByFromType(final String fromType, final BooleanCallback callback) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = false;
                Selector selector = null;
                try {
                    selector = Selector.from(MainMessageList.class).where("from_type", "=", fromType);
                    DbUtils db = DbManager.getDb();
                    MainMessageList findFirst = db.findFirst(selector);
                    if (findFirst != null) {
                        db.delete(findFirst);
                        result = true;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
        task.execute();
    }

    // Deletes stored group entries whose from_type is not in the given list
    public static void deleteGroupsNotIn(final List<MainMessageList> list, final BooleanCallback callback) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean flag = false;
                try {
                    Selector selector = Selector.from(MainMessageList.class);
                    // Only rows whose adapterType column equals this exact string literal are
                    // candidates for deletion; rows with any other adapterType are never touched.
                    selector.where("adapterType", "=", "ADAPTER_TYPE_GRUOP");
                    DbUtils db = DbManager.getDb();
                    List<MainMessageList> all = db.findAll(selector);
                    if (all != null && all.size() != 0) {
                        for (MainMessageList messageList : all) {
                            boolean needDelete = true;
                            // A null or empty keep-list leaves needDelete true, so every candidate
                            // row is deleted.
                            if (list != null && list.size() > 0) {
                                for (MainMessageList messageIn : list) {
                                    // Rows are kept when any list entry has an equal from_type.
                                    // Example: stored A, B and C with list [B] deletes A and C and
                                    // returns true.
                                    if (messageIn.from_type.equals(messageList.from_type)) {
                                        needDelete = false;
                                        break;
                                    }
                                }
                            }
                            if (needDelete) {
                                flag = true;
                                db.delete(messageList);
                            }
                        }
                        // flag is true when at least one row was deleted. If a delete throws
                        // partway, the rows already deleted stay deleted, and the flag returned
                        // after the catch can still be true.
                        return flag;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return flag;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
        task.execute();
    }

    /**
     * Upserts each element by from_type, one lookup per element. Existing rows get a fixed set of
     * descriptive columns refreshed, and missing ones are inserted with an update_time stamp.
     */
    public static void saveOrUpdateAll(final List<MainMessageList> list, final BooleanCallback callback) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            // Set in doInBackground and read in onPostExecute; AsyncTask makes the background
            // write visible to the main thread callback.
            private boolean saved;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    for (int i = 0; i < list.size(); i++) {
                        MainMessageList message = list.get(i);
                        Selector selector = Selector.from(MainMessageList.class);
                        selector.where(WhereBuilder.b("from_type", "=", message.from_type));
                        DbUtils db = DbManager.getDb();
                        MainMessageList findFirst = db.findFirst(selector);
                        if (findFirst != null) {
                            message.id = findFirst.id;
                            // Only these six columns are rewritten for existing rows, so stored
                            // msg_count, on_top and update_time survive a list refresh.
                            db.update(message, "avatar", "nick", "group_id_2", "from_type", "adapterType", "group_creater");
                        } else {
                            message.update_time = System.currentTimeMillis();
                            db.save(message);
                        }
                    }
                    // Reached only after every element was written. An exception partway,
                    // including the one a null list raises on size(), leaves earlier rows written
                    // and reports false, because the broad catch takes any Exception.
                    saved = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onResult(saved);
                }
            }
        };
        task.execute();
    }

    /**
     * Loads the row with this primary key and deletes it; the callback gets true only when such a
     * row existed and the delete did not throw.
     */
    public static void deleteById(final int id, final BooleanCallback callback) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = false;
                try {
                    Selector selector = Selector.from(MainMessageList.class);
                    selector.where("id", "=", id);
                    DbUtils db = DbManager.getDb();
                    MainMessageList findFirst = db.findFirst(selector);
                    if (findFirst != null) {
                        db.delete(findFirst);
                        result = true;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
        task.execute();
    }

    /**
     * Takes the same steps as deleteByFromType: only the first row whose from_type matches is
     * deleted, and the callback gets true only when one was found.
     */
    public static void removeByFromType(final String from_type, final BooleanCallback callback) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = false;
                Selector selector = null;
                try {
                    selector = Selector.from(MainMessageList.class).where("from_type", "=", from_type);
                    DbUtils db = DbManager.getDb();
                    MainMessageList findFirst = db.findFirst(selector);
                    if (findFirst != null) {
                        db.delete(findFirst);
                        result = true;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
        task.execute();

    }
}
