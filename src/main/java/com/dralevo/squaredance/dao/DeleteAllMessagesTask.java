/*
 * Deletes every stored group chat message whose _to column equals the given chat id on a
 * background thread, then passes true or false to the listener on the main thread.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.listener.OnDaoListener;
import com.dralevo.squaredance.util.Logger;

final class DeleteAllMessagesTask extends AsyncTask<Void, Void, Boolean> {

	DeleteAllMessagesTask(String chatId, OnDaoListener listener) {
		super();
		this.chatId = chatId;
		this.listener = listener;
	}

	private final String chatId;
	private final OnDaoListener listener;

	@Override
	protected Boolean doInBackground(Void... params) {

		try {
			// One delete statement removes all matching rows. A chat with no messages still
			// returns true, and only a DbException, which is logged, makes the result false.
			DaoHelper.getDbUtils().delete(GroupChatMessage.class, WhereBuilder.b("_to", "=", chatId));
		} catch (DbException e) {
			Logger.d(e.toString());
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onCallback(result);
		}
	}

}
