/*
 * Deletes one stored chat message, found by its numeric id, in a background task. A success flag
 * goes to an optional listener on the main thread.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.listener.OnDaoListener;

final class DeletePersonalChatMessageTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Compared against the id column of the message table, not any position in a list.
     */
    final int id;
    final OnDaoListener listener;

    DeletePersonalChatMessageTask(int id, OnDaoListener listener) {
        this.id = id;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean flag = false;
        try {
            Selector selector = Selector.from(PersonalChatMessage.class);
            selector.where("id", "=", id);
            DbUtils dbUtils = DaoHelper.getDbUtils();
            // The row is loaded first so that the delete is issued on the entity itself. A
            // DbException at either step leaves the flag false.
            PersonalChatMessage bean = dbUtils.findFirst(selector);
            dbUtils.delete(bean);
            flag = true;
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
