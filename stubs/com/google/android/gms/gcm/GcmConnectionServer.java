// Stands in for Google's GCM connection server (the service that delivers pushes; not a class of the
// client library). send delivers a downstream message to the app that registered the id, as the
// broadcast a GCM receiver gets on a device: action com.google.android.c2dm.intent.RECEIVE, the app's
// package as package and category, the message data as String extras and the sender id as "from".
// The app reads title, alert, action and notificationId from pushes it shows.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class GcmConnectionServer {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static final Map<String, String> senders = new HashMap<>();
    private static final Map<String, Context> devices = new HashMap<>();

    private GcmConnectionServer() {
    }

    static synchronized void registered(String registrationId, String senderId, Context context) {
        senders.put(registrationId, senderId);
        devices.put(registrationId, context);
    }

    /**
     * Returns false, like GCM's NotRegistered answer, for an id no app on this device registered.
     * The broadcast is sent on the app's main thread, so it arrives when the main looper runs.
     */
    public static boolean send(String registrationId, Bundle data) {
        final Context context;
        final Intent intent = new Intent(ACTION_RECEIVE);
        synchronized (GcmConnectionServer.class) {
            context = devices.get(registrationId);
            if (context == null) {
                return false;
            }
            intent.putExtras(data);
            intent.putExtra("from", senders.get(registrationId));
        }
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
        return true;
    }
}
