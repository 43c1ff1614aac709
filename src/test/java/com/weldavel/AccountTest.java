/*
 * Drives the account screens under Robolectric against the ShopServer: login, registration with
 * its location cascade, Facebook connect and login, lost password and logout. Each flow goes
 * through the real activities, and AppTestCase's follow, idleUntil and settle carry it from screen
 * to screen while the asynchronous requests answer. The tests check what the user sees, the
 * session flag and the user record on the server. FailingServer points the base URL at a server
 * that answers every call with 500 for the span of a try block, and signOutOfFacebook clears the
 * static Facebook token after each test.
 */
package com.weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sromku.simple.fb.SimpleFacebook;
import com.sun.net.httpserver.HttpServer;
import com.weldavel.controller.MainActivity;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.controller.other.RegisterActivity;
import com.weldavel.controller.profile.FacebookActivity;
import com.weldavel.controller.profile.LoginActivity;
import com.weldavel.controller.profile.LostPasswordActivity;
import com.weldavel.model.Option;
import com.weldavel.network.WeldavelClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

/**
 * The account jobs from the app's start: log in (J24), Facebook (J25), register (J26), lost
 * password (J27) and log out (J28).
 */
public class AccountTest extends AppTestCase {

    @Test
    public void loginFromTheDrawerLogsTheSessionInAndReturnsToTheShop() {
        MainActivity main = startApp();
        // Clicking the drawer entry only queues the start intent; follow waits for the
        // LoginActivity intent and builds that screen itself.
        main.findViewById(R.id.menu_left_login).performClick();
        LoginActivity login = follow(main, LoginActivity.class);

        // submitLogin returns only once the screen is finishing and the session flag is set, so
        // the asserts below see the final state.
        submitLogin(login, DEMO_EMAIL, DEMO_PASSWORD);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(WeldavelApplication.getInstance().getSession().isLoggedIn());
        // No result is handed back to main here, so these two checks depend on the drawer
        // following the session on its own.
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_left_logout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menu_left_login).getVisibility());
    }

    @Test
    public void registrationFromTheLoginLinkCreatesTheAccountAndWelcomesTheNewMember() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.menu_left_login).performClick();
        LoginActivity login = follow(main, LoginActivity.class);
        // clickLink fires the first ClickableSpan in the text, which here starts the registration
        // screen.
        clickLink((TextView) login.findViewById(R.id.login_register_link_text));
        RegisterActivity register = follow(login, RegisterActivity.class);

        // The location lookup starts once the cities are in: a fix in Moda fills the cascade.
        idleUntil("the cities", () -> ((Spinner) register.findViewById(R.id.register_city)).getCount() > 1);
        // The fix reaches only listeners that are already registered, which is why the wait for
        // the city list comes first.
        shadowOf(locationManager()).simulateLocation(fix(40.9850, 29.0270));
        // The district is waited on because city and town are asserted right after; a shown
        // district with the right city and town proves the whole cascade came from this one fix.
        idleUntil("the cascade to be filled", () -> shownOption(register, R.id.register_district).equals("Moda"));
        assertEquals("İstanbul", shownOption(register, R.id.register_city));
        assertEquals("Kadıköy", shownOption(register, R.id.register_town));

        ((EditText) register.findViewById(R.id.register_name)).setText("Deniz");
        ((EditText) register.findViewById(R.id.register_lastname)).setText("Kaya");
        ((EditText) register.findViewById(R.id.register_email)).setText("deniz@example.com");
        ((EditText) register.findViewById(R.id.register_password)).setText("gizli123");
        // Without the policy tick the form stops at its last check with a toast and sends nothing.
        register.findViewById(R.id.register_policy_check).performClick();
        register.findViewById(R.id.register_register).performClick();

        // The welcome dialog appears only after the server accepts the registration.
        idleUntil("the welcome dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("50 TL değerinde TazePara kazandınız!", shadowOf(welcome).getTitle().toString());
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes only after the dialog's positive button is pressed, not when the
        // dialog first shows.
        idleUntil("the registration to finish", register::isFinishing);
        // The screen can be finishing before the session flag is set, so the login is awaited on
        // its own.
        awaitLoggedIn();

        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(WeldavelApplication.getInstance().getSession().isLoggedIn());
        // The server's record proves the form values arrived: the typed first name and the
        // district id that the located place resolved to.
        JSONObject profile = ShopServer.userState("deniz@example.com").getJSONObject("profile").getJSONObject("user");
        assertEquals("Deniz", profile.getString("firstName"));
        assertEquals(5, profile.getInt("districtId"));
    }

    @Test
    public void loginChecksBothFieldsAndTellsWrongCredentialsFromServerFaults() throws Exception {
        // Built straight from an Intent, so no other screen is involved and nothing is left
        // queued.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        EditText email = (EditText) login.findViewById(R.id.login_email);
        EditText password = (EditText) login.findViewById(R.id.login_password);
        View loginButton = login.findViewById(R.id.login_login);

        // With the e-mail empty, the first check stops the click at an error on the e-mail field.
        loginButton.performClick();
        assertEquals("Lütfen e-postanızı giriniz.", String.valueOf(email.getError()));
        email.setText(DEMO_EMAIL);
        loginButton.performClick();
        // Once the e-mail is filled its error is cleared, and the password check fails next.
        assertEquals(null, email.getError());
        assertEquals("Lütfen şifrenizi giriniz.", String.valueOf(password.getError()));

        // A wrong password passes both local checks, so it is the server's 401 answer that
        // produces this toast.
        password.setText("yanlis1");
        loginButton.performClick();
        idleUntil("the 401 message", () -> "Giriş bilgileriniz yanlış!".equals(ShadowToast.getTextOfLatestToast()));

        // While the server is open, every request gets a 500, so the same click now yields the
        // server-fault toast instead of the credentials one.
        try (FailingServer server = new FailingServer()) {
            loginButton.performClick();
            idleUntil("the 500 message", () -> "Sunucu hatası oluştu!".equals(ShadowToast.getTextOfLatestToast()));
        }
        // Neither failure may close the screen or log the session in.
        assertFalse(login.isFinishing());
        assertFalse(WeldavelApplication.getInstance().getSession().isLoggedIn());
    }

    @Test
    public void facebookConnectFromTheProfileLinksTheAccountAndThenLogsIn() throws Exception {
        // The static token the Facebook calls pick up; the server is checked below for having
        // stored this very value.
        SimpleFacebook.setAccessToken("tok");
        MainActivity main = startApp();
        logIn(main);
        main.findViewById(R.id.menu_left_profile).performClick();
        // Lets the profile screen come up, so that its Facebook button exists before it is
        // clicked.
        settle();
        main.findViewById(R.id.profile_facebook).performClick();
        FacebookActivity connect = follow(main, FacebookActivity.class);
        // The connect screen closes itself once the server has linked the token.
        idleUntil("the connection", connect::isFinishing);

        assertEquals("Facebook başarıyla bağlandı!", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
        assertEquals("tok", ShopServer.userState(DEMO_EMAIL).getString("facebookToken"));

        // Logs out through the drawer's confirmation, so the Facebook login below starts from a
        // logged-out session.
        logOut(main);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(main, LoginActivity.class)).setup().get();
        // The token is now linked to the demo account, so the Facebook button logs in directly
        // instead of asking for registration.
        login.findViewById(R.id.login_facebook).performClick();
        idleUntil("the Facebook login", login::isFinishing);
        awaitLoggedIn();
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(WeldavelApplication.getInstance().getSession().isLoggedIn());
    }

    @Test
    public void facebookLoginOfANewcomerLeadsToRegistrationAndLaterLogsThemIn() throws Exception {
        SimpleFacebook.setAccessToken("tok");
        // With GPS off, no fix fills the cascade, and fillRegistration picks the places by hand.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        login.findViewById(R.id.login_facebook).performClick();
        // A token that no account has yet leads from the login screen to registration.
        RegisterActivity register = follow(login, RegisterActivity.class);
        // The fb extra tells the registration screen that it was opened from the Facebook flow.
        assertTrue(register.getIntent().getBooleanExtra("fb", false));

        fillRegistration(register, "İstanbul", "Kadıköy", "Moda", "deniz@example.com");
        register.findViewById(R.id.register_register).performClick();
        idleUntil("the welcome dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The registration carried the Facebook token onto the new account.
        assertEquals("tok", ShopServer.userState("deniz@example.com").getString("facebookToken"));

        // Dropping the cookies and the flag logs the app out locally without asking the server.
        WeldavelClient.cookieStore.clear();
        WeldavelApplication.getInstance().getSession().setLoggedIn(false);
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup().get();
        // On a fresh registration screen, the Facebook button finds the now-linked account and
        // logs in instead of registering again.
        again.findViewById(R.id.register_facebook).performClick();
        idleUntil("the Facebook login", again::isFinishing);
        awaitLoggedIn();
        assertEquals("Giriş yapıldı.", ShadowToast.getTextOfLatestToast());
        assertTrue(WeldavelApplication.getInstance().getSession().isLoggedIn());
    }

    @Test
    public void registrationRunsItsTenChecksInOrderThenShowsTheServersAnswer() {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup().get();
        EditText name = (EditText) register.findViewById(R.id.register_name);
        EditText lastName = (EditText) register.findViewById(R.id.register_lastname);
        EditText email = (EditText) register.findViewById(R.id.register_email);
        EditText password = (EditText) register.findViewById(R.id.register_password);
        View send = register.findViewById(R.id.register_register);

        send.performClick();
        assertEquals("Lütfen isminizi giriniz.", String.valueOf(name.getError()));
        name.setText("Deniz");
        send.performClick();
        assertEquals("Lütfen soyisminizi giriniz", String.valueOf(lastName.getError()));
        lastName.setText("Kaya");
        send.performClick();
        // The place checks run in cascade order: city, then town, then district.
        assertEquals("Lütfen ilinizi seçiniz.", ShadowToast.getTextOfLatestToast());
        pick(register, R.id.register_city, "İstanbul");
        send.performClick();
        assertEquals("Lütfen ilçenizi seçiniz", ShadowToast.getTextOfLatestToast());
        pick(register, R.id.register_town, "Kadıköy");
        send.performClick();
        assertEquals("Lütfen mahallenizi seçiniz", ShadowToast.getTextOfLatestToast());
        pick(register, R.id.register_district, "Moda");
        send.performClick();
        assertEquals("Lütfen e-postanızı giriniz.", String.valueOf(email.getError()));
        // "deniz@" is not empty, so it passes the presence check and fails the format check.
        email.setText("deniz@");
        send.performClick();
        assertEquals("Lütfen geçerli bir e-posta adresi giriniz.", String.valueOf(email.getError()));
        email.setText(DEMO_EMAIL);
        send.performClick();
        assertEquals("Lütfen şifrenizi giriniz.", String.valueOf(password.getError()));
        // Five characters fail the minimum of six; "123456" in the next step passes.
        password.setText("12345");
        send.performClick();
        assertEquals("Şifreniz minimum 6 karakter olmalıdır.", String.valueOf(password.getError()));
        password.setText("123456");
        send.performClick();
        assertEquals("Lütfen kullanıcı sözleşmesini onaylayınız.", ShadowToast.getTextOfLatestToast());

        // With the policy ticked all ten checks pass and the request goes out, but DEMO_EMAIL is
        // already registered, so the server refuses it.
        register.findViewById(R.id.register_policy_check).performClick();
        send.performClick();
        idleUntil("the server's answer", () -> "Bu e-posta adresi ile kayıtlı bir üyelik bulunmaktadır."
                .equals(ShadowToast.getTextOfLatestToast()));
        // A refused registration keeps the screen open and shows no welcome dialog.
        assertFalse(register.isFinishing());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void registeringWhereTheShopDoesNotDeliverYetPromisesToComeSoon() {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup().get();
        // This place gets a different welcome dialog from the Istanbul one, with its own title and
        // a positive button labelled Tamam.
        fillRegistration(register, "Ankara", "Çankaya", "Kızılay", "ece@example.com");
        register.findViewById(R.id.register_register).performClick();

        idleUntil("the welcome dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yakında size de geleceğiz!", shadowOf(welcome).getTitle().toString());
        assertEquals("Tamam", welcome.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void registerScreenLeftBeforeALocationFixStopsListening() {
        // The controller is kept so that the screen's lifecycle can be driven to the end.
        ActivityController<RegisterActivity> left = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup();
        // Leaving only means something once the lookup has registered for updates.
        idleUntil("the lookup", AccountTest::listening);
        // Tearing the screen down before any fix arrives must remove every location request.
        left.pause().stop().destroy();
        assertFalse(listening());
    }

    /**
     * Counts a lookup as running when either the GPS or the network provider has a request
     * registered; it waits on neither.
     */
    private static boolean listening() {
        return !shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty()
                || !shadowOf(locationManager()).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty();
    }

    @Test
    public void lostPasswordFromTheLoginLinkAsksTheServerToSendAReset() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        // The lost-password link is the first clickable span in its text view.
        clickLink((TextView) login.findViewById(R.id.login_password_link_text));
        LostPasswordActivity lost = follow(login, LostPasswordActivity.class);

        ((EditText) lost.findViewById(R.id.lostPassword_email)).setText(DEMO_EMAIL);
        lost.findViewById(R.id.lostPassword_send).performClick();
        // On success the server records the request and the screen closes itself.
        idleUntil("the screen to close", lost::isFinishing);

        assertEquals("Şifre yenileme bağlantısı " + DEMO_EMAIL + " adresine gönderildi.", ShadowToast.getTextOfLatestToast());
        // The server flags the demo account, so the request really reached it.
        assertTrue(ShopServer.userState(DEMO_EMAIL).getBoolean("passwordResetRequested"));
    }

    @Test
    public void lostPasswordChecksTheAddressAndStaysOpenWhenTheServerKnowsNoSuchMember() {
        LostPasswordActivity lost = Robolectric.buildActivity(LostPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LostPasswordActivity.class)).setup().get();
        EditText email = (EditText) lost.findViewById(R.id.lostPassword_email);
        View send = lost.findViewById(R.id.lostPassword_send);

        // The checks go empty, then malformed ("kimse@"), then a well-formed address that the
        // server has no account for.
        send.performClick();
        assertEquals("Lütfen e-posta adresinizi giriniz!", String.valueOf(email.getError()));
        email.setText("kimse@");
        send.performClick();
        assertEquals("Lütfen geçerli bir e-posta adresinizi giriniz!", String.valueOf(email.getError()));
        email.setText("kimse@example.com");
        send.performClick();
        idleUntil("the server's answer", () -> "Bu e-posta adresi ile kayıtlı bir üyelik bulunamadı."
                .equals(ShadowToast.getTextOfLatestToast()));
        // An unknown address only yields a toast; the screen stays open for another try.
        assertFalse(lost.isFinishing());
    }

    @Test
    public void logoutAsksFirstThenClearsTheSessionAndShowsTheLoggedOutMenu() {
        MainActivity main = startApp();
        logIn(main);
        main.findViewById(R.id.menu_left_logout).performClick();
        // Clicking logout does nothing until the confirmation dialog is answered.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Çıkış yapmak istediğinizden emin misiniz?", shadowOf(confirm).getMessage().toString());
        // The negative button must leave the session untouched; settle gives any stray request
        // time to run first.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(WeldavelApplication.getInstance().getSession().isLoggedIn());

        logOut(main);
        assertEquals("Çıkış yapıldı.", ShadowToast.getTextOfLatestToast());
        // Logout also drops the session cookie from the client's store.
        assertFalse(WeldavelClient.hasSessionCookie());
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_left_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menu_left_logout).getVisibility());
        // The profile entry is hidden together with the logout entry.
        assertEquals(View.GONE, main.findViewById(R.id.menu_left_profile).getVisibility());
    }

    @Test
    public void logoutThatTheServerRefusesKeepsTheUserLoggedIn() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        // Both the logout click and the confirmation happen while the failing server is open, so
        // the logout request gets a 500.
        try (FailingServer server = new FailingServer()) {
            main.findViewById(R.id.menu_left_logout).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleUntil("the refusal", () -> "Çıkış yapılamadı!".equals(ShadowToast.getTextOfLatestToast()));
        }
        // A refused logout keeps the session and the logout entry.
        assertTrue(WeldavelApplication.getInstance().getSession().isLoggedIn());
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_left_logout).getVisibility());
    }

    /**
     * JUnit runs this before AppTestCase's resetApp, so the next test starts without a Facebook
     * token.
     */
    @After
    public void signOutOfFacebook() {
        SimpleFacebook.setAccessToken(null);
    }

    /** Confirms the drawer's Çıkış and waits until the session is logged out. */
    static void logOut(MainActivity main) {
        main.findViewById(R.id.menu_left_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the session flag rather than the toast, because the flag is what the following
        // steps depend on.
        idleUntil("the logout", () -> !WeldavelApplication.getInstance().getSession().isLoggedIn());
        // Gives the drawer time to switch its entries after the logout.
        settle();
    }

    /**
     * A server that fails every call with 500, standing where the shop is while open; the shop
     * stand-in takes its place again when closed.
     */
    static final class FailingServer implements AutoCloseable {
        /**
         * Bound to an ephemeral loopback port and stopped in close.
         */
        private final HttpServer server;

        FailingServer() throws IOException {
            // Port 0 lets the system pick a free port, read back below for the URL; backlog 0
            // means the system default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                // A length of -1 sends the 500 with no body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            });
            server.start();
            // The URL keeps the /api/ path, so every request the client builds still lands on this
            // server's "/" context.
            System.setProperty(ShopServer.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        }

        @Override
        public void close() {
            // ShopServer.start() is called before this server stops, so requests go back to the
            // shop.
            ShopServer.start();
            server.stop(0);
        }
    }

    static LocationManager locationManager() {
        // The application's location service, whose shadow the tests use to queue fixes and
        // inspect requests.
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static Location fix(double latitude, double longitude) {
        // A GPS-provider fix at the given coordinates, stamped with the current wall-clock time.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static String shownOption(Activity screen, int spinnerId) {
        Object selected = ((Spinner) screen.findViewById(spinnerId)).getSelectedItem();
        // Returns "" when nothing is selected, so an idleUntil comparison just keeps waiting
        // instead of throwing.
        return selected == null ? "" : ((Option) selected).getOptionName();
    }

    /** Taps the text's clickable part, as a finger on the link would. */
    static void clickLink(TextView text) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
    }
}
