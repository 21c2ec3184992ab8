/*
 * Counts the stored messages whose _to equals a chat id in a background task and passes the number
 * to the listener on the main thread.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.listener.OnDaoReturnIntListener;

final class GetMsgCountTask extends AsyncTask<Void, Void, Integer> {

	GetMsgCountTask(String chatId, OnDaoReturnIntListener listener) {
		super();
		this.chatId = chatId;
		this.listener = listener;
	}

	private final String chatId;
	private final OnDaoReturnIntListener listener;

	@Override
	protected Integer doInBackground(Void... params) {
		// Starts at 0, so a DbException is reported as an empty chat rather than as a failure.
		long count = 0;
		try {
			Selector selector = Selector.from(GroupChatMessage.class).where(WhereBuilder.b("_to", "=", chatId));
			count = DaoHelper.getDbUtils().count(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The long count is narrowed to int to fit the Integer result type.
		return (int) count;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onCallback(result);
		}
	}

}
