/*
 * Reads one page of a chat's messages by offset and limit, in ascending id order, on a background
 * thread and delivers the list to the listener.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.listener.OnDaoFindListener;

import java.util.ArrayList;
import java.util.List;

final class GetPageMsgListTask extends AsyncTask<Void, Void, List<GroupChatMessage>> {

	GetPageMsgListTask(String chatId, int offset, int limit, OnDaoFindListener listener) {
		super();
		this.chatId = chatId;
		this.offset = offset;
		this.limit = limit;
		this.listener = listener;
	}

	private final String chatId;
	private final OnDaoFindListener listener;
	private final int offset;
	private final int limit;

	@Override
	protected List<GroupChatMessage> doInBackground(Void... params) {
		List<GroupChatMessage> msgs = null;
		try {
			Selector selector = Selector.from(GroupChatMessage.class).where(WhereBuilder.b("_to", "=", chatId));
			// orderBy without a direction sorts ascending, so the offset counts from the oldest
			// message. For example, offset 20 with limit 10 returns the 21st to 30th oldest
			// messages.
			selector.offset(offset).limit(limit).orderBy("id");
			msgs = DaoHelper.getDbUtils().findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// An error or a null result is turned into an empty list, so the listener is never handed
		// null.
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
