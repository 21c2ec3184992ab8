package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.listener.OnDaoReturnIntListener;

final class GetPositionTask extends AsyncTask<Void, Void, Integer> {

    final String chatImId;
    final int id;
    final OnDaoReturnIntListener listener;

    GetPositionTask(String chatImId, int id, OnDaoReturnIntListener listener) {
        this.chatImId = chatImId;
        this.id = id;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        long chat_id_position = 0;
        try {
            Selector selector = Selector.from(PersonalChatMessage.class);
            // AND binds tighter than OR in SQL, so this reads as (to chatImId AND earlier) OR
            // (from chatImId AND earlier).
            selector.where(WhereBuilder.b("_to", "=", chatImId).and("id", "<", id).or("_from", "=", chatImId).and("id", "<", id));
            chat_id_position = DaoHelper.getDbUtils().count(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Adding one to the earlier rows gives a 1-based position: three earlier messages give 4.
        // A failed count also yields 1.
        return (int) (chat_id_position + 1);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (null != listener) {
            listener.onCallback(integer);
        }
    }
}
