/*
 * Computes the 1-based position of a message within its chat by counting how many messages in that
 * chat have a smaller id, and reports it to the listener on the main thread.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.listener.OnDaoReturnIntListener;

final class GetPositionTask extends AsyncTask<Void, Void, Integer> {

	GetPositionTask(String chatId, int id, OnDaoReturnIntListener listener) {
		super();
		this.chatId = chatId;
		this.id = id;
		this.listener = listener;
	}

	private final int id;
	private final OnDaoReturnIntListener listener;
	private final String chatId;

	@Override
	protected Integer doInBackground(Void... params) {
		// If the count throws, count stays 0 and the reported position is 1.
		long count = 0;
		try {
			Selector selector = Selector.from(GroupChatMessage.class).where(
					WhereBuilder.b("_to", "=", chatId).and("id", "<", id));
			count = DaoHelper.getDbUtils().count(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// 1-based position: number of earlier messages in the chat plus one
		return (int) (count + 1);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onCallback(result);
		}
	}

}
