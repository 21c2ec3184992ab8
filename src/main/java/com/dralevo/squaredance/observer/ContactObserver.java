package com.dralevo.squaredance.observer;

import android.database.ContentObserver;
import android.os.Handler;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.utils.ContactUtil;
import com.dralevo.squaredance.util.Logger;

/**
 * Description : 联系人数据监听器
 */
public class ContactObserver extends ContentObserver {

    private static final Object QUERY_LOCK = new Object();

    public ContactObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Logger.d("ContactContentObserver onChange:" + selfChange);
        // onChange runs on the handler's thread, so the contact query runs on a new thread. Each
        // change starts its own thread; the queries run one at a time, so the last reads the newest contacts.
        new Thread() {
            @Override
            public void run() {
                synchronized (QUERY_LOCK) {
                    MyApplication.getInstance().phoneContacts = ContactUtil.getPhoneContacts();
                }
            }
        }.start();
    }
}
