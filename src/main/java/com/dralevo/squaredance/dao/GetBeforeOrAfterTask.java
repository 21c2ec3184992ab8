/*
 * Pages through one chat's messages relative to an anchor message. With type "<" it returns up to
 * pageSize messages whose ids are lower than the anchor's, and with ">" up to pageSize messages
 * whose ids are higher. Both branches deliver the page in ascending id order to the listener on
 * the main thread.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.listener.OnDaoFindListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class GetBeforeOrAfterTask extends AsyncTask<Void, Void, List<GroupChatMessage>> {

	GetBeforeOrAfterTask(String type, String chatId, GroupChatMessage msg, int pageSize,
			OnDaoFindListener listener) {
		super();
		this.type = type;
		this.chatId = chatId;
		this.msg = msg;
		this.pageSize = pageSize;
		this.listener = listener;
	}

	private final String chatId;
	private final OnDaoFindListener listener;
	private final GroupChatMessage msg;
	private final String type;
	private final int pageSize;

	@Override
	protected List<GroupChatMessage> doInBackground(Void... params) {
		List<GroupChatMessage> msgs = null;
		try {

			// before
			if (type.equals("<")) {
				Selector selector = Selector.from(GroupChatMessage.class).where(
						WhereBuilder.b("_to", "=", chatId).and("id", "<", msg.id));
				// Sorting descending before the limit keeps the messages closest to the anchor.
				// For example, anchor 50, pageSize 3 and stored ids 10 to 49 give 49, 48, 47.
				selector.orderBy("id", true).limit(pageSize);
				msgs = DaoHelper.getDbUtils().findAll(selector);
			} else if (type.equals(">")) {
				Selector selector = Selector.from(GroupChatMessage.class).where(
						WhereBuilder.b("_to", "=", chatId).and("id", ">", msg.id));
				// Ascending order with the limit keeps the nearest newer ids, e.g. 51, 52, 53 for
				// anchor 50.
				selector.orderBy("id", false).limit(pageSize);
				msgs = DaoHelper.getDbUtils().findAll(selector);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Any type other than "<" or ">" leaves msgs null, so the listener then gets an empty
		// list, the same as after a DbException.
		if (msgs == null) {
			msgs = new ArrayList<GroupChatMessage>();
		}
		// Reversing turns 49, 48, 47 into 47, 48, 49, so both directions come back oldest first.
		if (type.equals("<")) {
			Collections.reverse(msgs);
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
