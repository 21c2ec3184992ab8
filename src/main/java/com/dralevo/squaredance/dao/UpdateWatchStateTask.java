/*
 * Writes the already_seen value from the given bean into the stored row, located by id or by
 * newsId, on a background thread, then tells the listener whether a row was updated.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.listener.OnDaoListener;

final class UpdateWatchStateTask extends AsyncTask<Void, Void, Boolean> {

	UpdateWatchStateTask(GroupChatMessage bean, OnDaoListener listener) {
		super();
		this.bean = bean;
		this.listener = listener;
	}

	private final GroupChatMessage bean;
	private final OnDaoListener listener;

	@Override
	protected Boolean doInBackground(Void... params) {

		try {

			// Matches on id first and falls back to newsId only when no row has the bean's id; the
			// matched row's id is copied into the bean below.
			Selector selector = Selector.from(GroupChatMessage.class).where(
					WhereBuilder.b("id", "=", bean.id));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			GroupChatMessage temp = dbUtils.findFirst(selector);
			if (temp == null) {
				// The newsId lookup is not limited to a chat, so if several chats hold that
				// newsId, the first row found is the one updated.
				temp = dbUtils.findFirst(Selector.from(GroupChatMessage.class).where(
						WhereBuilder.b("newsId", "=", bean.newsId)));
			}
			if (temp != null) {
				bean.id = temp.id;
				// Only already_seen is written, so the bean's other fields do not overwrite the
				// stored row.
				dbUtils.update(bean, "already_seen");
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Reached when neither lookup finds a row or when a DbException is thrown.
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
