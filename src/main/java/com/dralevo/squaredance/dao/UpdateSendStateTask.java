/*
 * Writes a message's send state into the stored row that has the same newsId and the given sender
 * (_from) on a background thread, then reports the outcome to the listener.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.listener.OnDaoListener;

final class UpdateSendStateTask extends AsyncTask<Void, Void, Boolean> {

	UpdateSendStateTask(GroupChatMessage bean, String from, OnDaoListener listener) {
		super();
		this.bean = bean;
		this.from = from;
		this.listener = listener;
	}

	private final GroupChatMessage bean;
	private final OnDaoListener listener;
	private final String from;

	@Override
	protected Boolean doInBackground(Void... params) {

		try {

			Selector selector = Selector.from(GroupChatMessage.class).where(
					WhereBuilder.b("newsId", "=", bean.newsId).and("_from", "=", from));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			GroupChatMessage temp = dbUtils.findFirst(selector);
			if (temp != null) {
				// The update addresses the row through the bean's id, so the id found by the
				// lookup is copied in first. Only the send_state column is written, and the other
				// stored fields stay as they were.
				bean.id = temp.id;
				dbUtils.update(bean, "send_state");
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// False when no row matched or a DbException was thrown.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onCallback(result);
		}
	}

}
