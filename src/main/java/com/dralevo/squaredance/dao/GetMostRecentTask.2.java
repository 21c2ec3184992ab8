package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.listener.OnDaoFindListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the newest size messages of one chat and hands them back oldest first.
 */
final class GetMostRecentTask extends AsyncTask<Void, Void, List<PersonalChatMessage>> {
    final String chatId;
    final int size;
    final OnDaoFindListener listener;

    GetMostRecentTask(String chatId, int size, OnDaoFindListener listener) {
        this.chatId = chatId;
        this.size = size;
        this.listener = listener;
    }

    @Override
    protected List<PersonalChatMessage> doInBackground(Void... voids) {
        List<PersonalChatMessage> cMessages = null;
        try {
            Selector localselector = Selector.from(PersonalChatMessage.class);
            localselector.where(WhereBuilder.b("_to", "=", chatId).or("_from", "=", chatId));
            // Sorted newest first so the limit keeps the latest rows.
            localselector.orderBy("id", true);
            localselector.limit(size);
            cMessages = DaoHelper.getDbUtils().findAll(localselector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A DbException yields an empty list, never null.
        if (null == cMessages) {
            cMessages = new ArrayList<PersonalChatMessage>();
        }
        // Flips the list to ascending order. Example: with ids 1 to 5 and size 3, the query gives
        // 5, 4, 3 and the listener gets 3, 4, 5.
        Collections.reverse(cMessages);
        return cMessages;
    }

    @Override
    protected void onPostExecute(List<PersonalChatMessage> personalChatMessages) {
        super.onPostExecute(personalChatMessages);
        if (null != listener) {
            listener.onCallback(personalChatMessages);
        }
    }
}
