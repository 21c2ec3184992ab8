package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.listener.OnDaoReturnIntListener;

/**
 * Counts all messages where chatImId is the sender or the recipient.
 */
final class GetMsgCountTask extends AsyncTask<Void, Void, Integer> {

    final String chatImId;
    final OnDaoReturnIntListener listener;

    GetMsgCountTask(String chatImId, OnDaoReturnIntListener listener) {
        this.chatImId = chatImId;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        long count = 0;
        try {
            Selector localselector = Selector.from(PersonalChatMessage.class);
            localselector.where(WhereBuilder.b("_to", "=", chatImId).or("_from", "=", chatImId));
            count = DaoHelper.getDbUtils().count(localselector);
        } catch (DbException e) {
            // A failed count reports 0, the same as an empty chat.
            e.printStackTrace();
        }
        // Narrows the long count to int.
        return (int) count;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (null != listener) {
            listener.onCallback(integer);
        }
    }
}
