/*
 * Finds the message in the same chat that directly follows a given message by id and returns it to
 * the listener on the main thread, or null when there is none.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.listener.OnDaoReturnObjListener;

final class GetNextChatTask extends AsyncTask<Void, Void, Object> {

	GetNextChatTask(GroupChatMessage chatMessages, String chatId, OnDaoReturnObjListener listener) {
		super();
		this.chatMessages = chatMessages;
		this.chatId = chatId;
		this.listener = listener;
	}

	private final String chatId;
	private final OnDaoReturnObjListener listener;
	private final GroupChatMessage chatMessages;

	@Override
	protected GroupChatMessage doInBackground(Void... params) {
		GroupChatMessage msg = null;
		try {
			// Ascending order plus findFirst picks the smallest id above the given one. For
			// example, stored ids 3, 8, 12 and a message with id 8 give the row with id 12.
			Selector selector = Selector.from(GroupChatMessage.class).where(
					WhereBuilder.b("id", ">", chatMessages.id).and("_to", "=", chatId));
			selector.orderBy("id", false);
			msg = DaoHelper.getDbUtils().findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Null when the given message is the newest in the chat or when a DbException occurred.
		return msg;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onCallback(result);
		}
	}

}
