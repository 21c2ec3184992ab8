package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.listener.OnDaoListener;

/**
 * Writes only the send_state column of a stored message, found by newsId among the messages sent
 * from myImid.
 */
final class UpdateSendStateTask extends AsyncTask<Void, Void, Boolean> {

    final PersonalChatMessage chat;
    final String myImid;

    final OnDaoListener listener;

    UpdateSendStateTask(PersonalChatMessage chat, String myImid, OnDaoListener listener) {
        this.chat = chat;
        this.myImid = myImid;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean flag = false;
        try {
            Selector localselector = Selector.from(PersonalChatMessage.class);
            localselector.where(WhereBuilder.b("newsId", "=", chat.newsId).and("_from", "=", myImid));
            DbUtils dbUtils = DaoHelper.getDbUtils();
            PersonalChatMessage temp = dbUtils.findFirst(localselector);
            // When no row matches, the database is untouched and the result is false.
            if (temp != null) {
                // Copies the stored id into the caller's object so that update targets that row.
                // The caller sees chat.id change.
                chat.id = temp.id;
                dbUtils.update(chat, "send_state");
                flag = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (null != listener) {
            listener.onCallback(aBoolean);
        }
    }
}
