/*
 * Checks push messaging under Robolectric: logging in stores this device's id and token on the
 * ShopServer user, logging out removes them, and a message sent through GcmConnectionServer to
 * that token reaches the app. Before each test the secure ANDROID_ID is set to DEVICE, and TOKEN
 * is built from the sender id and that same id, so the token the app registers and the one the
 * tests send to agree. While the main screen is open a push shows an alert dialog; with it paused
 * and stopped, the push posts a notification whose tap intent opens the splash screen with the
 * push's action and id.
 */
package com.weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.gcm.GcmConnectionServer;
import com.weldavel.controller.MainActivity;
import com.weldavel.controller.other.SplashActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import shop.ShopServer;

/**
 * Push registration (J2) through the GCM stand-in, and pushes delivered to the app's receiver.
 */
public class PushTest extends AppTestCase {
    private static final String DEVICE = "9774d56d682e549c";
    /**
     * The token is the 'gcm-' prefix, the sender id and the device id joined by dashes; the login
     * test expects the server to have stored exactly this value.
     */
    private static final String TOKEN = "gcm-" + ApiConfig.getGcmSenderId() + "-" + DEVICE;

    /**
     * Runs before each test, so the device id the app reads is the same in every test.
     */
    @Before
    public void giveTheDeviceAnId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE);
    }

    @Test
    public void loginRegistersTheDeviceTokenAndLogoutUnregistersIt() throws Exception {
        MainActivity main = startApp();
        logIn(main);

        JSONArray devices = ShopServer.userState(DEMO_EMAIL).getJSONArray("devices");
        assertEquals(1, devices.length());
        assertEquals(DEVICE, devices.getJSONObject(0).getString("deviceId"));
        assertEquals(TOKEN, devices.getJSONObject(0).getString("deviceToken"));

        main.findViewById(R.id.menu_left_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the device to be unregistered",
                () -> ShopServer.userState(DEMO_EMAIL).optJSONArray("devices").length() == 0);
    }

    /**
     * With the main screen open, a PURCHASE_DELIVERY push must show a dialog with the push's title
     * and alert and a 'Siparişe Git' button.
     */
    @Test
    public void aPushWhileTheShopIsOpenShowsADialogThatLeadsToTheOrder() {
        startApp();
        Bundle push = new Bundle();
        push.putString("title", "Siparişiniz yolda");
        push.putString("alert", "Kuryemiz 10 dakika içinde kapınızda.");
        push.putString("action", "PURCHASE_DELIVERY");
        assertTrue(GcmConnectionServer.send(TOKEN, push));
        settle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Siparişiniz yolda", shadowOf(dialog).getTitle().toString());
        assertEquals("Kuryemiz 10 dakika içinde kapınızda.", shadowOf(dialog).getMessage().toString());
        assertEquals("Siparişe Git", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    /**
     * The splash hands over to MainActivity, which is paused and stopped so the app is in the
     * background; the push must then post one notification, and tapping it must open
     * SplashActivity with the action and notificationId extras unchanged.
     */
    @Test
    public void aPushWhileTheAppIsAwayIsANotificationThatOpensTheSplashWithItsAction() {
        SplashActivity splash = launch();
        idleUntil("the shop to open", () -> shadowOf(splash).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        settle();
        main.pause().stop();

        Bundle push = new Bundle();
        push.putString("title", "Duyuru");
        push.putString("alert", "Yeni kampanyalar sizi bekliyor.");
        push.putString("action", "ANNOUNCEMENT");
        push.putString("notificationId", "7");
        assertTrue(GcmConnectionServer.send(TOKEN, push));
        settle();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Duyuru", shadowOf(notification).getContentTitle().toString());
        // getSavedIntent reads back the intent Robolectric recorded inside the PendingIntent, so
        // its target and extras can be checked without sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("ANNOUNCEMENT", tap.getStringExtra("action"));
        assertEquals("7", tap.getStringExtra("notificationId"));
    }
}
