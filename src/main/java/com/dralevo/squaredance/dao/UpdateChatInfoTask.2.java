package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.listener.OnDaoListener;

/**
 * Writes the named columns of the stored message that has the same sender and newsId as chat.
 */
final class UpdateChatInfoTask extends AsyncTask<Void, Void, Boolean> {

    final PersonalChatMessage chat;
    final String[] updateColumnNames;
    final OnDaoListener listener;

    UpdateChatInfoTask(PersonalChatMessage chat, String[] updateColumnNames, OnDaoListener listener) {
        this.chat = chat;
        this.updateColumnNames = updateColumnNames;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean flag = false;
        try {
            Selector localselector = Selector.from(PersonalChatMessage.class);
            localselector.where(WhereBuilder.b("_from", "=", chat._from).and("newsId", "=", chat.newsId));
            DbUtils dbUtils = DaoHelper.getDbUtils();
            PersonalChatMessage temp = dbUtils.findFirst(localselector);
            // False when no row matches.
            if (temp != null) {
                // update keys on id, so the stored row's id is copied in first. As a side effect,
                // the caller's chat.id changes.
                chat.id = temp.id;
                dbUtils.update(chat, updateColumnNames);
                flag = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    protected void onPostExecute(Boolean o) {
        super.onPostExecute(o);
        if (null != listener) {
            listener.onCallback(o);
        }
    }
}
