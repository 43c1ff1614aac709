/*
 * Covers the app's start and the main screen's shell with Robolectric and ShopServer: restoring a
 * login from the kept cookie, the update and retry dialogs of SplashActivity, push actions and
 * in-app push alerts, the first-run tutorials, the drawer's login-dependent items, basket merging
 * on login, the unread-notification badge, back handling and the result codes other screens send
 * back to MainActivity. Tests start the app through the base class, act on views by id, and wait
 * with idleUntil or awaitDialog before reading dialogs, toasts and fragments. The helpers log out
 * through the drawer's confirmation dialog, register a member whose welcome notification stays
 * unread, and post JSON on the client's own session so the server cart can be filled without going
 * through the product screens.
 */
package com.weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.weldavel.controller.HomeFragment;
import com.weldavel.controller.MainActivity;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.controller.list.BrandListFragment;
import com.weldavel.controller.list.SectionListFragment;
import com.weldavel.controller.other.AddTouchTutorialActivity;
import com.weldavel.controller.other.InviteFragment;
import com.weldavel.controller.other.RegisterActivity;
import com.weldavel.controller.other.SplashActivity;
import com.weldavel.controller.other.TutorialActivity;
import com.weldavel.controller.product.BasketActivity;
import com.weldavel.controller.product.DetailActivity;
import com.weldavel.controller.profile.LoginActivity;
import com.weldavel.network.WeldavelClient;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

/**
 * The app's start (J1), push actions and alerts (J3), the tutorials (J4) and the main shell: drawer,
 * badges, basket sync, back and the results it routes (J5).
 */
public class StartAndShellTest extends AppTestCase {

    /**
     * After one login, only the session's logged-in flag is cleared; the next start must restore
     * the login from the cookie, showing the member items, hiding the login item and showing the
     * 50,00 points footer.
     */
    @Test
    public void startWithASessionCookieRestoresTheLogin() {
        logIn(startApp());
        // a new process: the cookie is kept, the session is not
        WeldavelApplication.getInstance().getSession().setLoggedIn(false);
        MainActivity main = startApp();
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_left_profile).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_left_logout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menu_left_login).getVisibility());
        assertEquals("50,00", text(main, R.id.menu_left_profile_td_point_footer));
    }

    @Test
    public void aHigherServerVersionAsksForAnUpdate() {
        // A server minimum version of 2, above the running app's, must make the splash ask for an
        // update; accepting opens the store page for the app's package, starts nothing else and
        // finishes the splash.
        ShopServer.setMinVersion(2);
        SplashActivity splash = launch();
        AlertDialog dialog = awaitDialog();
        assertEquals("Güncelleme", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=com.weldavel", store.getData().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedCategoriesOfferARetry() {
        // Appending 'unreachable/' to the base URL makes the splash's first request fail, so it
        // shows the connection dialog. The property is restored before retry is pressed, so the
        // retry reaches the server and the home screen lists the Meyve & Sebze category.
        String base = System.getProperty(ShopServer.BASE_URL_PROPERTY);
        System.setProperty(ShopServer.BASE_URL_PROPERTY, base + "unreachable/");
        SplashActivity splash;
        AlertDialog dialog;
        try {
            splash = launch();
            dialog = awaitDialog();
        } finally {
            System.setProperty(ShopServer.BASE_URL_PROPERTY, base);
        }
        assertEquals("Bağlantı Sorunu", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivity main = follow(splash, MainActivity.class);
        settle();
        assertTrue(visibleText(main.getWindow().getDecorView()).contains("Meyve & Sebze"));
    }

    /**
     * A push intent with action REFERRAL and the welcome notification's id opens the splash, which
     * must lead to MainActivity showing the invitation fragment, and the server must then mark
     * that notification as read.
     */
    @Test
    public void aPushActionOpensItsScreen() throws Exception {
        registerMember(startApp());
        JSONObject welcome = ShopServer.userState(MEMBER_EMAIL).getJSONArray("notifications").getJSONObject(0);
        Intent push = new Intent(WeldavelApplication.getInstance(), SplashActivity.class)
                .putExtra("action", "REFERRAL").putExtra("notificationId", welcome.getString("notificationId"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        MainActivity main = follow(splash, MainActivity.class);
        idleUntil("the invitation", () -> mainFrame(main) instanceof InviteFragment
                && visibleText(mainFrame(main).getView()).startsWith("Arkadaşlarını davet et, 20 TL Tazepara kazan!"));
        assertTrue(ShopServer.userState(MEMBER_EMAIL).getJSONArray("notifications").getJSONObject(0).getBoolean("read"));
    }

    /**
     * Pushes reach an open MainActivity as local broadcasts with the action NotificationReceiver.
     * A PURCHASE_DELIVERY push gives a dialog with 'Siparişe Git' and 'Kapat' buttons; a push with
     * only an alert gets the title 'Weldavel' and a 'Tamam' button.
     */
    @Test
    public void aPushWhileTheAppIsOpenShowsAnAlert() {
        MainActivity main = startApp();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(main);
        broadcasts.sendBroadcast(new Intent("NotificationReceiver").putExtra("title", "Siparişiniz yolda")
                .putExtra("alert", "Kuryemiz yola çıktı.").putExtra("action", "PURCHASE_DELIVERY"));
        settle();
        AlertDialog delivery = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Siparişiniz yolda", shadowOf(delivery).getTitle().toString());
        assertEquals("Kuryemiz yola çıktı.", shadowOf(delivery).getMessage().toString());
        assertEquals("Siparişe Git", delivery.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Kapat", delivery.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        broadcasts.sendBroadcast(new Intent("NotificationReceiver").putExtra("alert", "Yeni kampanyalar sizi bekliyor."));
        settle();
        AlertDialog other = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Weldavel", shadowOf(other).getTitle().toString());
        assertEquals("Tamam", other.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    /**
     * On first start MainActivity opens TutorialActivity, whose pager has seven pages for a
     * logged-out user: five content pages at indexes 0 to 4, sign-up at 5 and the closing page at
     * 6. Pressing sign-up finishes the tutorial with result code 312, passing that result back
     * makes the main screen start RegisterActivity, and a second start must not open the tutorial
     * again.
     */
    @Test
    public void firstStartShowsTheTutorialWhoseSignUpButtonOpensRegistration() {
        MainActivity main = startApp();
        Intent tutorialIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorialIntent.getComponent().getClassName());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_viewpager);
        // five pages, the sign-up page for a logged-out user, and the transparent closing page
        assertEquals(7, pager.getAdapter().getCount());
        pager.setCurrentItem(5, false);
        settle();
        // The pager also keeps the neighbouring pages laid out, so every child is searched for a
        // visible tutorial_button and the last one found is used.
        View signUp = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.tutorial_button);
            if (button.getVisibility() == View.VISIBLE) {
                signUp = button;
            }
        }
        signUp.performClick();
        assertTrue(tutorial.isFinishing());
        assertEquals(312, shadowOf(tutorial).getResultCode());
        shadowOf(main).receiveResult(tutorialIntent, 312, null);
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a second start does not show it again
        MainActivity again = startApp();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertTrue(next == null || !next.getComponent().getClassName().equals(TutorialActivity.class.getName()));
    }

    /**
     * The first product list opened from the sections screen starts AddTouchTutorialActivity,
     * whose instruction text changes with the page and which finishes on reaching page 3. Going
     * back and opening the list again must start nothing, so the drag tutorial is shown only once.
     */
    @Test
    public void theFirstProductListShowsTheDragTutorialOnce() {
        MainActivity main = startApp();
        main.findViewById(R.id.menu_left_sections).performClick();
        settle();
        shadowOf(main).getNextStartedActivity(); // the start's tutorial
        ((SectionListFragment) mainFrame(main)).getView().findViewById(R.id.maincategory_list_item_seeAll).performClick();
        settle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddTouchTutorialActivity.class.getName(), intent.getComponent().getClassName());
        AddTouchTutorialActivity touch = Robolectric.buildActivity(AddTouchTutorialActivity.class, intent).setup().get();
        assertEquals("Sepete eklemek istediğiniz ürünün üstüne parmağınızı basılı tutun.", touch.instructionText.getText().toString());
        ViewPager pager = (ViewPager) touch.findViewById(R.id.tutorial_viewpager_touch);
        pager.setCurrentItem(1, false);
        assertTrue(touch.instructionText.getText().toString().contains("\"Sepete Ekle\""));
        pager.setCurrentItem(3, false);
        assertTrue(touch.isFinishing());

        main.onBackPressed();
        settle();
        ((SectionListFragment) mainFrame(main)).getView().findViewById(R.id.maincategory_list_item_seeAll).performClick();
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * A second MainActivity is built and destroyed first; after the login it must still show the
     * profile item as GONE, while the open screen hides the login item and shows the five member
     * items, and logging out reverses this with a toast.
     */
    @Test
    public void drawerItemsFollowTheLoginState() {
        MainActivity main = startApp();
        // a main screen closed before (as on a rotation) no longer follows the login
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        settle();
        closed.pause().stop().destroy();
        main.findViewById(R.id.main_menu).performClick();
        int[] memberItems = {R.id.menu_left_profile, R.id.menu_left_shopping_lists, R.id.menu_left_invite,
                R.id.menu_left_pastOrders, R.id.menu_left_logout};
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_left_login).getVisibility());
        for (int item : memberItems) {
            assertEquals(View.GONE, main.findViewById(item).getVisibility());
        }
        logIn(main);
        assertEquals(View.GONE, main.findViewById(R.id.menu_left_login).getVisibility());
        for (int item : memberItems) {
            assertEquals(View.VISIBLE, main.findViewById(item).getVisibility());
        }
        assertEquals(View.GONE, closed.get().findViewById(R.id.menu_left_profile).getVisibility());
        logOut(main);
        assertEquals("Çıkış yapıldı.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.menu_left_profile).getVisibility());
    }

    /**
     * Product 1008 goes into the server basket while logged in and product 1001 while logged out;
     * logging in again must merge them, report two products in a dialog and set the basket badge
     * to 2.
     */
    @Test
    public void basketSyncShowsTheMergedBasketAndItsBadge() {
        MainActivity main = startApp();
        logIn(main);
        addToServerCart(main, "product_1008", "1");
        logOut(main);
        // logged out, another product goes into the basket, then the user logs in again
        addToServerCart(main, "product_1001", "2");
        logIn(main);
        AlertDialog merged = awaitDialog();
        assertEquals("Sepetiniz güncellendi", shadowOf(merged).getTitle().toString());
        assertTrue(shadowOf(merged).getMessage().toString().contains("Sepetinizde 2 ürün bulunuyor."));
        assertEquals("2", text(main, R.id.main_basketInfo));
    }

    /**
     * The member from registerMember has one unread welcome notification, so a new start must show
     * 1 on both the hamburger badge and the drawer's notification badge.
     */
    @Test
    public void unreadNotificationsShowTheirCountOnTheMenu() {
        registerMember(startApp());
        MainActivity main = startApp();
        idleUntil("the unread count", () -> main.findViewById(R.id.main_hamburger_info).getVisibility() == View.VISIBLE);
        assertEquals("1", text(main, R.id.main_hamburger_info));
        assertEquals("1", text(main, R.id.main_drawer_notification_info));
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_left_notification_center).getVisibility());
    }

    /**
     * Back works in layers: the first press clears the search text and closes the drawer while
     * staying on the sections screen, the second returns to home, and the third finishes the
     * activity.
     */
    @Test
    public void backClearsTheSearchThenClosesTheDrawerThenLeavesTheScreen() {
        MainActivity main = startApp();
        main.findViewById(R.id.menu_left_sections).performClick();
        settle();
        main.findViewById(R.id.main_menu).performClick();
        ((EditText) main.findViewById(R.id.main_search)).setText("süt");
        main.onBackPressed();
        assertEquals("", text(main, R.id.main_search));
        assertFalse(((DrawerLayout) main.findViewById(R.id.main_drawer_layout)).isDrawerOpen(Gravity.LEFT));
        assertTrue(mainFrame(main) instanceof SectionListFragment);
        main.onBackPressed();
        settle();
        assertTrue(mainFrame(main) instanceof HomeFragment);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Follows three results back into MainActivity: the basket returning 304 goes home, a login
     * started from the referral banner returns 802 and opens the invitation, and a brand link in
     * the product details finishes DetailActivity with a code that, passed back, opens that
     * brand's product list.
     */
    @Test
    public void resultsOfOtherScreensRouteToTheirScreens() {
        MainActivity main = startApp();
        shadowOf(main).getNextStartedActivity(); // the start's tutorial
        main.findViewById(R.id.menu_left_sections).performClick();
        settle();
        // the basket closed with 304 goes home
        main.findViewById(R.id.main_basket).performClick();
        Intent basket = shadowOf(main).getNextStartedActivity();
        assertEquals(BasketActivity.class.getName(), basket.getComponent().getClassName());
        shadowOf(main).receiveResult(basket, 304, null);
        settle();
        assertTrue(mainFrame(main) instanceof HomeFragment);
        // logging in from the referral banner (802) opens the invitation
        ViewPager banners = (ViewPager) mainFrame(main).getView().findViewById(R.id.home_banners);
        ((View) banners.getAdapter().instantiateItem((View) banners, 5)).performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        submitLogin(login, DEMO_EMAIL, DEMO_PASSWORD);
        assertEquals(802, shadowOf(login).getResultCode());
        shadowOf(main).receiveResult(loginIntent, 802, null);
        idleUntil("the invitation", () -> mainFrame(main) instanceof InviteFragment
                && visibleText(mainFrame(main).getView()).startsWith("Arkadaşlarını davet et"));
        // a product's brand link opens that brand's products
        main.onBackPressed();
        settle();
        touch(main, tile(main, "Tam Yağlı Beyaz Peynir 500 g"), 100);
        Intent detailIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, detailIntent).setup().get();
        TextView brand = (TextView) detail.findViewById(R.id.detail_brand);
        ((Spanned) brand.getText()).getSpans(0, brand.length(), ClickableSpan.class)[0].onClick(brand);
        assertTrue(detail.isFinishing());
        shadowOf(main).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
        idleUntil("the brand's products", () -> mainFrame(main) instanceof BrandListFragment
                && text(main, R.id.product_list_section_text).equals("Yayla ÜRÜNLERİ (3 Ürün)"));
    }

    /**
     * Logout asks for confirmation; the wait ends when the drawer shows the login item again, so
     * callers continue in the logged-out state.
     */
    private static void logOut(MainActivity main) {
        main.findViewById(R.id.menu_left_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the logout", () -> main.findViewById(R.id.menu_left_login).getVisibility() == View.VISIBLE);
    }

    /**
     * isShowing is checked as well, because the latest dialog may be an earlier one that was
     * already dismissed.
     */
    private static AlertDialog awaitDialog() {
        idleUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static final String MEMBER_EMAIL = "can@weldavel.test";

    /** A new member, registered through the register screen: logged in, with the welcome notification unread. */
    private static void registerMember(MainActivity main) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(main, RegisterActivity.class)).setup().get();
        fillRegistration(register, "İstanbul", "Kadıköy", "Moda", MEMBER_EMAIL);
        register.findViewById(R.id.register_register).performClick();
        // The wait stops once the welcome dialog appears, and the dialog is never pressed.
        idleUntil("the welcome dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    /** Puts a product into the basket the server keeps for this client's session. */
    private static void addToServerCart(MainActivity main, String key, String quantity) {
        // The body is a one-entry JSON object from the product key to the quantity string, for
        // example {"product_1001":"2"}.
        post(main, "shopping-carts/items", "{\"" + key + "\":\"" + quantity + "\"}");
    }

    /** A call to the server on this client's session, as another screen of the app makes it. */
    private static void post(MainActivity main, String path, String json) {
        // A one-element array gives the anonymous handler a flag it can set, because a captured
        // local variable must be effectively final.
        boolean[] done = new boolean[1];
        try {
            WeldavelClient.postJson(main, path, new StringEntity(json, "UTF-8"),
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            done[0] = true;
                        }
                    });
        } catch (Exception e) {
            // Checked exceptions from building the entity or making the call are rethrown
            // unchecked, so the test fails right here.
            throw new RuntimeException(e);
        }
        // Only onSuccess sets the flag, so the wait ends only when the server has answered with
        // success.
        idleUntil("the answer to " + path, () -> done[0]);
    }
}
