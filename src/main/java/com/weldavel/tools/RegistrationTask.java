package com.weldavel.tools;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.weldavel.ApiConfig;

import java.io.IOException;

/**
 * Runs the blocking GCM register call off the main thread, then sends and saves the id on the main
 * thread.
 */
class RegistrationTask extends AsyncTask<Void, Void, String> {
    final PushRegistration registration;

    RegistrationTask(PushRegistration registration) {
        this.registration = registration;
    }

    @Override
    protected String doInBackground(Void... params) {
        return registerWithGcm(params);
    }

    @Override
    protected void onPostExecute(String result) {
        storeRegistrationId(result);
    }

    /**
     * Registers the application with GCM and returns the retrieved registrationId.
     *
     * @param params unused
     * @return The new registrationId, or null if registration failed
     */
    protected String registerWithGcm(Void... params) {
        String registrationId = null;
        try {
            if (registration.gcm == null) {
                registration.gcm = GoogleCloudMessaging.getInstance(registration.activity);
            }
            // Blocking network call; an IOException leaves the result null, so nothing is saved
            // and the next register call tries again.
            registrationId = registration.gcm.register(ApiConfig.getGcmSenderId());

        } catch (IOException e) {
            e.printStackTrace();
        }

        return registrationId;
    }

    /**
     * Sends the registrationId to the backend and stores it
     *
     * @param registrationId The registrationId to store
     */
    protected void storeRegistrationId(String registrationId) {
        if (registrationId != null) {
            registration.sendRegistrationId(registrationId);
            // The id is saved before the POST outcome is known, so a failed send is not treated as
            // unregistered later.
            registration.preferences().edit().putString("registrationId", registrationId).commit();
        }
    }
}
