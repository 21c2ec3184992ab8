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
 * 获取消息
 * 
 */

final class GetBeforeOrAfterTask extends AsyncTask<Void, Void, List<PersonalChatMessage>> {

    final String mode;
    final PersonalChatMessage chat;
    final String chatId;
    final int size;
    final OnDaoFindListener listener;

    GetBeforeOrAfterTask(String mode, PersonalChatMessage chat, String chatId, int size, OnDaoFindListener listener) {
        this.mode = mode;
        this.chat = chat;
        this.chatId = chatId;
        this.size = size;
        this.listener = listener;
    }

    @Override
    protected List<PersonalChatMessage> doInBackground(Void... voids) {
        List<PersonalChatMessage> personalChatMessages = null;
        try {
            // "<" takes the size messages just before chat. They are sorted newest first so the
            // limit keeps the nearest ones.
            if (mode.equals("<")) {
                Selector localselector = Selector.from(PersonalChatMessage.class);
                localselector.where(WhereBuilder.b("id", "<", chat.id).and("_to", "=", chatId).or("id", "<", chat.id)
                        .and("_from", "=", chatId));
                localselector.orderBy("id", true);
                localselector.limit(size);
                personalChatMessages = DaoHelper.getDbUtils().findAll(localselector);
            }
            else if (mode.equals(">")) {
                Selector localselector = Selector.from(PersonalChatMessage.class);
                localselector.where(WhereBuilder.b("_to", "=", chatId).or("_from", "=", chatId))
                        .and(WhereBuilder.b("id", ">", chat.id));
                // Sorted ascending, so the limit keeps the lowest ids.
                localselector.orderBy("id", false);
                localselector.limit(size);
                personalChatMessages = DaoHelper.getDbUtils().findAll(localselector);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // An unknown mode or a DbException still hands the listener an empty list, never null.
        if (null == personalChatMessages) {
            personalChatMessages = new ArrayList<>();
        }
        if (mode.equals("<")) {
            // Restores ascending order for "<". Example: with chat.id 10, size 2 and earlier ids
            // 7, 8, 9, the query gives 9, 8 and the listener gets 8, 9.
            Collections.reverse(personalChatMessages);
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
