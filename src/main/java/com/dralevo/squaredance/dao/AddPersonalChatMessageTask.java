/*
 * Inserts one chat message off the main thread, but only when no stored row has the same id.
 * doInBackground looks the id up and saves the message only on a miss, so the flag is true just
 * for a real insert. onPostExecute then passes that flag to the optional listener on the main
 * thread.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.listener.OnDaoListener;

final class AddPersonalChatMessageTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * The message's id field is the duplicate key; its other fields play no part in the check.
     */
    final PersonalChatMessage personalChatMessage;
    final OnDaoListener listener;

    AddPersonalChatMessageTask(PersonalChatMessage personalChatMessage, OnDaoListener listener) {
        this.personalChatMessage = personalChatMessage;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean flag = false;
        try {
            Selector selector = Selector.from(PersonalChatMessage.class);
            // A hit here means nothing is written and the result stays false, the same value a
            // DbException produces.
            selector.where(WhereBuilder.b("id", "=", personalChatMessage.id));
            DbUtils dbUtils = DaoHelper.getDbUtils();
            PersonalChatMessage chatTemp = dbUtils.findFirst(selector);
            if (chatTemp == null) {
                dbUtils.save(personalChatMessage);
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
