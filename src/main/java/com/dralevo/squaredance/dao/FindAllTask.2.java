package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.listener.OnDaoFindListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads every stored group message across all chats, in ascending id order.
 */
final class FindAllTask extends AsyncTask<Void, Void, List<GroupChatMessage>> {

	FindAllTask(OnDaoFindListener listener) {
		super();
		this.listener = listener;
	}

	private final OnDaoFindListener listener;

	@Override
	protected List<GroupChatMessage> doInBackground(Void... params) {
		List<GroupChatMessage> msgs = null;
		try {
			msgs = DaoHelper.getDbUtils().findAll(Selector.from(GroupChatMessage.class).orderBy("id", false));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Failure yields an empty list, never null.
		if (msgs == null) {
			msgs = new ArrayList<GroupChatMessage>();
		}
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
