/*
 * Deletes the first stored message in a chat that carries a given newsId, running the lookup and
 * the delete off the main thread and reporting a Boolean to the listener afterwards.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.listener.OnDaoListener;

final class DeleteMsgByNewIdTask extends AsyncTask<Void, Void, Boolean> {

	DeleteMsgByNewIdTask(String newsId, String chatId, OnDaoListener listener) {
		super();
		this.newsId = newsId;
		this.chatId = chatId;
		this.listener = listener;
	}

	private final String newsId;
	private final OnDaoListener listener;
	private final String chatId;

	@Override
	protected Boolean doInBackground(Void... params) {

		try {
			// Both conditions must hold, so a row with this newsId under another chat's _to is
			// left alone. If several rows match, findFirst returns one and only that row is
			// deleted.
			Selector selector = Selector.from(GroupChatMessage.class).where("newsId", "=", newsId).and("_to", "=",
					chatId);
			DbUtils dbUtils = DaoHelper.getDbUtils();
			GroupChatMessage temp = dbUtils.findFirst(selector);
			if (temp != null) {
				dbUtils.delete(temp);
			}
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
		// Also reached when no row matched, so the listener gets true whenever no DbException
		// occurred.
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
