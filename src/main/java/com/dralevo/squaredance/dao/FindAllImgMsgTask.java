/*
 * Loads every message of one chat whose newstype is "image", ordered from oldest to newest id, in
 * a background task and hands the list to the listener on the main thread.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.listener.OnDaoFindListener;

import java.util.ArrayList;
import java.util.List;

final class FindAllImgMsgTask extends AsyncTask<Void, Void, List<GroupChatMessage>> {

	FindAllImgMsgTask(String chatId, OnDaoFindListener listener) {
		super();
		this.chatId = chatId;
		this.listener = listener;
	}

	private final String chatId;
	private final OnDaoFindListener listener;

	@Override
	protected List<GroupChatMessage> doInBackground(Void... params) {
		List<GroupChatMessage> msgs = null;
		try {
			Selector selector = Selector.from(GroupChatMessage.class).where(
					WhereBuilder.b("_to", "=", chatId).and("newstype", "=", "image"));
			// The false flag means not descending, so ids come back ascending, e.g. 4, 7, 12.
			selector.orderBy("id", false);
			msgs = DaoHelper.getDbUtils().findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A failed query or a null findAll result becomes an empty list, so the listener never
		// receives null from this task.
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
