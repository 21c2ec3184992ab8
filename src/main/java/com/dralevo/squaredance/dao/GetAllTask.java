/*
 * Loads every stored chat message, from all contacts, in a background task and hands the list to
 * an optional listener on the main thread. The listener always receives a non-null list, which is
 * empty when the query throws or finds nothing.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.listener.OnDaoFindListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class GetAllTask extends AsyncTask<Void, Void, List<PersonalChatMessage>> {

    final OnDaoFindListener listener;

    GetAllTask(OnDaoFindListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<PersonalChatMessage> doInBackground(Void... voids) {
        List<PersonalChatMessage> personalChatMessages = null;
        try {
            Selector selector = Selector.from(PersonalChatMessage.class);
            // The query sorts by id descending; the reverse below turns the list back into
            // ascending id order before it is returned.
            selector.orderBy("id", true);
            personalChatMessages = DaoHelper.getDbUtils().findAll(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Replaces a missing result with an empty list so the reverse call and the listener never
        // see null.
        if (null == personalChatMessages) {
            personalChatMessages = new ArrayList<PersonalChatMessage>();
        }
        Collections.reverse(personalChatMessages);
        return personalChatMessages;
    }

    @Override
    protected void onPostExecute(List<PersonalChatMessage> personalChatMessages) {
        super.onPostExecute(personalChatMessages);
        if (null != listener) {
            listener.onCallback(personalChatMessages);
        }
    }
}
