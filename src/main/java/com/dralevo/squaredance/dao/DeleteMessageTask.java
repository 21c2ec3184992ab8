/*
 * Deletes one group chat message chosen by its id in a background task and reports the outcome to
 * the listener on the main thread.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.listener.OnDaoListener;

final class DeleteMessageTask extends AsyncTask<Void, Void, Boolean> {

	DeleteMessageTask(int msgId, OnDaoListener listener) {
		super();
		this.msgId = msgId;
		this.listener = listener;
	}

	private final int msgId;
	private final OnDaoListener listener;

	@Override
	protected Boolean doInBackground(Void... params) {

		try {
			Selector selector = Selector.from(GroupChatMessage.class).where("id", "=", msgId);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			GroupChatMessage temp = dbUtils.findFirst(selector);
			// A missing row is not treated as an error: the task still returns true, so true means
			// no exception occurred, not that a row was deleted. Only a DbException gives false.
			if (temp != null) {
				dbUtils.delete(temp);
			}
		} catch (DbException e) {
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
