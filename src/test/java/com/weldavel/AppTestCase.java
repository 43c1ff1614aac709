package com.weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.weldavel.controller.MainActivity;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.controller.other.RegisterActivity;
import com.weldavel.controller.other.SplashActivity;
import com.weldavel.controller.profile.LoginActivity;
import com.weldavel.model.Option;
import com.weldavel.network.WeldavelClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import shop.ShopServer;

/**
 * Runs the app under Robolectric against the shop server stand-in: the server is re-seeded and the
 * app's static state reset before each test; helpers idle the main looper while requests run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** The user that the stand-in's data file registers. */
    public static final String DEMO_EMAIL = "demo@weldavel.test";
    /**
     * The server is re-seeded before every test, so changes one test makes to this user's lists or
     * cart don't reach the next.
     */
    public static final String DEMO_PASSWORD = "demo123";

    @Before
    public void startShop() {
        // Run with -DshowLog to see the app's log on stdout.
        if (System.getProperty("showLog") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        ShopServer.start();
        ShopServer.reset();
    }

    @After
    public void resetApp() throws Exception {
        // The client's cookies would otherwise keep the previous test's session logged in.
        WeldavelClient.cookieStore.clear();
        // Destroyed so the next test's app can set the loader up afresh.
        ImageLoader.getInstance().destroy();
        // The singleton keeps this test's app and the receivers of activities left resumed.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /** Idles the main looper until the condition holds (loopj answers on its own threads). */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // Gives up after 30 s of real time and fails with the name given.
        long deadline = System.currentTimeMillis() + 30_000;
        boolean met;
        // The condition is checked before any idling, so one that already holds returns at once.
        // The 10 ms sleep lets loopj's threads post their answers to the looper.
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        assertTrue("waited in vain for " + what, met);
    }

    /** Lets the app's own timers (debounce, animations) run for the given time. */
    public static void idleFor(long millis) {
        // Advances the looper's clock without waiting in real time, so server answers that haven't
        // arrived yet are not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles a short while so that pending requests finish. */
    public static void settle() {
        // About 300 ms of real time, with nothing asserted. A request slower than that is simply
        // not waited for.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    /**
     * Turns the interruption into an unchecked exception so callers and lambdas needn't declare
     * it.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the activity to start the given screen and starts it the way Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent[] next = new Intent[1];
        idleUntil(screen.getSimpleName() + " to start", () -> {
            // Screens started before the wanted one are taken off the queue and dropped, as are
            // intents without a component, so the queue moves on to the next started screen.
            Intent intent = shadowOf(from).peekNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(screen.getName())) {
                next[0] = shadowOf(from).getNextStartedActivity();
                return true;
            }
            if (intent != null) {
                shadowOf(from).getNextStartedActivity();
            }
            return false;
        });
        // The new activity is built on its own, so its result never reaches `from`. Tests pass it
        // back with receiveResult.
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** Starts the app from its launcher and returns the splash screen. */
    public static SplashActivity launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        return splash.get();
    }

    /** Starts the app from its launcher and returns its first screen, with the home data loaded. */
    public static MainActivity startApp() {
        MainActivity main = follow(launch(), MainActivity.class);
        settle();
        return main;
    }

    /** Logs the seeded demo user in through the app's own login screen, opened from the given one. */
    public static void logIn(Activity from) {
        // Built directly rather than started from `from`, so no login result goes back to that
        // screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(from, LoginActivity.class)).setup().get();
        submitLogin(login, DEMO_EMAIL, DEMO_PASSWORD);
        settle();
    }

    /** Types the credentials into the login screen, logs in and waits until the session is logged in. */
    public static void submitLogin(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_login).performClick();
        idleUntil("the login to finish", login::isFinishing);
        awaitLoggedIn();
    }

    /** Waits for the session to be logged in: loopj hands onFinish, which closes the login or
     *  registration screen, before the parsed user that logs the session in. */
    public static void awaitLoggedIn() {
        idleUntil("the session to log in", () -> WeldavelApplication.getInstance().getSession().isLoggedIn());
    }

    /** Fills a valid registration form with the given place and e-mail, policy accepted. */
    public static void fillRegistration(RegisterActivity register, String city, String town, String district, String email) {
        ((EditText) register.findViewById(R.id.register_name)).setText("Deniz");
        ((EditText) register.findViewById(R.id.register_lastname)).setText("Kaya");
        // City, town and district are picked in this order. Each pick waits for its option to be
        // offered and settles afterwards, which gives the selection's follow-up requests time to
        // finish.
        pick(register, R.id.register_city, city);
        pick(register, R.id.register_town, town);
        pick(register, R.id.register_district, district);
        ((EditText) register.findViewById(R.id.register_email)).setText(email);
        ((EditText) register.findViewById(R.id.register_password)).setText("gizli123");
        register.findViewById(R.id.register_policy_check).performClick();
    }

    /** Picks the named option of a location spinner (city, town, district) once it is offered. */
    public static void pick(Activity screen, int spinnerId, String name) {
        Spinner spinner = (Spinner) screen.findViewById(spinnerId);
        idleUntil(name + " to be offered", () -> indexOf(spinner, name) >= 0);
        spinner.setSelection(indexOf(spinner, name));
        settle();
    }

    private static int indexOf(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every item is taken to be an Option. Returns -1 when no option has that name.
            if (((Option) spinner.getItemAtPosition(i)).getOptionName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The view of the product tile showing this name (its name TextView's row), once one shows. */
    public static View tile(Activity activity, String name) {
        View[] tile = new View[1];
        idleUntil("a tile showing " + name, () -> {
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT also matches texts that contain the name, ignoring case, so the
            // first shown name view found wins.
            activity.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            for (View view : found) {
                if (view.getId() == R.id.product_list_item_name && view.isShown()) {
                    // The tile is taken to be the grandparent of the name view.
                    tile[0] = (View) view.getParent().getParent();
                    return true;
                }
            }
            return false;
        });
        return tile[0];
    }

    /** Presses the view at its centre through the activity's touch dispatch. */
    public static void touch(Activity activity, View view, long holdMillis) {
        press(activity, view, view.getWidth() / 2f, view.getHeight() / 2f, holdMillis);
    }

    /** Scrolls the view into sight and presses it at (x, y) of its own: down, the time passes, up. */
    public static void press(Activity activity, View view, float x, float y, long holdMillis) {
        // Scrolls first, so the location read next is where the view now lies in the window.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // The up event reuses the down time, so the two events form one gesture.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        idleFor(holdMillis);
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                at[0] + x, at[1] + y, 0));
    }

    /** Long-presses the tile until the floating button shows, moves onto the button and lets go. */
    public static void dragOntoButton(MainActivity main, String name) {
        View tile = tile(main, name);
        tile.requestRectangleOnScreen(new Rect(0, 0, tile.getWidth(), tile.getHeight()), true);
        int[] at = new int[2];
        tile.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                at[0] + tile.getWidth() / 2f, at[1] + tile.getHeight() / 2f, 0));
        // Holding 600 ms on the clock lets the long press fire and show the floating menu.
        idleFor(600);
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_layout).getVisibility());
        View button = main.findViewById(R.id.common_add_cart);
        button.getLocationInWindow(at);
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        // The move and the up keep the same down time, so the drag continues the long press. The
        // menu must be gone after the release.
        main.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(View.GONE, main.findViewById(R.id.menu_layout).getVisibility());
    }

    /** The demo user's cart lines on the server. */
    public static JSONArray cart() {
        return ShopServer.userState(DEMO_EMAIL).optJSONObject("cart").optJSONArray("cartItems");
    }

    /** How many of the product the demo user's cart on the server holds. */
    public static int quantityInCart(long productId) {
        JSONArray lines = cart();
        for (int i = 0; i < lines.length(); i++) {
            // Returns 0 when the cart has no line for the product.
            if (lines.optJSONObject(i).optJSONObject("product").optLong("productId") == productId) {
                return lines.optJSONObject(i).optInt("itemCount");
            }
        }
        return 0;
    }

    /** The screen MainActivity shows in its content frame. */
    public static Fragment mainFrame(MainActivity main) {
        // Runs transactions still pending, so a screen just committed to the frame is the one
        // found.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    /**
     * Sends a request through the app's client (the call gets the handler) and waits for its JSON
     * object answer; fails on an error answer.
     */
    public static JSONObject request(String what, Consumer<JsonHttpResponseHandler> call) {
        JSONObject[] answer = new JSONObject[1];
        String[] failure = new String[1];
        call.accept(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The status code and error body become the assertion's message.
                failure[0] = statusCode + " " + errorResponse;
            }
        });
        idleUntil(what, () -> answer[0] != null || failure[0] != null);
        assertNull(what + " failed", failure[0]);
        return answer[0];
    }

    /**
     * Places a cash-at-the-door order for the logged-in user with the requests the app's basket and
     * checkout send: the cart lines ({"product_<id>":"<quantity>",...}), the checkout, the payment.
     * Returns the order as the stand-in answered it.
     */
    public static JSONObject placeCashOrder(Context context, String cartLines) throws Exception {
        StringEntity lines = new StringEntity(cartLines, "UTF-8");
        // Each request waits for the previous answer, so the cart, the checkout and the payment
        // reach the server in this order.
        request("the cart", handler -> WeldavelClient.postJson(context, "shopping-carts/items", lines, handler));
        request("the checkout", handler -> WeldavelClient.post(context, "checkouts", new RequestParams(), handler));
        return request("the order", handler -> WeldavelClient.post(context, "purchases/cash-by-hand",
                new RequestParams(), handler));
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static String visibleText(View view) {
        StringBuilder out = new StringBuilder();
        collectText(view, out);
        return out.toString();
    }

    /** The texts of all the list's rows as its adapter draws them, scrolled into view or not. */
    public static String listText(AdapterView<?> list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each row fresh, including rows not on
            // screen.
            collectText(list.getAdapter().getView(i, null, (ViewGroup) list), out);
        }
        return out.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        // A view that isn't VISIBLE hides its whole subtree. Empty texts are skipped, and every
        // text ends with a newline.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
