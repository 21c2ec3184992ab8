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
 * Returns one page of a chat's messages by row offset, ascending by id.
 */
final class GetPageMsgListTask extends AsyncTask<Void, Void, List<PersonalChatMessage>> {

    final String chatImId;
    final int offset;
    final int limit;
    final OnDaoFindListener listener;

    GetPageMsgListTask(String chatImId, int offset, int limit, OnDaoFindListener listener) {
        this.chatImId = chatImId;
        this.offset = offset;
        this.limit = limit;
        this.listener = listener;
    }

    @Override
    protected List<PersonalChatMessage> doInBackground(Void... voids) {
        List list = null;
        try {
            Selector localselector = Selector.from(PersonalChatMessage.class);
            localselector.where(WhereBuilder.b("_to", "=", chatImId).or("_from", "=", chatImId));
            // The one-argument orderBy sorts ascending. Example: offset 20 and limit 10 give the
            // 21st to 30th oldest messages of the chat.
            localselector.offset(offset).limit(limit).orderBy("id");
            list = DaoHelper.getDbUtils().findAll(localselector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Past the last page the list is simply empty, and a DbException gives an empty list too.
        if (null == list) {
            list = new ArrayList<PersonalChatMessage>();
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<PersonalChatMessage> list) {
        super.onPostExecute(list);
        if (null != listener) {
            listener.onCallback(list);
        }
    }
}
