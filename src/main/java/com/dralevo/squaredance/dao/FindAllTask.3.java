package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.listener.OnDaoFindListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads every message of every chat in one list, with no chat filter and no limit.
 */
final class FindAllTask extends AsyncTask<Void, Void, List<PersonalChatMessage>> {

    final OnDaoFindListener listener;

    FindAllTask(OnDaoFindListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<PersonalChatMessage> doInBackground(Void... voids) {
        List<PersonalChatMessage> personalChatMessages = null;
        try {
            Selector localselector = Selector.from(PersonalChatMessage.class);
            // A second argument of false means ascending, so the oldest id comes first.
            localselector.orderBy("id", false);
            personalChatMessages = DaoHelper.getDbUtils().findAll(localselector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A DbException yields an empty list, so the listener never sees null.
        if (null == personalChatMessages) {
            personalChatMessages = new ArrayList<PersonalChatMessage>();
        }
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
