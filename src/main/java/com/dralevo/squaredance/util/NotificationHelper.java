/*
 * Builds and posts one auto-cancelling, high-priority notification whose tap fires the
 * PendingIntent passed in.
 */
package com.dralevo.squaredance.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.dralevo.squaredance.R;

/**
 * 通知辅助类
 */
public class NotificationHelper {

    public static void showNotification(Context context, String ticket, String title, String content, PendingIntent intent) {
        NotificationManager manger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);
        // setDefaults(0) turns off the default sound, vibration and lights. Priority 2 is
        // NotificationCompat's maximum priority. The timestamp is the moment of the call.
        builder.setContentTitle(title).setContentText(content).setContentIntent(intent).setTicker(ticket).setWhen(System.currentTimeMillis()).setDefaults(0).setAutoCancel(true).setOngoing(false).setPriority(2).setSmallIcon(R.mipmap.ic_launcher);
        // Every call uses id 333, so a new notification replaces one that is still shown instead
        // of stacking beside it.
        manger.notify(333, builder.build());
    }
}
