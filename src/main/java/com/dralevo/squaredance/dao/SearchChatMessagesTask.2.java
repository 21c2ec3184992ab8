package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.listener.OnDaoFindListener;
import com.dralevo.squaredance.utils.L;

import java.util.List;

/**
 * Finds messages of one chat whose body or nick contains keyword, in either direction.
 */
final class SearchChatMessagesTask extends AsyncTask<Void, Void, List<PersonalChatMessage>> {

    final String keyword;
    final String chatId;
    final OnDaoFindListener listener;

    SearchChatMessagesTask(String keyword, String chatId, OnDaoFindListener listener) {
        this.keyword = keyword;
        this.chatId = chatId;
        this.listener = listener;
    }

    @Override
    protected List<PersonalChatMessage> doInBackground(Void... voids) {
        List<PersonalChatMessage> chat_messages = null;
        try {
            Selector localselector = Selector.from(PersonalChatMessage.class);
            // keyword goes into the LIKE patterns as is, so any % or _ inside it acts as a
            // wildcard, and a null keyword becomes the text "null". Each AND pair binds before the
            // ORs, so every branch is limited to chatId.
            localselector.where(WhereBuilder.b("body", "LIKE", "%" + keyword + "%").and("_to", "=", chatId)
                    .or("nick", "LIKE", "%" + keyword + "%").and("_to", "=", chatId)
                    .or("body", "LIKE", "%" + keyword + "%").and("_from", "=", chatId)
                    .or("nick", "LIKE", "%" + keyword + "%").and("_from", "=", chatId));
            // There is no orderBy, so the result order is whatever the database returns.
            chat_messages = DaoHelper.getDbUtils().findAll(localselector);
        } catch (Exception e) {
            // Any exception is logged, and the listener then receives null rather than an empty
            // list.
            L.d("searchChatMessages:" + e);
        }
        return chat_messages;
    }

    @Override
    protected void onPostExecute(List<PersonalChatMessage> personalChatMessages) {
        super.onPostExecute(personalChatMessages);
        if (null != listener) {
            listener.onCallback(personalChatMessages);
        }
    }
}
