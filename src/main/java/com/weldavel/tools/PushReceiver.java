package com.weldavel.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.weldavel.controller.other.SplashActivity;

/**
 * Receives GCM pushes (extras title, alert, action, notificationId). While MainActivity is in the
 * foreground its "NotificationReceiver" shows the push as a dialog; otherwise the push becomes a
 * notification whose tap opens SplashActivity with the action and notificationId.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action name must match the filter MainActivity registers with.
        Intent local = new Intent("NotificationReceiver");
        // All push extras are copied, so the dialog reads the same keys as the notification.
        local.putExtras(intent);
        // MainActivity registers its receiver only between onResume and onPause.
        if (LocalBroadcastManager.getInstance(context).sendBroadcast(local))
            return;

        // Reached only when sendBroadcast found no matching receiver.
        String title = intent.getStringExtra("title");
        String action = intent.getStringExtra("action");
        String notificationId = intent.getStringExtra("notificationId");

        Intent open = new Intent(context, SplashActivity.class);
        open.putExtra("action", action);
        open.putExtra("notificationId", notificationId);
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP reuses a
        // SplashActivity already in the task.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // One notification at a time: a newer push replaces the older one and its extras.
        PendingIntent tap = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title == null ? "Weldavel" : title)
                .setContentText(intent.getStringExtra("alert"))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id, so the new notification takes the place of the one already shown.
        manager.notify(0, notification);
    }
}
