/*
 * Tests two drawer pages for a logged-in user: the invite page with its share channels and the
 * notification centre. openInvite opens the invite page, waits until the channel grid holds the
 * expected number of channels and opens the channel drawer, and tap clicks a grid cell by
 * position. The number of channels follows the installed apps: four with none of the messaging
 * apps, six once WhatsApp and Messenger are registered with the shadow package manager. The
 * notification test creates six notifications through orders, restarts the app, checks both unread
 * badges, then opens the centre and checks the list, the cleared badges and the read flags on the
 * server.
 */
package com.weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.weldavel.controller.MainActivity;
import com.weldavel.network.WeldavelClient;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

/**
 * J34 (invite friends through a share channel) and J35 (the notification centre), from the drawer of
 * a logged-in user.
 */
public class InviteAndNotificationsTest extends AppTestCase {

    /**
     * The invite link every channel is expected to carry.
     */
    private static final String LINK = "https://www.weldavel.com/davet/WD10001";

    /** Opens the invite page and its channel drawer; returns the channel grid once it is filled. */
    private static GridView openInvite(MainActivity main, int channels) {
        main.findViewById(R.id.main_menu).performClick();
        main.findViewById(R.id.menu_left_invite).performClick();
        settle();
        GridView grid = (GridView) main.findViewById(R.id.invite_grid);
        // The wait is for the exact count, so a grid that is still half filled doesn't end it.
        idleUntil("the channels", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == channels);
        main.findViewById(R.id.invite_invite).performClick();
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.invite_right_menu).getVisibility());
        return grid;
    }

    private static void tap(GridView grid, int position) {
        // The position is passed as both the position and the row id of the click.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void invitePageSharesTheLinkByEmail() throws Exception {
        MainActivity main = startApp();
        logIn(main);

        // no messaging app installed: Google+, SMS, e-mail, copy
        GridView grid = openInvite(main, 4);
        String page = ((TextView) main.findViewById(R.id.invite_text)).getText().toString();
        assertTrue(page, page.startsWith("Arkadaşlarını davet et, 20 TL Tazepara kazan!"));

        // In the four-channel grid (Google+, SMS, e-mail, copy), position 2 is e-mail.
        tap(grid, 2);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("message/rfc822", share.getType());
        assertEquals("Sana Weldavel'den 20 TL hediye", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The e-mail text is a Spanned: one URLSpan holds the link, and an ImageSpan over the same
        // range shows it as an image.
        Spanned mail = (Spanned) share.getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertTrue(mail.toString().startsWith("Merhaba, Weldavel'e bu bağlantıyla"));
        URLSpan[] links = mail.getSpans(0, mail.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals(LINK, links[0].getURL());
        assertEquals(1, mail.getSpans(mail.getSpanStart(links[0]), mail.getSpanEnd(links[0]), ImageSpan.class).length);
    }

    @Test
    public void installedAppsGetTheirChannelsAndCopyPutsTheLinkOnTheClipboard() throws Exception {
        MainActivity main = startApp();
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        // WhatsApp is installed as a package whose application info carries the same package name.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        packages.installPackage(whatsApp);
        // Messenger is registered as an activity with a SEND filter for text/plain in the default
        // category, so a query for plain-text share targets resolves to it.
        ComponentName messenger = new ComponentName("com.facebook.orca", "com.facebook.orca.ShareActivity");
        packages.addActivityIfNotPresent(messenger);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        packages.addIntentFilterForActivity(messenger, send);
        logIn(main);

        // Google+, Messenger, WhatsApp, SMS, e-mail, copy
        GridView grid = openInvite(main, 6);
        // In the six-channel grid, position 1 is Messenger, which gets an explicit component and
        // the link on its own line.
        tap(grid, 1);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(messenger, share.getComponent());
        assertEquals("Weldavel ile taze ürünler kapında! Bu bağlantıyla üye ol, 20 TL Tazepara kazan.\n" + LINK,
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Position 2 is WhatsApp, addressed by package, with a colon before the link instead of a
        // line break.
        tap(grid, 2);
        share = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Weldavel ile taze ürünler kapında! Bu bağlantıyla üye ol, 20 TL Tazepara kazan: " + LINK,
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Position 5 is copy, which shows a toast and puts the bare link on the clipboard.
        tap(grid, 5);
        assertEquals("Link kopyalandı", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void notificationCentreListsTheLastFiveAndClearsTheBadges() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        // three orders placed and cancelled: six notifications
        for (int i = 0; i < 3; i++) {
            // Each order adds one notification when placed and one when cancelled, so three rounds
            // give the six that are counted below.
            String id = placeCashOrder(main, "{\"product_1010\":\"1\"}").getString("externalId");
            request("the cancel", handler -> WeldavelClient.delete(main, "purchases/" + id, null, handler));
        }

        // the app's next start shows the unread count on the menu button and in the drawer
        MainActivity again = startApp();
        idleUntil("the badge", () -> again.hamburgerInfo.getVisibility() == View.VISIBLE);
        assertEquals("6", again.hamburgerInfo.getText().toString());
        again.findViewById(R.id.main_menu).performClick();
        assertEquals(View.VISIBLE, again.notificationMenuText.getVisibility());
        assertEquals("6", again.drawerNotificationInfo.getText().toString());

        again.notificationMenuText.performClick();
        settle();
        RecyclerView list = (RecyclerView) again.findViewById(R.id.notification_center_recyclerview);
        // Only five of the six notifications are listed.
        idleUntil("the notifications", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        String shown = visibleText(list);
        // newest first, each under its date ("dd MMM, E")
        assertTrue(shown, shown.matches("(?s)\\d\\d \\S+, \\S+\nW100003 numaralı siparişiniz iptal edildi\\..*"));
        // Newest first drops the oldest of the six: the first order's "received" notice is
        // missing, while its later cancellation is still listed.
        assertTrue(shown, shown.contains("W100001 numaralı siparişiniz iptal edildi.") && !shown.contains("W100001 numaralı siparişiniz alındı."));
        // Opening the centre hides both badges at once, before the server reports the
        // notifications as read.
        assertEquals(View.GONE, again.hamburgerInfo.getVisibility());
        assertEquals(View.GONE, again.drawerNotificationInfo.getVisibility());
        // Marking them read on the server happens asynchronously, so the test polls until every
        // notification in the user's state has read set to true.
        idleUntil("the notifications to be read", () -> {
            JSONArray all = ShopServer.userState(DEMO_EMAIL).optJSONArray("notifications");
            for (int i = 0; i < all.length(); i++) {
                if (!all.optJSONObject(i).optBoolean("read")) {
                    return false;
                }
            }
            return true;
        });

        // The go-home button leaves the centre, and the main frame shows home content again.
        again.findViewById(R.id.notification_go_home).performClick();
        settle();
        assertTrue(visibleText(again.findViewById(R.id.main_frame)).contains("Kahvaltı Sofrası"));
    }
}
