package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.listener.OnDaoListener;

final class UpdateWatchStateTask extends AsyncTask<Void, Void, Boolean> {

    final PersonalChatMessage chat;
    final OnDaoListener listener;

    UpdateWatchStateTask(PersonalChatMessage chat, OnDaoListener listener) {
        this.chat = chat;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean flag = false;
        try {
            Selector localselector = Selector.from(PersonalChatMessage.class);
            // Matches either the same id or the same newsId. When several rows match, only the
            // first one returned is updated.
            localselector.where(WhereBuilder.b("id", "=", chat.id).or("newsId", "=", chat.newsId));
            DbUtils dbUtils = DaoHelper.getDbUtils();
            PersonalChatMessage temp = dbUtils.findFirst(localselector);
            if (null != temp) {
                // update keys on id, so this also rewrites the caller's chat.id.
                chat.id = temp.id;
                // Only already_seen is written; all other fields of chat are ignored.
                dbUtils.update(chat, "already_seen");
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
