package com.weldavel.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.weldavel.ApiConfig;
import com.weldavel.network.WeldavelClient;

import util.log.Logger;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets a GCM registration id for this device and reports it to the backend along with the Android
 * id.
 */
public class PushRegistration {
    Activity activity;

    GoogleCloudMessaging gcm;

    public PushRegistration(Activity activity) {
        this.activity = activity;
    }

    /**
     * Register if needed or fetch from local store
     */
    public void register() {
        if (checkPlayServices()) {
            // A stored id is sent again on every call, so the backend keeps hearing from devices
            // that are already registered.
            if (isRegistered()) {
                // Skipping registration.
                String registrationId = preferences().getString("registrationId", "");
                sendRegistrationId(registrationId);
            } else {
                gcm = GoogleCloudMessaging.getInstance(activity);
                new RegistrationTask(this).execute();
            }
        } else {
            Logger.error(getClass().getName() + " %s", "No valid Google Play Services APK found.");
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

                Logger.error(getClass().getName() + "GooglePlayServicesUtil isUserRecoverableError: %s", String.valueOf(resultCode));

                // 9000 is the request code returned with the result of the error dialog.
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        9000).show();
            } else {
                Logger.error(getClass().getName() + " %s", "This device is not supported.");
                // Finishes the activity, because push cannot work on a device that is not
                // supported.
                activity.finish();
            }

            return false;
        }

        return true;
    }

    /**
     * Reads the stored RegistrationId
     *
     * @return whether a non-empty registrationId is stored
     */
    private boolean isRegistered() {
        String registrationId = preferences().getString("registrationId", "");
        return (registrationId != null && !registrationId.isEmpty());
    }

    /**
     * Stores the id in the private "gcm" preferences of this app.
     */
    final SharedPreferences preferences() {
        return activity.getSharedPreferences("gcm", Context.MODE_PRIVATE);
    }

    /**
     * Sends the registrationId to backend for later to device specific push notificaton.
     *
     * @param registrationId The registrationId to send to backend.
     */
    final void sendRegistrationId(String registrationId) {
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        JSONObject params = new JSONObject();
        try {

            params.put("gcmSenderId", ApiConfig.getGcmSenderId());
            params.put("deviceId", deviceId);
            params.put("deviceToken", registrationId);

            // Written as UTF-8; the encoding exception below is required by the constructor's
            // signature.
            StringEntity stringEntity = new StringEntity(params.toString(), "UTF-8");

            // The response is ignored either way; a failed send is not retried until register runs
            // again.
            WeldavelClient.postJson(activity, "push-notifications", stringEntity, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } catch (UnsupportedEncodingException uee) {
            Logger.error(uee, "sendRegistrationIdToBackend UnsupportedEncodingException Exception");
        } catch (JSONException je) {
            Logger.error(je, "sendRegistrationIdToBackend JSONException Exception");
        }
    }
}
