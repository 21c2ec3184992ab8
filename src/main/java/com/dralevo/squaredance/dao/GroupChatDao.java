/*
 * Offers the static entry points for storing, querying and deleting group chat messages. Each
 * method builds a fresh AsyncTask from its arguments and starts it with execute, so the database
 * work runs on a worker thread and the caller returns at once. Results arrive later through the
 * supplied listener on the main thread. AsyncTask.execute must be called from the main thread, so
 * these methods must be as well. The class holds no state of its own, and every task reaches the
 * database through DaoHelper.getDbUtils.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.listener.OnDaoFindListener;
import com.dralevo.squaredance.listener.OnDaoListener;
import com.dralevo.squaredance.listener.OnDaoReturnIntListener;
import com.dralevo.squaredance.listener.OnDaoReturnObjListener;

import java.util.ArrayList;
import java.util.List;

public class GroupChatDao {

	/**
	 * Saves bean only if no row already has its id; the listener gets false for a duplicate.
	 */
	public static void addMessage(GroupChatMessage bean, OnDaoListener listener) {
		new AddMessageTask(bean, listener).execute();
	}

	/**
	 * Writes only send_state, on the row that matches bean's newsId and the given sender.
	 */
	public static void updateSendState(GroupChatMessage bean, String from, OnDaoListener listener) {
		new UpdateSendStateTask(bean, from, listener).execute();
	}

	public static void updateWatchState(GroupChatMessage chat, OnDaoListener listener) {
		new UpdateWatchStateTask(chat, listener).execute();
	}

	/**
	 * updateColumnNames limits which columns are written on the row found by bean's _to and
	 * newsId.
	 */
	public static void updateChatInfo(GroupChatMessage chat, OnDaoListener listener, String... updateColumnNames) {
		new UpdateChatInfoTask(chat, updateColumnNames, listener).execute();
	}

	/**
	 * Returns the messages of every chat, ascending by id.
	 */
	public static void findAll(OnDaoFindListener listener) {
		new FindAllTask(listener).execute();
	}

	public static void findAllImgMsg(String chatId, OnDaoFindListener listener) {
		new FindAllImgMsgTask(chatId, listener).execute();
	}

	public static void getMSGCount(String chatId, OnDaoReturnIntListener listener) {
		new GetMsgCountTask(chatId, listener).execute();
	}

	public static void getPageMsgList(String chatId, int offset, int pageSize, OnDaoFindListener listener) {
		new GetPageMsgListTask(chatId, offset, pageSize, listener).execute();
	}

	public static void getMostRecent(String chatId, int pageSize, OnDaoFindListener listener) {
		new GetMostRecentTask(chatId, pageSize, listener).execute();
	}

	/**
	 * type must be "<" or ">", and anything else yields an empty list. The task takes type as its
	 * first argument, unlike this method.
	 */
	public static void getBeforeOrAfter(String chatId, GroupChatMessage chatMessages, int pageSize, String type,
			OnDaoFindListener listener) {
		new GetBeforeOrAfterTask(type, chatId, chatMessages, pageSize, listener).execute();
	}

	/**
	 * Reports 1 plus the number of earlier messages in the chat.
	 */
	public static void getPosition(String chatId, int msgId, OnDaoReturnIntListener listener) {
		new GetPositionTask(chatId, msgId, listener).execute();
	}

	public static void getNextChat(String chatId, GroupChatMessage chatMessages, OnDaoReturnObjListener listener) {
		new GetNextChatTask(chatMessages, chatId, listener).execute();
	}

	public static void getPrevChat(String chatId, GroupChatMessage chatMessages, OnDaoReturnObjListener listener) {
		new GetPrevChatTask(chatMessages, chatId, listener).execute();
	}

	public static void searchChatMessages(String key, String chatId, OnDaoFindListener listener) {
		new SearchChatMessagesTask(key, chatId, listener).execute();
	}

	public static void deleteAllMessage(String chatId, final OnDaoListener listener) {
		new DeleteAllMessagesTask(chatId, listener).execute();
	}

	/**
	 * Reports true even if no message has msgId.
	 */
	public static void deleteMessage(int msgId, OnDaoListener listener) {
		new DeleteMessageTask(msgId, listener).execute();
	}

	public static void deleteMsgByNewId(String newsId, String chatId, OnDaoListener listener) {
		new DeleteMsgByNewIdTask(newsId, chatId, listener).execute();
	}

	/**
	 * Only findAll uses this task, and unlike the other queries it applies no chat filter.
	 */
	private static final class FindAllTask extends AsyncTask<Void, Void, List<GroupChatMessage>> {

		FindAllTask(OnDaoFindListener listener) {
			super();
			this.listener = listener;
		}

		private final OnDaoFindListener listener;

		@Override
		protected List<GroupChatMessage> doInBackground(Void... params) {
			List<GroupChatMessage> msgs = null;
			try {
				msgs = DaoHelper.getDbUtils().findAll(Selector.from(GroupChatMessage.class).orderBy("id", false));
			} catch (DbException e) {
				e.printStackTrace();
			}
			// A null or failed result becomes an empty list.
			if (msgs == null) {
				msgs = new ArrayList<GroupChatMessage>();
			}
			return msgs;
		}

		@Override
		protected void onPostExecute(List<GroupChatMessage> result) {
			super.onPostExecute(result);
			if (listener != null) {
				listener.onCallback(result);
			}
		}

	}
}
