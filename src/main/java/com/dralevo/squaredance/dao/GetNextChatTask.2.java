package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.listener.OnDaoReturnObjListener;

/**
 * Finds the message right after currentChat in the same chat, or null.
 */
final class GetNextChatTask extends AsyncTask<Void, Void, Object> {

    final PersonalChatMessage currentChat;
    final String chatId;
    final OnDaoReturnObjListener listener;

    GetNextChatTask(PersonalChatMessage currentChat, String chatId, OnDaoReturnObjListener listener) {
        this.currentChat = currentChat;
        this.chatId = chatId;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        PersonalChatMessage nextChatMessage = null;
        try {
            Selector localselector = Selector.from(PersonalChatMessage.class);
            // AND binds tighter than OR, so both branches keep id > currentChat.id.
            localselector.where(WhereBuilder.b("id", ">", currentChat.id).and("_to", "=", chatId).or("id", ">", currentChat.id).and("_from", "=", chatId));
            // Ascending order makes findFirst return the smallest larger id. With ids 4, 7, 9 and
            // current 4, the result is 7.
            localselector.orderBy("id", false);
            nextChatMessage = DaoHelper.getDbUtils().findFirst(localselector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Null when there is no later message or the query failed. The listener receives an Object
        // and must cast it.
        return nextChatMessage;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (null != listener) {
            listener.onCallback(o);
        }
    }
}
