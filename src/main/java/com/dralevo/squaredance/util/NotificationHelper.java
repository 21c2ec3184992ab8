package com.dralevo.squaredance.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.dralevo.squaredance.R;

/**
 * 通知辅助类
 */
public class NotificationHelper {

    /**
     * Posts under the fixed id 333, so each call replaces the notification left by the previous
     * one.
     */
    public static void showNotification(Context context, String ticket, String title, String content, PendingIntent intent) {
        NotificationManager manger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.support.v7.a.b_2.a_2 builder = new android.support.v7.a.b_2.a_2(context);
        builder.a(title).b(content).a(intent).d(ticket).a(System.currentTimeMillis()).c(0).b(true).a(false).b(2).a(R.mipmap.ic_launcher);
        manger.notify(333, builder.a());
    }
}
