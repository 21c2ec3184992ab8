/*
 * Searches one chat for messages whose body or nick contains a key, running a LIKE query on a
 * background thread and passing the matches to the listener.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.listener.OnDaoFindListener;
import com.dralevo.squaredance.util.Logger;

import java.util.List;

final class SearchChatMessagesTask extends AsyncTask<Void, Void, List<GroupChatMessage>> {

	SearchChatMessagesTask(String key, String chatId, OnDaoFindListener listener) {
		super();
		this.key = key;
		this.chatId = chatId;
		this.listener = listener;
	}

	private final String key;
	private final OnDaoFindListener listener;
	private final String chatId;

	@Override
	protected List<GroupChatMessage> doInBackground(Void... params) {
		List<GroupChatMessage> msgs = null;
		try {
			// The chat condition is repeated on both sides of OR because SQL binds AND tighter,
			// giving (body match AND chat) OR (nick match AND chat). Wrapping key in % matches it
			// anywhere in the text, and any % or _ inside key also acts as a wildcard.
			Selector selector = Selector.from(GroupChatMessage.class).where(
					WhereBuilder.b("body", "LIKE", "%" + key + "%").and("_to", "=", chatId)
							.or("nick", "LIKE", "%" + key + "%").and("_to", "=", chatId));
			msgs = DaoHelper.getDbUtils().findAll(selector);
		} catch (Exception e) {
			Logger.d("searchChatMessages:" + e);
		}
		// Any exception is only logged and msgs stays null, so the listener can receive null here,
		// unlike the list queries that substitute an empty list.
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
