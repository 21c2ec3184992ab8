/*
 * Updates selected columns of the stored copy of a chat message, matched by chat (_to) and newsId,
 * from a background task and reports whether a row was found.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.listener.OnDaoListener;

final class UpdateChatInfoTask extends AsyncTask<Void, Void, Boolean> {

	UpdateChatInfoTask(GroupChatMessage bean, String[] updateColumnNames, OnDaoListener listener) {
		super();
		this.bean = bean;
		this.updateColumnNames = updateColumnNames;
		this.listener = listener;
	}

	private final GroupChatMessage bean;
	private final OnDaoListener listener;
	private final String[] updateColumnNames;

	@Override
	protected Boolean doInBackground(Void... params) {

		try {
			Selector selector = Selector.from(GroupChatMessage.class).where(
					WhereBuilder.b("_to", "=", bean._to).and("newsId", "=", bean.newsId));
			DbUtils dbUtils = DaoHelper.getDbUtils();
			// If several rows share this pair, findFirst returns one of them and only that one is
			// updated.
			GroupChatMessage temp = dbUtils.findFirst(selector);
			if (temp != null) {
				// Copying the stored id into the bean makes the update address the existing row
				// rather than whatever id the bean carried.
				bean.id = temp.id;
				dbUtils.update(bean, updateColumnNames);
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// False covers both the case with no matching row and a DbException.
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
