/*
 * Inserts a group chat message on a background thread only when no stored row already has the same
 * id, then hands the Boolean outcome to the listener on the main thread. doInBackground does the
 * lookup and the save, and onPostExecute delivers the result.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.listener.OnDaoListener;

final class AddMessageTask extends AsyncTask<Void, Void, Boolean> {

	AddMessageTask(GroupChatMessage bean, OnDaoListener listener) {
		super();
		this.bean = bean;
		this.listener = listener;
	}

	private final GroupChatMessage bean;
	private final OnDaoListener listener;

	@Override
	protected Boolean doInBackground(Void... params) {

		try {
			Selector selector = Selector.from(GroupChatMessage.class).where(WhereBuilder.b("id", "=", bean.id));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			GroupChatMessage temp = dbUtils.findFirst(selector);
			// A row with this id already exists, so nothing is saved and the result falls through
			// to false. A DbException also ends in false, so true means a new row was written.
			if (temp == null) {
				dbUtils.save(bean);
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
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
