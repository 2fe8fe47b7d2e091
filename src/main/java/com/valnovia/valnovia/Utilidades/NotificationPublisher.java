/*
 * Receives a broadcast carrying a ready Notification and its id, makes sure the app's
 * high-importance channel exists, and posts the notification under that id.
 */
package com.valnovia.valnovia.Utilidades;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.papax.papax.R;

/** Posts the reminder notification that AppUtils.scheduleNotification hands to the alarm. */
public class NotificationPublisher extends BroadcastReceiver {
    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = context.getString(R.string.default_notification_channel_id);
        // Creating a channel whose id already exists does not add a second one, so this runs on
        // every broadcast without piling up channels.
        manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // A missing id posts as 0, and a later notification with the same id replaces the one
        // shown.
        manager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), notification);
    }
}
