/*
 * Posts a simple notification with a title, text and ticker. One overload builds its own content
 * intent; the other takes one from the caller.
 */
package com.dralevo.squaredance.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dralevo.squaredance.R;

public class NotificationUtil {

    /**
     * Both overloads post under this one id, so each call replaces the notification left by the
     * previous one instead of adding another.
     */
    private static final int NOTIFICATION_FLAG = 333;
    public static void notification(Context context, String ticker, String title, String content) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent notificationIntent = new Intent("");
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
                notificationIntent, 0);
        //设置Notification的ContentIntent
        builder.setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setDefaults(0)
                .setAutoCancel(true)
                .setOngoing(false)
                .setPriority(2)
                .setSmallIcon(R.drawable.ic_launcher);

        // The builder settings mean: defaults 0, so no default sound, vibration or lights;
        // auto-cancel, so a tap removes the notification; and priority 2, the value of
        // PRIORITY_MAX.
        manager.notify(NOTIFICATION_FLAG, builder.build());
    }

    /**
     * Uses the same builder settings as the other overload, with the caller's contentIntent run
     * when the notification is tapped.
     */
    public static void notification(Context context, String ticker, String title, String content,PendingIntent contentIntent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        //设置Notification的ContentIntent
        builder.setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setDefaults(0)
                .setAutoCancel(true)
                .setOngoing(false)
                .setPriority(2)
                .setSmallIcon(R.drawable.ic_launcher);

        manager.notify(NOTIFICATION_FLAG, builder.build());
    }
}
