package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.listener.OnDaoFindListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads every image message of one chat, in either direction, oldest first.
 */
final class FindAllImgMsgTask extends AsyncTask<Void, Void, List<PersonalChatMessage>> {

    final String chatImId;
    final OnDaoFindListener listener;

    FindAllImgMsgTask(String chatImId, OnDaoFindListener listener) {
        this.chatImId = chatImId;
        this.listener = listener;
    }

    @Override
    protected List<PersonalChatMessage> doInBackground(Void... voids) {
        List<PersonalChatMessage> chat_messages = null;
        try {
            Selector localselector = Selector.from(PersonalChatMessage.class);
            // newstype must equal "image" exactly. AND binds before OR, so both branches keep the
            // type test and the chat filter.
            localselector.where(WhereBuilder.b("newstype", "=", "image").and("_to", "=", chatImId).or("newstype", "=", "image").and("_from", "=", chatImId));
            // false means ascending order by id.
            localselector.orderBy("id", false);
            chat_messages = DaoHelper.getDbUtils().findAll(localselector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A DbException yields an empty list, so the listener never sees null.
        if (null == chat_messages) {
            chat_messages = new ArrayList<PersonalChatMessage>();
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
