/*
 * Fetches the newest pageSize messages of one chat off the main thread and delivers them to the
 * listener oldest first.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.listener.OnDaoFindListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class GetMostRecentTask extends AsyncTask<Void, Void, List<GroupChatMessage>> {

	GetMostRecentTask(String chatId, int pageSize, OnDaoFindListener listener) {
		super();
		this.chatId = chatId;
		this.pageSize = pageSize;
		this.listener = listener;
	}

	private final String chatId;
	private final OnDaoFindListener listener;
	private final int pageSize;

	@Override
	protected List<GroupChatMessage> doInBackground(Void... params) {
		List<GroupChatMessage> msgs = null;
		try {
			Selector selector = Selector.from(GroupChatMessage.class).where(WhereBuilder.b("_to", "=", chatId));
			// The true flag sorts by id descending, so the limit keeps the highest ids. With ids 1
			// to 20 and pageSize 5 the query returns 20, 19, 18, 17, 16, and the reversal below
			// turns that into 16, 17, 18, 19, 20.
			selector.orderBy("id", true).limit(pageSize);
			msgs = DaoHelper.getDbUtils().findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A DbException or a null result yields an empty list rather than null.
		if (msgs == null) {
			msgs = new ArrayList<GroupChatMessage>();
		}
		// reverse list
		Collections.reverse(msgs);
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
