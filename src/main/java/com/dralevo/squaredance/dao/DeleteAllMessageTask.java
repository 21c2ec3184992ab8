/*
 * Removes every stored message exchanged with one contact in a background task, and reports a
 * success flag to an optional listener on the main thread.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.listener.OnDaoListener;
import com.dralevo.squaredance.util.Logger;

final class DeleteAllMessageTask extends AsyncTask<Void, Void, Boolean> {

    final String chatImId;
    final OnDaoListener listener;

    DeleteAllMessageTask(String chatImId, OnDaoListener listener) {
        this.chatImId = chatImId;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean flag = false;
        try {
            // Matches rows where the contact is either the recipient or the sender. The flag
            // becomes true whenever this call returns without throwing, even if no row matched.
            DaoHelper.getDbUtils().delete(PersonalChatMessage.class, WhereBuilder.b("_to", "=", chatImId).or("_from", "=", chatImId));
            flag = true;
        } catch (DbException e) {
            Logger.d(e.toString());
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
