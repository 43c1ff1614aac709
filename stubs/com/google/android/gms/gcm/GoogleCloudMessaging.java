// Stands in for Google Cloud Messaging's client (play-services-gcm), an outside service: register
// answers with a registration id made from the sender id and the device's ANDROID_ID, and tells the
// GcmConnectionServer stand-in where that id lives so pushes to it reach this app.
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * The same sender and device always get the same id, e.g. "gcm-123456-9774d56d682e549c".
     */
    public String register(String... senderIds) throws IOException {
        String senderId = String.join(",", senderIds);
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String registrationId = "gcm-" + senderId + "-" + deviceId;
        GcmConnectionServer.registered(registrationId, senderId, context);
        return registrationId;
    }
}
