/*
 * Static entry points for reading and changing locally stored one-to-one chat messages. Each
 * public method builds one AsyncTask, either a nested class here or a sibling task class in this
 * package, and executes it at once. The query runs in doInBackground, and the result reaches the
 * caller's listener from onPostExecute on the main thread. A conversation is selected by matching
 * a contact id against either the _to or the _from column, and paging and neighbour lookups all
 * rely on ordering by the id column. The methods return before the work is done, so a caller that
 * needs one result before the next step must continue from inside its listener.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.listener.OnDaoFindListener;
import com.dralevo.squaredance.listener.OnDaoListener;
import com.dralevo.squaredance.listener.OnDaoReturnIntListener;
import com.dralevo.squaredance.listener.OnDaoReturnObjListener;
import com.dralevo.squaredance.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonalChatDao {

	/**
	 * 插入一条聊天信息
	 * 
	 * @param personalChatMessage
	 * @param onDaoListener
	 */
	public static void addPersonalChatMessage(PersonalChatMessage personalChatMessage, OnDaoListener onDaoListener) {
		// The listener gets false both for a duplicate id and for a database error, so the two
		// cases cannot be told apart.
		new AddPersonalChatMessageTask(personalChatMessage, onDaoListener).execute();
	}

	/**
	 * 查询所有消息
	 */
	public static void findAll(OnDaoFindListener listener) {
		new FindAllTask(listener).execute();
	}

	/**
	 * 获取一部分消息
	 * 
	 * @param chatImid
	 * @param BeginIndex
	 * @param numOfOnePage 每页的数量
	 * @param listener
	 */
	public static void getPageMsgList(String chatImid, int BeginIndex, int numOfOnePage, OnDaoFindListener listener) {
		// BeginIndex is used as a row offset, not a page number. For example, BeginIndex 20 with
		// numOfOnePage 10 yields the 21st to 30th messages of the conversation in ascending id
		// order.
		new GetPageMsgListTask(chatImid, BeginIndex, numOfOnePage, listener).execute();
	}

	/**
	 * 得到最近消息
	 * 
	 * @param chat_id
	 * @param limit
	 * @param listener
	 */
	public static void getMostRecent(String chat_id, int limit, OnDaoFindListener listener) {
		// Yields at most limit of the conversation's highest-id messages, handed over in ascending
		// id order.
		new GetMostRecentTask(chat_id, limit, listener).execute();
	}

	/**
	 * 删除一条消息
	 * 
	 * @param id
	 * @param onDaoListener
	 */
	public static void deletePersonalChatMessage(int id, OnDaoListener onDaoListener) {
		new DeletePersonalChatMessageTask(id, onDaoListener).execute();
	}

	/**
	 * 发送后更新消息
	 * 
	 * @param chatMessage
	 * @param myImid
	 * @param onDaoListener
	 */
	public static void updateSendState(PersonalChatMessage chatMessage, String myImid, OnDaoListener onDaoListener) {
		// myImid limits the match to messages whose sender is that id. The listener gets false
		// when no such row shares chatMessage.newsId.
		new UpdateSendStateTask(chatMessage, myImid, onDaoListener).execute();
	}

	/**
	 * 更新一条消息
	 * 
	 * @param chatMessage
	 * @param onDaoListener
	 * @param updateColumnNames
	 */
	public static void updateChatInfo(PersonalChatMessage chatMessage, OnDaoListener onDaoListener, String... updateColumnNames) {
		// The row is located by sender and newsId rather than by chatMessage.id, and only the
		// named columns are written.
		new UpdateChatInfoTask(chatMessage, updateColumnNames, onDaoListener).execute();
	}

	/**
	 * 更新已读状态
	 * 
	 * @param dynamicMessage
	 * @param onDaoListener
	 */
	public static void updateWatchState(PersonalChatMessage dynamicMessage, OnDaoListener onDaoListener) {
		// The row is matched by either its id or its newsId, and only already_seen is written.
		new UpdateWatchStateTask(dynamicMessage, onDaoListener).execute();
	}

	/**
	 * 查询一个用户的所有图片消息
	 * 
	 * @param chatImid
	 * @param listener
	 */
	public static void findAllImgMsg(String chatImid, OnDaoFindListener listener) {
		new FindAllImgMsgTask(chatImid, listener).execute();
	}

	/**
	 * 获得一个模糊查找的数据
	 * 
	 * @param text
	 * @param chatid
	 * @param listener
	 */
	public static void searchChatMessages(String text, String chatid, OnDaoFindListener listener) {
		new SearchChatMessagesTask(text, chatid, listener).execute();
	}

	/**
	 * 删除与该用户的本地聊天消息
	 * 
	 * @param chatImId
	 * @param onDaoListener
	 */
	public static void deleteAllMessage(String chatImId, OnDaoListener onDaoListener) {
		new DeleteAllMessageTask(chatImId, onDaoListener).execute();
	}

	/**
	 * 得到chat前面的chat
	 * 
	 * @param chat_id
	 * @param chat
	 * @param onDaoReturnObjListener
	 */
	public static void getPrevChat(String chat_id, PersonalChatMessage chat, OnDaoReturnObjListener onDaoReturnObjListener) {
		// The argument order differs from the task constructor, which takes the message before the
		// contact id.
		new GetPrevChatTask(chat, chat_id, onDaoReturnObjListener).execute();
	}

	/**
	 * 得到chat后面的chat
	 * 
	 * @param chat_id
	 * @param chat
	 * @param onDaoReturnObjListener
	 */
	public static void getNextChat(String chat_id, PersonalChatMessage chat, OnDaoReturnObjListener onDaoReturnObjListener) {
		new GetNextChatTask(chat, chat_id, onDaoReturnObjListener).execute();
	}

	/**
	 * 获取所有聊天信息
	 * 
	 * @param listener
	 */
	public static void getAll(OnDaoFindListener listener) {
		new GetAllTask(listener).execute();
	}

	/**
	 * 根据位置获取固定数量聊天信息
	 * 
	 * @param chat_id
	 * @param chat
	 * @param numOfOnePage
	 * @param mode
	 * @param listener
	 */
	public static void getBeforeOrAfter(String chat_id, PersonalChatMessage chat, int numOfOnePage, String mode, OnDaoFindListener listener) {
		// mode must be non-null and either "<" or ">". Any other string yields an empty list.
		new GetBeforeOrAfterTask(mode, chat, chat_id, numOfOnePage, listener).execute();
	}

	/**
	 * 获取一条消息的准确位置
	 * 
	 * @param chat_id
	 * @param chat_id_position
	 * @param onDaoReturnIntListener
	 */
	public static void getPosition(String chat_id, int chat_id_position, OnDaoReturnIntListener onDaoReturnIntListener) {
		// chat_id_position is a row id, not a position; the callback receives that row's 1-based
		// rank within the conversation.
		new GetPositionTask(chat_id, chat_id_position, onDaoReturnIntListener).execute();

	}

	/**
	 * 返回该用户对应的总共的消息条数
	 * 
	 * @param chat_id
	 * @param onDaoReturnIntListener
	 */
	public static void getMSGCount(String chat_id, OnDaoReturnIntListener onDaoReturnIntListener) {
		new GetMsgCountTask(chat_id, onDaoReturnIntListener).execute();

	}

	/**
	 * Returns all stored messages in ascending id order, unfiltered, with an empty list in place
	 * of null.
	 */
	private static final class FindAllTask extends AsyncTask<Void, Void, List<PersonalChatMessage>> {

		final OnDaoFindListener listener;

		FindAllTask(OnDaoFindListener listener) {
			this.listener = listener;
		}

		@Override
		protected List<PersonalChatMessage> doInBackground(Void... voids) {
			List<PersonalChatMessage> personalChatMessages = null;
			try {
				Selector selector = Selector.from(PersonalChatMessage.class);
				// The boolean is the descending flag of Selector.orderBy, so false sorts ascending
				// and no reverse is needed.
				selector.orderBy("id", false);
				personalChatMessages = DaoHelper.getDbUtils().findAll(selector);
			} catch (DbException e) {
				e.printStackTrace();
			}
			if (null == personalChatMessages) {
				personalChatMessages = new ArrayList<PersonalChatMessage>();
			}
			return personalChatMessages;
		}

		@Override
		protected void onPostExecute(List<PersonalChatMessage> personalChatMessages) {
			super.onPostExecute(personalChatMessages);
			if (null != listener) {
				listener.onCallback(personalChatMessages);
			}
		}
	}

	/**
	 * Reads one slice of a conversation using SQL offset and limit over ascending ids.
	 */
	private static final class GetPageMsgListTask extends AsyncTask<Void, Void, List<PersonalChatMessage>> {

		final String chatImId;
		final int offset;
		final int limit;
		final OnDaoFindListener listener;

		GetPageMsgListTask(String chatImId, int offset, int limit, OnDaoFindListener listener) {
			this.chatImId = chatImId;
			this.offset = offset;
			this.limit = limit;
			this.listener = listener;
		}

		@Override
		protected List<PersonalChatMessage> doInBackground(Void... voids) {
			List list = null;
			try {
				Selector selector = Selector.from(PersonalChatMessage.class);
				selector.where(WhereBuilder.b("_to", "=", chatImId).or("_from", "=", chatImId));
				// The offset and limit apply after the contact filter and the sort, so consecutive
				// offsets give adjacent, non-overlapping slices of the same conversation.
				selector.offset(offset).limit(limit).orderBy("id");
				list = DaoHelper.getDbUtils().findAll(selector);
			} catch (DbException e) {
				e.printStackTrace();
			}
			if (null == list) {
				list = new ArrayList<PersonalChatMessage>();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<PersonalChatMessage> list) {
			super.onPostExecute(list);
			if (null != listener) {
				listener.onCallback(list);
			}
		}
	}

	/**
	 * Fetches the newest messages of one conversation and returns them oldest first.
	 */
	private static final class GetMostRecentTask extends AsyncTask<Void, Void, List<PersonalChatMessage>> {
		final String chatId;
		final int size;
		final OnDaoFindListener listener;

		GetMostRecentTask(String chatId, int size, OnDaoFindListener listener) {
			this.chatId = chatId;
			this.size = size;
			this.listener = listener;
		}

		@Override
		protected List<PersonalChatMessage> doInBackground(Void... voids) {
			List<PersonalChatMessage> cMessages = null;
			try {
				Selector selector = Selector.from(PersonalChatMessage.class);
				selector.where(WhereBuilder.b("_to", "=", chatId).or("_from", "=", chatId));
				// A descending sort plus the limit keeps the size highest ids. For ids 1 to 50 and
				// a size of 20, the query returns 50 down to 31, and the reverse below hands over
				// 31 to 50.
				selector.orderBy("id", true);
				selector.limit(size);
				cMessages = DaoHelper.getDbUtils().findAll(selector);
			} catch (DbException e) {
				e.printStackTrace();
			}
			if (null == cMessages) {
				cMessages = new ArrayList<PersonalChatMessage>();
			}
			Collections.reverse(cMessages);
			return cMessages;
		}

		@Override
		protected void onPostExecute(List<PersonalChatMessage> personalChatMessages) {
			super.onPostExecute(personalChatMessages);
			if (null != listener) {
				listener.onCallback(personalChatMessages);
			}
		}
	}

	/**
	 * Marks a sent message's delivery state by locating the stored copy through its newsId and the
	 * sender id.
	 */
	private static final class UpdateSendStateTask extends AsyncTask<Void, Void, Boolean> {

		final PersonalChatMessage chat;
		final String myImid;

		final OnDaoListener listener;

		UpdateSendStateTask(PersonalChatMessage chat, String myImid, OnDaoListener listener) {
			this.chat = chat;
			this.myImid = myImid;
			this.listener = listener;
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			boolean flag = false;
			try {
				Selector selector = Selector.from(PersonalChatMessage.class);
				// Filtering on _from equal to myImid keeps a received message that happens to
				// share the newsId from being touched.
				selector.where(WhereBuilder.b("newsId", "=", chat.newsId).and("_from", "=", myImid));
				DbUtils dbUtils = DaoHelper.getDbUtils();
				PersonalChatMessage temp = dbUtils.findFirst(selector);
				if (temp != null) {
					// Copying the stored row id into the caller's object makes update() write to
					// that row. The caller's message is changed as a side effect.
					chat.id = temp.id;
					// Only the send_state column is written; all other fields of chat are left as
					// stored.
					dbUtils.update(chat, "send_state");
					flag = true;
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			if (null != listener) {
				listener.onCallback(aBoolean);
			}
		}
	}

	/**
	 * Writes selected columns of an existing message, found by sender and newsId.
	 */
	private static final class UpdateChatInfoTask extends AsyncTask<Void, Void, Boolean> {

		final PersonalChatMessage chat;
		final String[] updateColumnNames;
		final OnDaoListener listener;

		UpdateChatInfoTask(PersonalChatMessage chat, String[] updateColumnNames, OnDaoListener listener) {
			this.chat = chat;
			this.updateColumnNames = updateColumnNames;
			this.listener = listener;
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			boolean flag = false;
			try {
				Selector selector = Selector.from(PersonalChatMessage.class);
				// chat._from and chat.newsId must already be set, because chat.id is not used for
				// the lookup.
				selector.where(WhereBuilder.b("_from", "=", chat._from).and("newsId", "=", chat.newsId));
				DbUtils dbUtils = DaoHelper.getDbUtils();
				PersonalChatMessage temp = dbUtils.findFirst(selector);
				if (temp != null) {
					chat.id = temp.id;
					// The column names come straight from the varargs of updateChatInfo.
					dbUtils.update(chat, updateColumnNames);
					flag = true;
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean o) {
			super.onPostExecute(o);
			if (null != listener) {
				listener.onCallback(o);
			}
		}
	}

	/**
	 * Sets the seen flag of one stored message.
	 */
	private static final class UpdateWatchStateTask extends AsyncTask<Void, Void, Boolean> {

		final PersonalChatMessage chat;
		final OnDaoListener listener;

		UpdateWatchStateTask(PersonalChatMessage chat, OnDaoListener listener) {
			this.chat = chat;
			this.listener = listener;
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			boolean flag = false;
			try {
				Selector selector = Selector.from(PersonalChatMessage.class);
				// Either condition suffices, so a message whose id is not yet set can still be
				// found by newsId. If the two conditions hit different rows, findFirst takes
				// whichever row the database returns first.
				selector.where(WhereBuilder.b("id", "=", chat.id).or("newsId", "=", chat.newsId));
				DbUtils dbUtils = DaoHelper.getDbUtils();
				PersonalChatMessage temp = dbUtils.findFirst(selector);
				if (null != temp) {
					chat.id = temp.id;
					// The row id copied above selects the row, and only already_seen is written.
					dbUtils.update(chat, "already_seen");
					flag = true;
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			if (null != listener) {
				listener.onCallback(aBoolean);
			}
		}
	}

	/**
	 * Collects the image messages exchanged with one contact, in ascending id order.
	 */
	private static final class FindAllImgMsgTask extends AsyncTask<Void, Void, List<PersonalChatMessage>> {

		final String chatImId;
		final OnDaoFindListener listener;

		FindAllImgMsgTask(String chatImId, OnDaoFindListener listener) {
			this.chatImId = chatImId;
			this.listener = listener;
		}

		@Override
		protected List<PersonalChatMessage> doInBackground(Void... voids) {
			List<PersonalChatMessage> chat_messages = null;
			try {
				Selector selector = Selector.from(PersonalChatMessage.class);
				// Under SQL's AND-before-OR precedence, this reads as (image AND _to) OR (image
				// AND _from): image messages in either direction with the contact.
				selector.where(WhereBuilder.b("newstype", "=", "image").and("_to", "=", chatImId).or("newstype", "=", "image").and("_from", "=", chatImId));
				selector.orderBy("id", false);
				chat_messages = DaoHelper.getDbUtils().findAll(selector);
			} catch (DbException e) {
				e.printStackTrace();
			}
			if (null == chat_messages) {
				chat_messages = new ArrayList<PersonalChatMessage>();
			}
			return chat_messages;
		}

		@Override
		protected void onPostExecute(List<PersonalChatMessage> personalChatMessages) {
			super.onPostExecute(personalChatMessages);
			if (null != listener) {
				listener.onCallback(personalChatMessages);
			}
		}
	}

	/**
	 * Performs a substring search over one conversation's message bodies and nicknames.
	 */
	private static final class SearchChatMessagesTask extends AsyncTask<Void, Void, List<PersonalChatMessage>> {

		final String keyword;
		final String chatId;
		final OnDaoFindListener listener;

		SearchChatMessagesTask(String keyword, String chatId, OnDaoFindListener listener) {
			this.keyword = keyword;
			this.chatId = chatId;
			this.listener = listener;
		}

		@Override
		protected List<PersonalChatMessage> doInBackground(Void... voids) {
			List<PersonalChatMessage> chat_messages = null;
			try {
				Selector selector = Selector.from(PersonalChatMessage.class);
				// Four (LIKE AND contact) pairs are joined by OR, covering the keyword in body or
				// nick in messages to or from the contact. For example, a keyword of hi becomes
				// the pattern %hi%. The keyword is inserted as-is, so any % or _ inside it acts as
				// a wildcard.
				selector.where(WhereBuilder.b("body", "LIKE", "%" + keyword + "%").and("_to", "=", chatId)
						.or("nick", "LIKE", "%" + keyword + "%").and("_to", "=", chatId)
						.or("body", "LIKE", "%" + keyword + "%").and("_from", "=", chatId)
						.or("nick", "LIKE", "%" + keyword + "%").and("_from", "=", chatId));
				// No orderBy is set, so the results come back in whatever order the database
				// yields.
				chat_messages = DaoHelper.getDbUtils().findAll(selector);
			} catch (Exception e) {
				Logger.d("searchChatMessages:" + e);
			}
			// There is no empty-list fallback here, unlike the other list tasks, so the listener
			// receives null if the query throws.
			return chat_messages;
		}

		@Override
		protected void onPostExecute(List<PersonalChatMessage> personalChatMessages) {
			super.onPostExecute(personalChatMessages);
			if (null != listener) {
				listener.onCallback(personalChatMessages);
			}
		}
	}

	/**
	 * Finds the message that directly precedes a given one in the same conversation.
	 */
	private static final class GetPrevChatTask extends AsyncTask<Void, Void, Object> {

		final PersonalChatMessage currentChat;
		final String chatId;
		final OnDaoReturnObjListener listener;

		GetPrevChatTask(PersonalChatMessage currentChat, String chatId, OnDaoReturnObjListener listener) {
			this.currentChat = currentChat;
			this.chatId = chatId;
			this.listener = listener;
		}

		@Override
		protected Object doInBackground(Void... voids) {
			PersonalChatMessage prevChatMessage = null;
			try {
				Selector selector = Selector.from(PersonalChatMessage.class);
				// Limits the search to rows in this conversation with a smaller id. Sorting them
				// descending makes findFirst return the nearest earlier message, or null when
				// currentChat is the first one.
				selector.where(WhereBuilder.b("id", "<", currentChat.id).and("_to", "=", chatId).or("id", "<", currentChat.id).and("_from", "=", chatId));
				selector.orderBy("id", true);
				prevChatMessage = DaoHelper.getDbUtils().findFirst(selector);
			} catch (DbException e) {
				e.printStackTrace();
			}
			return prevChatMessage;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			if (null != listener) {
				// The listener receives a PersonalChatMessage or null, typed as Object.
				listener.onCallback(o);
			}
		}
	}

	/**
	 * Finds the message that directly follows a given one in the same conversation.
	 */
	private static final class GetNextChatTask extends AsyncTask<Void, Void, Object> {

		final PersonalChatMessage currentChat;
		final String chatId;
		final OnDaoReturnObjListener listener;

		GetNextChatTask(PersonalChatMessage currentChat, String chatId, OnDaoReturnObjListener listener) {
			this.currentChat = currentChat;
			this.chatId = chatId;
			this.listener = listener;
		}

		@Override
		protected Object doInBackground(Void... voids) {
			PersonalChatMessage nextChatMessage = null;
			try {
				Selector selector = Selector.from(PersonalChatMessage.class);
				// Limits the search to rows in this conversation with a larger id. Sorting them
				// ascending makes findFirst return the nearest later message, or null when
				// currentChat is the last one.
				selector.where(WhereBuilder.b("id", ">", currentChat.id).and("_to", "=", chatId).or("id", ">", currentChat.id).and("_from", "=", chatId));
				selector.orderBy("id", false);
				nextChatMessage = DaoHelper.getDbUtils().findFirst(selector);
			} catch (DbException e) {
				e.printStackTrace();
			}
			return nextChatMessage;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			if (null != listener) {
				listener.onCallback(o);
			}
		}
	}

	/**
	 * 获取消息
	 * 
	 */

	private static final class GetBeforeOrAfterTask extends AsyncTask<Void, Void, List<PersonalChatMessage>> {

		/**
		 * Chooses the direction: "<" loads messages older than chat, ">" loads newer ones, and any
		 * other value runs no query.
		 */
		final String mode;
		final PersonalChatMessage chat;
		final String chatId;
		final int size;
		final OnDaoFindListener listener;

		GetBeforeOrAfterTask(String mode, PersonalChatMessage chat, String chatId, int size, OnDaoFindListener listener) {
			this.mode = mode;
			this.chat = chat;
			this.chatId = chatId;
			this.size = size;
			this.listener = listener;
		}

		@Override
		protected List<PersonalChatMessage> doInBackground(Void... voids) {
			List<PersonalChatMessage> personalChatMessages = null;
			try {
				// The "<" case sorts descending so that the limit keeps the messages nearest to
				// chat. For ids 1 to 100, chat.id 60 and a size of 10, it returns 59 down to 50.
				if (mode.equals("<")) {
					Selector selector = Selector.from(PersonalChatMessage.class);
					selector.where(WhereBuilder.b("id", "<", chat.id).and("_to", "=", chatId).or("id", "<", chat.id)
							.and("_from", "=", chatId));
					selector.orderBy("id", true);
					selector.limit(size);
					personalChatMessages = DaoHelper.getDbUtils().findAll(selector);
				}
				else if (mode.equals(">")) {
					// The ">" case sorts ascending, so the limit keeps the size messages just
					// after chat, already oldest first.
					Selector selector = Selector.from(PersonalChatMessage.class);
					selector.where(WhereBuilder.b("id", ">", chat.id).and("_to", "=", chatId).or("id", ">", chat.id)
							.and("_from", "=", chatId));
					selector.orderBy("id", false);
					selector.limit(size);
					personalChatMessages = DaoHelper.getDbUtils().findAll(selector);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			if (null == personalChatMessages) {
				personalChatMessages = new ArrayList<>();
			}
			// Only the "<" result is reversed, so both modes deliver ascending id order; the
			// example above becomes 50 to 59.
			if (mode.equals("<")) {
				Collections.reverse(personalChatMessages);
			}
			return personalChatMessages;
		}

		@Override
		protected void onPostExecute(List<PersonalChatMessage> personalChatMessages) {
			super.onPostExecute(personalChatMessages);
			if (null != listener) {
				listener.onCallback(personalChatMessages);
			}
		}
	}

	/**
	 * Computes a message's 1-based position within its conversation by counting the messages with
	 * a lower id.
	 */
	private static final class GetPositionTask extends AsyncTask<Void, Void, Integer> {

		final String chatImId;
		final int id;
		final OnDaoReturnIntListener listener;

		GetPositionTask(String chatImId, int id, OnDaoReturnIntListener listener) {
			this.chatImId = chatImId;
			this.id = id;
			this.listener = listener;
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			// If the count throws, this stays 0 and the result is 1.
			long chat_id_position = 0;
			try {
				Selector selector = Selector.from(PersonalChatMessage.class);
				// Under SQL precedence, this reads as (contact AND id<x) OR (contact AND id<x),
				// which counts the earlier messages of the conversation.
				selector.where(WhereBuilder.b("_to", "=", chatImId).and("id", "<", id).or("_from", "=", chatImId).and("id", "<", id));
				chat_id_position = DaoHelper.getDbUtils().count(selector);
			} catch (DbException e) {
				e.printStackTrace();
			}

			// Adding 1 turns the count into a 1-based position. For ids 3, 7 and 9 with id 9, the
			// count is 2 and the result is 3. The long count is narrowed to int here.
			return (int) (chat_id_position + 1);
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			if (null != listener) {
				listener.onCallback(integer);
			}
		}
	}

	/**
	 * Counts all messages exchanged with one contact, in either direction.
	 */
	private static final class GetMsgCountTask extends AsyncTask<Void, Void, Integer> {

		final String chatImId;
		final OnDaoReturnIntListener listener;

		GetMsgCountTask(String chatImId, OnDaoReturnIntListener listener) {
			this.chatImId = chatImId;
			this.listener = listener;
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			long count = 0;
			try {
				Selector selector = Selector.from(PersonalChatMessage.class);
				selector.where(WhereBuilder.b("_to", "=", chatImId).or("_from", "=", chatImId));
				count = DaoHelper.getDbUtils().count(selector);
			} catch (DbException e) {
				e.printStackTrace();
			}
			// The long count is narrowed to int, and the listener receives 0 when the query fails.
			return (int) count;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			if (null != listener) {
				listener.onCallback(integer);
			}
		}
	}
}
