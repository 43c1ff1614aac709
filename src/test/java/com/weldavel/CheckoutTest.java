/*
 * Runs the checkout screens end to end under Robolectric against ShopServer. The flow goes from
 * the basket's buy button through the address, delivery-slot, coupon and payment steps to the
 * order confirmation. Static helpers set up server state through the app's own HTTP client, open
 * screens, drive the main looper, and find or operate views, while each test calls them in the
 * order a user would act. Server state is shared through ShopServer and read back with userState
 * to check what the app sent. startApp, logIn, follow, settle, idleUntil, idleFor and visibleText
 * come from AppTestCase.
 */
package com.weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weldavel.controller.MainActivity;
import com.weldavel.controller.UnverifiedPhoneActivity;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.controller.checkout.AddCreditCardActivity;
import com.weldavel.controller.checkout.AddressActivity;
import com.weldavel.controller.checkout.AlternativeProductsActivity;
import com.weldavel.controller.checkout.CheckoutActivity;
import com.weldavel.controller.checkout.CouponActivity;
import com.weldavel.controller.checkout.SimpleSingleProductActivity;
import com.weldavel.controller.other.OrderTakenActivity;
import com.weldavel.controller.product.BasketActivity;
import com.weldavel.controller.profile.LoginActivity;
import com.weldavel.model.Option;
import com.weldavel.network.WeldavelClient;

import kankan.wheel.widget.WheelView;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

/**
 * J17–J23: from the basket's "Satın Al" through the address, delivery and payment steps to the
 * order confirmation, against the shop stand-in.
 */
public class CheckoutTest extends AppTestCase {

    /**
     * Maps product keys to quantity strings: three of product 1001 and one of product 1010. The
     * trailing note and several assertions expect this cart to total 134,60 TL.
     */
    static final String CART = "{\"product_1001\":\"3\",\"product_1010\":\"1\"}"; // 134,60 TL

    /** Sends one request through the app's client and returns the JSON object it answered, or null. */
    static JSONObject call(String method, String path, String json) throws Exception {
        // answer[0] receives the JSON result and answer[1] turns non-null once any callback has
        // run. An array is used because the anonymous handler and the lambda below can only
        // capture effectively final locals, but they may still write into the array's slots.
        Object[] answer = new Object[2];
        // The handler normalises every answer to a JSONObject or null. An array body is wrapped as
        // {"data": array}, which is why callers read getJSONArray("data") after GET
        // purchases/current or GET delivery-dates.
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                answer[0] = response;
                answer[1] = true;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // JSONObject.put declares the checked JSONException, and this override cannot
                // declare it, so it is rethrown unchecked.
                try {
                    answer[0] = new JSONObject().put("data", response);
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
                answer[1] = true;
            }

            // A failure only marks the call done and leaves answer[0] null, so call returns null
            // on any error status. A caller that chains getJSONArray on that result would then
            // throw a NullPointerException.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                answer[1] = true;
            }

            // The plain-text failure overload must also set the flag, so that an error answered
            // without a JSON body still ends the wait below.
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                answer[1] = true;
            }
        };
        // The Activity is only built, not set up. It serves purely as the Context the client needs
        // and is never shown.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // A null json is sent as "{}", so calls such as POST checkouts or POST
        // purchases/cash-by-hand carry an empty object. The entity is UTF-8 so Turkish letters in
        // names and aliases reach the server intact.
        StringEntity body = new StringEntity(json == null ? "{}" : json, "UTF-8");
        // Only "GET" and "POST" are matched by name. Any other method string, in practice "PUT",
        // falls to putJson. GET passes no body and no params.
        switch (method) {
            case "GET": WeldavelClient.get(context, path, null, handler); break;
            case "POST": WeldavelClient.postJson(context, path, body, handler); break;
            default: WeldavelClient.putJson(context, path, body, handler); break;
        }
        // Runs the main looper until one of the four callbacks has fired. The method and path form
        // the label naming the wait.
        idleUntil(method + " " + path, () -> answer[1] != null);
        // A null element casts to null without error, which is how a failed request reaches the
        // caller.
        return (JSONObject) answer[0];
    }

    /**
     * The basket is fully created, started and resumed, then settled so its contents have come
     * from the server before a test taps "Satın Al".
     */
    static BasketActivity openBasket(Activity from) {
        BasketActivity basket = Robolectric.buildActivity(BasketActivity.class, new Intent(from, BasketActivity.class)).setup().get();
        settle();
        return basket;
    }

    /** From the basket, taps "Satın Al" and opens the checkout the basket starts. */
    static CheckoutActivity buy(BasketActivity basket) {
        // The click only asks the basket to start the checkout. follow picks up the started
        // CheckoutActivity, and settle lets its first requests, such as the address list,
        // complete.
        basket.findViewById(R.id.basket_complete).performClick();
        CheckoutActivity checkout = follow(basket, CheckoutActivity.class);
        settle();
        return checkout;
    }

    /** As buy, with the controller that ends the checkout as Android does once it finished. */
    static ActivityController<CheckoutActivity> buyToTheEnd(BasketActivity basket) {
        // Unlike buy, this waits until the basket has actually queued the start intent, then
        // builds the CheckoutActivity from that intent itself. The caller thus owns the controller
        // and can pause, stop and destroy the finished checkout.
        basket.findViewById(R.id.basket_complete).performClick();
        // peekNextStartedActivity leaves the intent in place. getNextStartedActivity below then
        // consumes it, so the same start is not seen twice.
        idleUntil("the checkout to start", () -> shadowOf(basket).peekNextStartedActivity() != null);
        ActivityController<CheckoutActivity> checkout = Robolectric.buildActivity(CheckoutActivity.class,
                shadowOf(basket).getNextStartedActivity()).setup();
        settle();
        return checkout;
    }

    /** Logs the demo user in from the app's start, fills the cart and taps "Satın Al". */
    static CheckoutActivity startCheckout() throws Exception {
        // The order matters. The user is logged in before the cart is filled, and the basket is
        // opened only afterwards, so it loads both CART products and the buy click proceeds
        // straight to the checkout.
        MainActivity main = startApp();
        logIn(main);
        call("POST", "shopping-carts/items", CART);
        return buy(openBasket(main));
    }

    /**
     * The pager index is the checkout step the tests assert on: 0 address, 1 delivery date and
     * time, 2 payment.
     */
    static int page(CheckoutActivity checkout) {
        return ((ViewPager) checkout.findViewById(R.id.checkout_pager)).getCurrentItem();
    }

    /** Opens "TESLİMAT NOKTASINA GELSİN" and returns its container. */
    static ViewGroup openDeliveryPoints(CheckoutActivity checkout) {
        // The click expands the delivery-point section, and settle lets its list of points load
        // before the container is returned.
        checkout.findViewById(R.id.checkout_address_fromDeliveryPoint).performClick();
        settle();
        return checkout.findViewById(R.id.checkout_address_fromDeliveryPoint_container);
    }

    /** The first delivery-point row of the opened container. */
    static View firstPoint(ViewGroup points) {
        // The container holds more than point rows, as the phone field used in a later test shows.
        // A child counts as a row only if it holds an address_item_text view, and the first such
        // child wins.
        for (int i = 0; i < points.getChildCount(); i++) {
            if (points.getChildAt(i).findViewById(R.id.address_item_text) != null) {
                return points.getChildAt(i);
            }
        }
        // Fails the test directly when no point row has loaded, rather than returning null to the
        // caller.
        throw new AssertionError("no delivery point row");
    }

    /** Step 1 by the first delivery point, step 2 with the offered slot: the payment step. */
    static void toPayment(CheckoutActivity checkout) {
        // Choosing a point saves it and moves the pager to step 1. Continue then takes the slot
        // the delivery step offers first and moves to step 2. A settle follows each click because
        // both trigger server requests.
        firstPoint(openDeliveryPoints(checkout)).performClick();
        settle();
        checkout.findViewById(R.id.checkout_schedule_continue).performClick();
        settle();
    }

    static void select(Spinner spinner, String name) {
        // A disabled spinner could not be changed by a user, so selecting on it would test
        // something a user cannot do.
        assertTrue("the spinner is open to the user", spinner.isEnabled());
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every adapter item is taken to be an Option and matched by its display name. The
            // first item whose name is equal is selected, and a missing name fails the test.
            if (((Option) spinner.getItemAtPosition(i)).getOptionName().equals(name)) {
                spinner.setSelection(i);
                // Android reports a spinner selection through a posted callback, not at once. The
                // short idle lets that callback run, and settle then drains the requests it
                // starts, such as loading the next address level.
                idleFor(100);
                settle();
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    /** Drags the wheel by a finger, an item height for each item, through the activity's touch dispatch. */
    static void turn(CheckoutActivity checkout, WheelView wheel, int index) {
        ViewPager pager = checkout.findViewById(R.id.checkout_pager);
        // A second of idle time lets the pager's slide to the newly shown step run out. Otherwise
        // the wheel's window position read below would still be moving.
        idleFor(1000);
        pager.computeScroll(); // the pager's slide to the step ends and settles, as its next two frames would
        pager.computeScroll();
        // Asks the wheel's parents to scroll the whole wheel into view at once, so the touch
        // points computed from its centre fall on it.
        wheel.requestRectangleOnScreen(new Rect(0, 0, wheel.getWidth(), wheel.getHeight()), true);
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        // The touch starts at the wheel's centre in window coordinates. Dispatching through the
        // activity lets the parent views, including the pager, see the gesture as they would a
        // real finger.
        float x = at[0] + wheel.getWidth() / 2f;
        float y = at[1] + wheel.getHeight() / 2f;
        // Each item moved needs one item height of drag, with the finger moving up to go forward.
        // For example, with the wheel on item 0, index 3 and rows 50 px high, to is y - 150, a
        // drag 150 px upward.
        float to = y + (wheel.getCurrentItem() - index) * wheel.getChildAt(0).getHeight();
        long down = SystemClock.uptimeMillis();
        checkout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A MOVE halfway along makes the wheel treat the gesture as a drag, not a tap. All three
        // events share the same down time, 50 ms apart.
        checkout.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, (y + to) / 2, 0));
        // Lifting at the target ends the drag there. With only 100 ms from down to up, the
        // assertion below checks the wheel stopped on the requested item.
        checkout.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, to, 0));
        settle();
        // Fails if the wheel flung past or fell short of the requested item.
        assertEquals(index, wheel.getCurrentItem());
    }

    /** The checkout page (pager child) that holds the given view; the pages share the price ids. */
    static View pageWith(CheckoutActivity checkout, int id) {
        // Several checkout pages reuse the same ids, such as the price fields. A plain
        // findViewById on the activity would return the first match in the tree, so callers search
        // within the page returned here. For example, the page holding checkout_coupon_button is
        // the payment page.
        ViewPager pager = checkout.findViewById(R.id.checkout_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(id) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page holds the view");
    }

    /**
     * The cast accepts any TextView, EditText included, and fails the test with a
     * ClassCastException otherwise.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getError is null when the field shows no error, so an equality assertion against a message
     * fails if validation did not reach this field.
     */
    static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    /** Hands the finished screen's result back to the screen that started it, as Android does. */
    static void returnResult(Activity caller, Activity finished) {
        // A screen's result is only final once it calls finish, so handing it back earlier would
        // pass a result the screen had not yet chosen.
        assertTrue(finished.isFinishing());
        // Delivers onActivityResult to the caller, using the finished screen's own intent as the
        // request, plus its result code and result data. settle then lets the caller's reaction,
        // such as new requests or a page change, run.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    static void clickDialogButton(int which) {
        // Always acts on the most recently shown AlertDialog. which is a DialogInterface constant
        // such as BUTTON_POSITIVE or BUTTON_NEGATIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        settle();
    }

    // ---------------------------------------------------------------------------------- J17

    @Test
    public void satinAlOpensCheckoutWithTheTotal() throws Exception {
        // The basket passes the total to the checkout as the formatted "TotalPrice" extra, with a
        // comma decimal and TL suffix. The checkout shows the same text and starts on step 0.
        CheckoutActivity checkout = startCheckout();
        assertEquals("134,60 TL", checkout.getIntent().getStringExtra("TotalPrice"));
        assertEquals("134,60 TL", text(checkout, R.id.checkout_total_price_amount));
        assertEquals(0, page(checkout));
    }

    @Test
    public void satinAlLoggedOutAsksForTheLoginAndGoesOnAfterIt() throws Exception {
        // No logIn here: the cart is filled while logged out, so the buy click has to ask for the
        // login first.
        MainActivity main = startApp();
        call("POST", "shopping-carts/items", CART);
        // The controller is kept so the basket can be paused and resumed after the login screen,
        // as it would be when returning to it.
        ActivityController<BasketActivity> controller = Robolectric.buildActivity(BasketActivity.class,
                new Intent(main, BasketActivity.class)).setup();
        settle();
        BasketActivity basket = controller.get();
        basket.findViewById(R.id.basket_complete).performClick();
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Üye Girişi Yapmalısınız", shadowOf(dialog).getTitle().toString());
        // The positive button of the login prompt opens LoginActivity from the basket.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        LoginActivity login = follow(basket, LoginActivity.class);
        submitLogin(login, DEMO_EMAIL, DEMO_PASSWORD);
        // After the login, the test expects the basket's pause and resume to carry on into the
        // checkout without a second tap, with the same total.
        controller.pause().resume();
        CheckoutActivity checkout = follow(basket, CheckoutActivity.class);
        assertEquals("134,60 TL", checkout.getIntent().getStringExtra("TotalPrice"));
    }

    /** Issue 4: POST checkouts answers 400 {result: minimum} below the minimum basket. */
    @Test
    public void satinAlBelowTheMinimumBasketShowsTheMinimum() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        // A single unit of product 1001, which the dialog below reports as under the 40,00 TL
        // minimum basket.
        call("POST", "shopping-carts/items", "{\"product_1001\":\"1\"}");
        BasketActivity basket = openBasket(main);
        basket.findViewById(R.id.basket_complete).performClick();
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sepetiniz minimum 40,00 TL olmalıdır.", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("40,00 TL altındaki siparişleri teslim edemiyoruz."));
    }

    @Test
    public void satinAlWithAProductGoneShowsTheUpdatedBasket() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        call("POST", "shopping-carts/items", CART);
        BasketActivity basket = openBasket(main);
        // The availability changes only after the basket has loaded, so the basket still lists the
        // product. It is the buy request that finds the product gone, and the dialog then names
        // the removed "Domates 1 kg".
        ShopServer.setAvailability(1001, "03");
        basket.findViewById(R.id.basket_complete).performClick();
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sepetiniz güncellendi", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("sepetinizden çıkarıldı:\nDomates 1 kg"));
    }

    // ---------------------------------------------------------------------------------- J18, J20, J22, J23

    @Test
    public void orderPaidCashAtTheDoorIsAmongTheCurrentOrders() throws Exception {
        CheckoutActivity checkout = startCheckout();
        // Opens the home-address option. The test then fills only the building field, since the
        // other levels come preselected.
        checkout.findViewById(R.id.checkout_address_fromAddress).performClick();
        settle();
        // the new-address form starts at the user's own district
        assertEquals("Moda", ((Option) ((Spinner) checkout.findViewById(R.id.address_district)).getSelectedItem()).getOptionName());
        ((EditText) checkout.findViewById(R.id.address_site)).setText("No 7 D 2");
        // Saving answers with a dialog instead of a page change, so the wait is for that dialog
        // rather than a plain settle.
        checkout.findViewById(R.id.address_save).performClick();
        idleUntil("the address to be saved", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Adresiniz kaydedildi ve seçildi.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Accepting the dialog selects the saved address and moves the checkout to the delivery
        // step.
        assertEquals(1, page(checkout));
        // A slot row for a home address ends in a TL amount, compared with the "/ 0,00 TL" rows
        // that follow a delivery point.
        assertTrue(visibleText(checkout.findViewById(R.id.checkout_schedule_timepicker)).endsWith(" TL\n"));
        checkout.findViewById(R.id.checkout_schedule_continue).performClick();
        settle();
        assertEquals(2, page(checkout));
        assertEquals("Kapıda nakit ödeme", text(checkout, R.id.checkout_payment_cash_text));
        // Option, agreement box and complete button are clicked in that order. The complete click
        // is what starts OrderTakenActivity, and the checkout ends with RESULT_OK.
        checkout.findViewById(R.id.checkout_payment_cash).performClick();
        checkout.findViewById(R.id.checkout_payment_cash_accept).performClick();
        checkout.findViewById(R.id.checkout_payment_cash_complete).performClick();
        OrderTakenActivity taken = follow(checkout, OrderTakenActivity.class);
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
        // The current purchases arrive as an array, which call wraps under "data".
        JSONArray current = call("GET", "purchases/current", null).getJSONArray("data");
        assertEquals(1, current.length());
        assertEquals("CASH_BY_HAND", current.getJSONObject(0).getString("paymentType"));
        // The stored address details begin with the typed building text and then the district, as
        // selected in the form.
        assertTrue(current.getJSONObject(0).getString("addressDetails").startsWith("No 7 D 2, Moda"));
        assertEquals("Nakit ödeme", text(taken, R.id.order_taken_paymentType));
    }

    // ---------------------------------------------------------------------------------- J18

    @Test
    public void deliveryPointLeadsToFreeSlotsAndPaymentAtThePoint() throws Exception {
        CheckoutActivity checkout = startCheckout();
        View point = firstPoint(openDeliveryPoints(checkout));
        // The first point row is expected to belong to the user's district.
        assertTrue(visibleText(point).startsWith("Moda Teslimat Noktası"));
        point.performClick();
        settle();
        assertEquals(1, page(checkout));
        // A delivery point offers slots at 0,00 TL.
        assertTrue(visibleText(checkout.findViewById(R.id.checkout_schedule_timepicker)).endsWith("/ 0,00 TL\n"));
        checkout.findViewById(R.id.checkout_schedule_continue).performClick();
        settle();
        assertEquals(2, page(checkout));
        // The cash option's label depends on the chosen delivery: at a point it reads as payment
        // at the point, not at the door.
        assertEquals("Teslimat noktasında nakit ödeme", text(checkout, R.id.checkout_payment_cash_text));
    }

    @Test
    public void newAddressFormChecksEachLevelAndRefusesAnUnservedRegion() throws Exception {
        CheckoutActivity checkout = startCheckout();
        checkout.findViewById(R.id.checkout_address_fromAddress).performClick();
        settle();
        Spinner city = checkout.findViewById(R.id.address_city);
        // "İl Seçiniz" is the prompt row. Choosing it clears the city, so the first save reports
        // the province. Each later save reports the next missing level in order: town, district,
        // then building number.
        select(city, "İl Seçiniz");
        checkout.findViewById(R.id.address_save).performClick();
        // No settle is needed before the toast check, because these checks reject the save before
        // any request is sent.
        assertEquals("Lütfen ilinizi seçiniz!", ShadowToast.getTextOfLatestToast());
        select(city, "Ankara");
        checkout.findViewById(R.id.address_save).performClick();
        assertEquals("Lütfen ilçenizi seçiniz!", ShadowToast.getTextOfLatestToast());
        select(checkout.findViewById(R.id.address_town), "Çankaya");
        checkout.findViewById(R.id.address_save).performClick();
        assertEquals("Lütfen mahallenizi seçiniz!", ShadowToast.getTextOfLatestToast());
        select(checkout.findViewById(R.id.address_district), "Kızılay");
        checkout.findViewById(R.id.address_save).performClick();
        assertEquals("Lütfen Bina ve Daire No giriniz!", ShadowToast.getTextOfLatestToast());
        ((EditText) checkout.findViewById(R.id.address_site)).setText("No 1");
        checkout.findViewById(R.id.address_save).performClick();
        // With every field filled, the save goes to the server, which refuses the region with a
        // dialog. The checkout stays on step 0.
        settle();
        assertEquals("İşleminiz tamamlanamadı", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, page(checkout));
    }

    @Test
    public void savedAddressIsListedOnStepOneAndLeadsToTheDeliveryStep() throws Exception {
        CheckoutActivity checkout = startCheckout();
        checkout.findViewById(R.id.checkout_address_fromAddress).performClick();
        settle();
        // The test takes the container's second child as the first saved address row. Clicking it
        // selects that address for the checkout.
        View saved = ((ViewGroup) checkout.findViewById(R.id.checkout_address_fromAddress_container)).getChildAt(1);
        assertEquals("Moda Caddesi, No 5 D 3, Moda, Kadıköy / İstanbul", ((TextView) saved.findViewById(R.id.address_item_text)).getText().toString());
        saved.performClick();
        settle();
        assertEquals(1, page(checkout));
        // The id of the user's first address on the server must equal the addressId returned by
        // GET checkouts. This shows the row click sent the chosen address to the checkout.
        String savedId = ShopServer.userState(DEMO_EMAIL).getJSONArray("addresses").getJSONObject(0).getString("id");
        assertEquals(savedId, call("GET", "checkouts", null).getJSONArray("data").getJSONObject(0).getString("addressId"));
    }

    @Test
    public void newAddressInAnotherTownOrCityIsPickedDownToTheStreet() throws Exception {
        CheckoutActivity checkout = startCheckout();
        checkout.findViewById(R.id.checkout_address_fromAddress).performClick();
        settle();
        // Each row gives city, town, district and street. The second row switches city, so the
        // lower lists must reload from scratch. The select calls go top down because each list is
        // loaded only after its parent's selection.
        String[][] places = {{"İstanbul", "Beşiktaş", "Levent", "Levent Caddesi"}, {"Ankara", "Çankaya", "Bahçelievler", "Aşkabat Caddesi"}};
        for (String[] place : places) {
            select(checkout.findViewById(R.id.address_city), place[0]);
            select(checkout.findViewById(R.id.address_town), place[1]);
            select(checkout.findViewById(R.id.address_district), place[2]);
            select(checkout.findViewById(R.id.address_street), place[3]);
            ((EditText) checkout.findViewById(R.id.address_site)).setText("No 2");
            checkout.findViewById(R.id.address_save).performClick();
            settle();
            assertEquals("Adresiniz kaydedildi ve seçildi.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(1, page(checkout));
            JSONArray addresses = ShopServer.userState(DEMO_EMAIL).getJSONArray("addresses");
            // The newest address is the last one in the server's list, and its street must be the
            // one picked.
            assertEquals(place[3], addresses.getJSONObject(addresses.length() - 1).getString("street"));
            // The step-one tab takes the pager back to page 0, so the next loop iteration starts
            // from the address step again.
            checkout.findViewById(R.id.checkout_step_one).performClick();
            settle();
        }
    }

    @Test
    public void pointWithoutAPhoneAsksForItAndGoesOnAfterTheVerificationScreen() throws Exception {
        MainActivity main = startApp();
        // Registers a new user without a phone number, then logs in through the real login screen
        // so the app holds that user's session.
        call("POST", "users", "{\"firstName\":\"Can\",\"lastName\":\"Demir\",\"email\":\"can@weldavel.test\","
                + "\"password\":\"can123\",\"cityId\":34,\"townId\":1,\"districtId\":5}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(main, LoginActivity.class)).setup().get();
        submitLogin(login, "can@weldavel.test", "can123");
        // Gives the user a saved home address through the client before the checkout opens. It is
        // listed later on step 1.
        call("POST", "users/addresses", "{\"addrName\":\"Ev\",\"cityId\":\"34\",\"townId\":1,\"districtId\":5,\"streetId\":0,\"siteName\":\"No 9\"}");
        call("POST", "shopping-carts/items", CART);
        CheckoutActivity checkout = buy(openBasket(main));
        ViewGroup points = openDeliveryPoints(checkout);
        // The first tap on a point is refused with a toast because the profile lacks a phone
        // number. The phone field then appears inside the point container.
        firstPoint(points).performClick();
        assertEquals("Lütfen Telefon numaranızı kontrol ediniz.", ShadowToast.getTextOfLatestToast());
        ((EditText) points.findViewById(R.id.new_phone_number)).setText("0(555) 123 45 67");
        // With a number typed, the same point tap saves the phone and opens the verification
        // screen from the checkout.
        firstPoint(points).performClick();
        UnverifiedPhoneActivity verify = follow(checkout, UnverifiedPhoneActivity.class);
        // Non-digits are stripped before comparing, so any formatting the app or server stores
        // around the number does not matter.
        assertTrue(ShopServer.userState("can@weldavel.test").getJSONObject("profile").getString("phoneNumber").replaceAll("\\D", "").endsWith("5551234567"));
        verify.findViewById(R.id.unverified_phone_continue_button).performClick();
        // Continuing finishes the verification screen. Handing its result back lets the checkout
        // go on to the delivery step for the chosen point.
        returnResult(checkout, verify);
        assertEquals(1, page(checkout));
        assertTrue(visibleText(checkout.findViewById(R.id.checkout_schedule_timepicker)).endsWith("/ 0,00 TL\n"));
        // the saved addresses came with the return: back on step 1, the saved one is chosen instead
        checkout.findViewById(R.id.checkout_step_one).performClick();
        // After returning to step one, the saved-address list is opened, and the address added
        // through the client is now offered.
        checkout.findViewById(R.id.checkout_address_fromAddress).performClick();
        settle();
        View saved = ((ViewGroup) checkout.findViewById(R.id.checkout_address_fromAddress_container)).getChildAt(1);
        assertEquals("No 9, Moda, Kadıköy / İstanbul", ((TextView) saved.findViewById(R.id.address_item_text)).getText().toString());
        saved.performClick();
        settle();
        assertEquals(1, page(checkout));
        // The home address's slot rows do not end in "/ 0,00 TL", so choosing it really replaced
        // the point.
        assertTrue(!visibleText(checkout.findViewById(R.id.checkout_schedule_timepicker)).endsWith("/ 0,00 TL\n"));
    }

    // ---------------------------------------------------------------------------------- J19

    @Test
    public void addressScreenInCheckoutSavesAndSelectsTheAddress() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        // The address screen is opened the way the checkout opens it, with isCheckout set and its
        // first lists loaded.
        AddressActivity address = addressScreen(main).get();
        select(address.findViewById(R.id.address_city), "İstanbul");
        select(address.findViewById(R.id.address_town), "Kadıköy");
        select(address.findViewById(R.id.address_district), "Fenerbahçe");
        ((EditText) address.findViewById(R.id.address_site)).setText("No 3");
        address.findViewById(R.id.address_save).performClick();
        // Saving finishes the screen once the server has answered, so the wait is on isFinishing
        // rather than a settle.
        idleUntil("the address to be saved", address::isFinishing);
        assertEquals("Adres eklendi.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        JSONArray addresses = ShopServer.userState(DEMO_EMAIL).getJSONArray("addresses");
        // The new address is last in the server's list, with the chosen district.
        assertEquals("Fenerbahçe", addresses.getJSONObject(addresses.length() - 1).getString("district"));
    }

    @Test
    public void addressScreenTakesThePhoneAsTypedAfterTheSeededZero() throws Exception {
        MainActivity main = startApp();
        call("POST", "users", "{\"firstName\":\"Can\",\"lastName\":\"Demir\",\"email\":\"can@weldavel.test\","
                + "\"password\":\"can123\",\"cityId\":34,\"townId\":1,\"districtId\":5}");
        submitLogin(Robolectric.buildActivity(LoginActivity.class, new Intent(main, LoginActivity.class)).setup().get(),
                "can@weldavel.test", "can123");
        AddressActivity address = addressScreen(main).get();
        // This test starts from a user registered without a phone, so the field starts from what
        // the screen itself seeds.
        EditText phone = address.findViewById(R.id.new_phone_number);
        phone.requestFocus();
        // Digits are sent as key presses so the field's input formatting sees each keystroke. The
        // digit keycodes are consecutive, so KEYCODE_0 + ('5' - '0') is KEYCODE_5.
        for (char digit : "5551234567".toCharArray()) {
            phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit - '0'));
        }
        // The typed ten digits follow the seeded leading zero, grouped with parentheses and
        // spaces.
        assertEquals("0(555) 123 4567", phone.getText().toString());
    }

    @Test
    public void addressScreenFilledByTheLocationReportsAnUnservedRegion() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        AddressActivity address = addressScreen(main).get();
        select(address.findViewById(R.id.address_city), "İstanbul");
        select(address.findViewById(R.id.address_town), "Beşiktaş");
        // Finding the location registers a location listener. The simulated fix below is delivered
        // to that listener.
        address.findViewById(R.id.address_findLocation).performClick();
        // Town and city were chosen in İstanbul first, so the test checks that the located place
        // overrides them.
        shadowOf(AccountTest.locationManager()).simulateLocation(AccountTest.fix(39.9208, 32.8541)); // Kızılay, Ankara
        // Waits until the district spinner shows the located district, which means the whole chain
        // of lists has reloaded for the fix.
        idleUntil("the located district", () -> "Kızılay".equals(AccountTest.shownOption(address, R.id.address_district)));
        ((EditText) address.findViewById(R.id.address_site)).setText("No 1");
        address.findViewById(R.id.address_save).performClick();
        idleUntil("the refusal", address::isFinishing);
        // The refused region ends the screen with result code 601 instead of RESULT_OK.
        assertEquals(601, shadowOf(address).getResultCode());
    }

    @Test
    public void addressScreenLeftWhileLocatingStopsLocating() {
        MainActivity main = startApp();
        logIn(main);
        ActivityController<AddressActivity> address = addressScreen(main);
        address.get().findViewById(R.id.address_findLocation).performClick();
        // Leaving the screen mid-search must unregister the location listener. Otherwise the
        // location manager would keep calling a destroyed activity.
        address.pause().stop().destroy();
        assertTrue(shadowOf(AccountTest.locationManager()).getLocationUpdateListeners().isEmpty());
    }

    /** The address screen as the checkout opens it, once its first lists have come. */
    static ActivityController<AddressActivity> addressScreen(MainActivity main) {
        // The isCheckout extra marks the screen as opened from the checkout. settle lets its first
        // lists load before a test selects from them.
        ActivityController<AddressActivity> address = Robolectric.buildActivity(AddressActivity.class,
                new Intent(main, AddressActivity.class).putExtra("isCheckout", true)).setup();
        settle();
        return address;
    }

    // ---------------------------------------------------------------------------------- J20

    @Test
    public void deliveryStepRefusesThePromptRowAndAFullSlot() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        // five orders fill the last offered date's evening slot (18:00-21:00, id 2)
        JSONArray dates = call("GET", "delivery-dates", null).getJSONArray("data");
        // The last offered delivery date, with the evening slot at id 2 per the comment above.
        // Five orders there should leave the slot shown as full.
        String last = dates.getString(dates.length() - 1);
        // Each order uses the demo user's first saved address.
        String home = ShopServer.userState(DEMO_EMAIL).getJSONArray("addresses").getJSONObject(0).getString("id");
        // Each pass places one order through the same steps the app takes: fill the cart, open a
        // checkout, set its address, book the slot, pay cash. Each request depends on the one
        // before.
        for (int i = 0; i < 5; i++) {
            call("POST", "shopping-carts/items", CART);
            call("POST", "checkouts", null);
            call("PUT", "checkouts/addresses", "{\"addressId\":\"" + home + "\"}");
            call("PUT", "checkouts/scheduleInfo-v2", "{\"deliveryTimeId\":2,\"deliveryDateString\":\"" + last + "\"}");
            call("POST", "purchases/cash-by-hand", null);
        }
        // A sixth cart for the run through the screens below.
        call("POST", "shopping-carts/items", CART);
        CheckoutActivity checkout = buy(openBasket(main));
        firstPoint(openDeliveryPoints(checkout)).performClick();
        // Tasks run one at a time until the pager reaches step 1, or up to thirty seconds. This
        // stops the test while the slot list is still loading, so the prompt row is what the wheel
        // shows.
        for (long end = System.currentTimeMillis() + 30_000; page(checkout) != 1 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // a task at a time: the step opens, its slots still to come
        }
        checkout.loadingDialog.onBackPressed(); // back closes the loading dialog
        // Continuing with no slot chosen is refused.
        checkout.findViewById(R.id.checkout_schedule_continue).performClick();
        assertEquals("Lütfen önce teslimat tarihi ve saatini seçiniz!", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next assertion prove that a new toast was shown, since it
        // expects the same text as the one before.
        ShadowToast.reset();
        settle();
        WheelView time = checkout.findViewById(R.id.checkout_schedule_timepicker);
        // Index 0 is the prompt row, so turning the wheel there still counts as no choice.
        turn(checkout, time, 0);
        checkout.findViewById(R.id.checkout_schedule_continue).performClick();
        assertEquals("Lütfen önce teslimat tarihi ve saatini seçiniz!", ShadowToast.getTextOfLatestToast());
        // Moving the date wheel to the last date loads that date's slots. The wait then holds
        // until item 3's text carries the full marker.
        turn(checkout, checkout.findViewById(R.id.checkout_schedule_datepicker), dates.length() - 1);
        idleUntil("the last date's slots", () -> visibleText(time.getViewAdapter().getItem(3, null, time)).contains("Dolu"));
        // Item 3 is the evening slot the five orders filled. Continuing on it is refused with the
        // full-vehicle toast, and the checkout stays on step 1.
        turn(checkout, time, 3);
        assertEquals("18:00 - 21:00 / Dolu\n", visibleText(time));
        checkout.findViewById(R.id.checkout_schedule_continue).performClick();
        assertEquals("Seçtiğiniz saatte aracımız doludur. Lütfen başka bir tarih seçiniz.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, page(checkout));
    }

    @Test
    public void productGoneByTheScheduleOffersAlternativesThenThePayment() throws Exception {
        CheckoutActivity checkout = startCheckout();
        firstPoint(openDeliveryPoints(checkout)).performClick();
        settle();
        // The product becomes unavailable between the address and schedule steps, so the
        // scheduling request is what reports it and offers alternatives.
        ShopServer.setAvailability(1001, "03");
        checkout.findViewById(R.id.checkout_schedule_continue).performClick();
        AlternativeProductsActivity alternatives = follow(checkout, AlternativeProductsActivity.class);
        // The alternatives screen shows the price difference its products make, and names the
        // product that cannot be delivered on the chosen date.
        assertEquals("Fiyat farkı: 44,70 TL", text(alternatives, R.id.alternative_products_price));
        assertEquals("Sepetinizdeki Domates 1 kg ürünleri seçtiğiniz tarihte teslim edilemiyor.",
                text(alternatives, R.id.alternative_products_message));
        alternatives.findViewById(R.id.alternative_products_continue).performClick();
        // Continuing finishes the alternatives screen. Its result lets the checkout move on to
        // payment.
        returnResult(checkout, alternatives);
        assertEquals(2, page(checkout));
    }

    // ---------------------------------------------------------------------------------- J21

    @Test
    public void couponAndTazeparaApplyRemoveAndReachThePayment() throws Exception {
        CheckoutActivity checkout = startCheckout();
        toPayment(checkout);
        assertEquals("Kupon veya Tazepara Kullan", text(checkout, R.id.checkout_coupon_button));
        checkout.findViewById(R.id.checkout_coupon_button).performClick();
        CouponActivity coupon = follow(checkout, CouponActivity.class);
        EditText code = coupon.findViewById(R.id.coupon_edit_text);
        // An empty code is rejected on the screen itself, with no request and so no settle before
        // the check.
        coupon.findViewById(R.id.coupon_button).performClick();
        assertEquals("Lütfen kupon kodunuzu giriniz.", text(coupon, R.id.coupon_information_text_view));
        code.setText("YOKBOYLE");
        coupon.findViewById(R.id.coupon_button).performClick();
        settle();
        // Each coupon answer is checked in turn: an unknown code, then a valid one.
        assertEquals("Geçersiz kupon kodu.", text(coupon, R.id.coupon_information_text_view));    // ERROR
        code.setText("HOSGELDIN");
        coupon.findViewById(R.id.coupon_button).performClick();
        settle();
        assertEquals("Kupon indiriminiz uygulanmıştır.", text(coupon, R.id.coupon_information_text_view)); // SUCCESS
        // Using the in-app currency after a coupon removes the coupon, warns, and resets the
        // coupon button to "Kullan".
        coupon.findViewById(R.id.coupon_coin_button).performClick();
        settle();
        assertEquals("Tazepara indirimi kupon indirimi ile birleştirilemez. Kupon indiriminiz kaldırılmıştır.",
                text(coupon, R.id.coupon_coin_information_text_view));                               // WARNING
        assertEquals("Kullan", text(coupon, R.id.coupon_button));
        // A second tap on the same button removes the currency discount again.
        coupon.findViewById(R.id.coupon_coin_button).performClick();
        settle();
        assertEquals("Tazepara indiriminiz kaldırılmıştır.", text(coupon, R.id.coupon_coin_information_text_view));
        // The code field still holds the valid code, so the coupon button applies it once more
        // before continuing.
        coupon.findViewById(R.id.coupon_button).performClick();
        settle();
        coupon.findViewById(R.id.coupon_continue_button).performClick();
        returnResult(checkout, coupon);
        View payment = pageWith(checkout, R.id.checkout_coupon_button);
        // The discounted total, read on the payment page, is 124,60 TL, which is 10,00 TL below
        // the 134,60 TL cart.
        assertEquals("124,60 TL", ((TextView) payment.findViewById(R.id.checkout_discount_price_amount)).getText().toString());
        // a campaign card does not go with the coupon (444): the user keeps the coupon
        checkout.findViewById(R.id.checkout_payment_onlineCreditCard).performClick();
        ((EditText) checkout.findViewById(R.id.credit_card_number)).setText("4543 21");
        // Typing only the card prefix is enough for the screen to check the card's campaign after
        // settling. That campaign cannot be combined with the coupon.
        settle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .endsWith("Bahar Sepeti hediye kampanyamız kupon kodu veya Tazepara ile birleştirilemez. Hangi kampanyadan yararlanmak istersiniz?"));
        // The negative button keeps the coupon, and the test then pays cash instead.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        checkout.findViewById(R.id.checkout_payment_cash).performClick();
        checkout.findViewById(R.id.checkout_payment_cash_accept).performClick();
        checkout.findViewById(R.id.checkout_payment_cash_complete).performClick();
        follow(checkout, OrderTakenActivity.class);
        // The stored order keeps the coupon's discount.
        assertEquals(1000, ShopServer.userState(DEMO_EMAIL).getJSONArray("orders").getJSONObject(0).getInt("voucherDiscount"));
    }

    // ---------------------------------------------------------------------------------- J22

    /** Fills the new-card form of the opened online-card option with a card that has no campaign. */
    static void fillCard(CheckoutActivity checkout) {
        ((EditText) checkout.findViewById(R.id.credit_card_number)).setText("4111 1111 1111 1111");
        ((Spinner) checkout.findViewById(R.id.credit_card_month)).setSelection(12);
        ((Spinner) checkout.findViewById(R.id.credit_card_year)).setSelection(3);
        // Gives the posted selection callbacks of the month and year spinners time to run before
        // the remaining fields are filled.
        idleFor(100);
        ((EditText) checkout.findViewById(R.id.credit_card_cvv)).setText("123");
        ((EditText) checkout.findViewById(R.id.credit_card_name)).setText("Ayşe Yılmaz");
        // Ticking the agreement is the last field the form checks before sending.
        checkout.findViewById(R.id.credit_card_policy_checkbox).performClick();
    }

    @Test
    public void cardPaymentDeclinedShowsTheBanksAnswer() throws Exception {
        CheckoutActivity checkout = startCheckout();
        toPayment(checkout);
        checkout.findViewById(R.id.checkout_payment_onlineCreditCard).performClick();
        fillCard(checkout);
        // This test does not call setCardPaymentsAccepted(true) as the next one does. The server
        // declines, the dialog reports the full amount as not collected, and no order is stored.
        checkout.findViewById(R.id.credit_card_complete).performClick();
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Kartınızdan 134,60 TL tahsil edilemedi."));
        assertEquals(0, ShopServer.userState(DEMO_EMAIL).getJSONArray("orders").length());
    }

    @Test
    public void cardPaymentAcceptedSavesTheCardAndConfirmsTheOrder() throws Exception {
        ShopServer.setCardPaymentsAccepted(true);
        CheckoutActivity checkout = startCheckout();
        toPayment(checkout);
        checkout.findViewById(R.id.checkout_payment_onlineCreditCard).performClick();
        fillCard(checkout);
        // Ticking save card shows the card-name field that the alias is typed into.
        checkout.findViewById(R.id.credit_card_save_checkbox).performClick();
        ((EditText) checkout.findViewById(R.id.credit_card_card_name)).setText("Maaş kartım");
        checkout.findViewById(R.id.credit_card_complete).performClick();
        OrderTakenActivity taken = follow(checkout, OrderTakenActivity.class);
        assertEquals("Online kredi kartı ile ödeme", text(taken, R.id.order_taken_paymentType));
        JSONObject state = ShopServer.userState(DEMO_EMAIL);
        assertEquals("IYZICO_CARD", state.getJSONArray("orders").getJSONObject(0).getString("paymentType"));
        // The saved card carries the alias typed in the form.
        assertEquals("Maaş kartım", state.getJSONArray("cards").getJSONObject(0).getString("cardAliasName"));
    }

    /** An earlier order paid with a saved card (through the app's client), then a full cart again. */
    static void orderWithSavedCard(String number, String alias) throws Exception {
        // Places a whole order with a card it saves along the way. The next checkout then lists
        // that card as saved, and the refilled cart is ready for it.
        String home = ShopServer.userState(DEMO_EMAIL).getJSONArray("addresses").getJSONObject(0).getString("id");
        call("POST", "shopping-carts/items", CART);
        call("POST", "checkouts", null);
        call("PUT", "checkouts/addresses", "{\"addressId\":\"" + home + "\"}");
        call("POST", "purchases/iyzico-save", "{\"cardNumber\":\"" + number + "\",\"expireYear\":\"35\",\"expireMonth\":\"12\","
                + "\"cvc\":\"123\",\"cardholderName\":\"Ayşe Yılmaz\",\"cardName\":\"" + alias + "\"}");
        call("POST", "shopping-carts/items", CART);
    }

    @Test
    public void savedCardWithABankCampaignShowsTheRewardAndPays() throws Exception {
        ShopServer.setCardPaymentsAccepted(true);
        MainActivity main = startApp();
        logIn(main);
        orderWithSavedCard("5528 7912 3456 7895", "Bonus");
        // buyToTheEnd is used so this test owns the checkout's controller and can destroy it at
        // the end.
        ActivityController<CheckoutActivity> controller = buyToTheEnd(openBasket(main));
        CheckoutActivity checkout = controller.get();
        toPayment(checkout);
        View payment = pageWith(checkout, R.id.checkout_coupon_button);
        // The saved card's campaign shows as text on the payment page and in the snackbar. The
        // saved number is masked except its first six and last four digits.
        assertEquals("BONUS KART İNDİRİMİ +10,00 YÜCOIN ", ((TextView) payment.findViewById(R.id.checkout_promotion_coupon_text)).getText().toString());
        assertEquals("Bonus Kart İndirimi +10,00 Yüavantaj Puanı", text(checkout, R.id.snackbar_txt));
        assertEquals("5528 79** **** 7895", text(checkout, R.id.credit_card_item_number));
        checkout.findViewById(R.id.checkout_payment_onlineCreditCard).performClick();
        // Completing before ticking the agreement only sets an error on the agreement text.
        checkout.findViewById(R.id.checkout_payment_onlineCreditCard_complete).performClick();
        assertEquals("Mesafeli satış sözleşmesini kabul etmeniz gerekiyor!", error(checkout, R.id.checkout_payment_onlineCreditCard_accept_text));
        checkout.findViewById(R.id.checkout_payment_onlineCreditCard_accept).performClick();
        checkout.findViewById(R.id.checkout_payment_onlineCreditCard_complete).performClick();
        follow(checkout, OrderTakenActivity.class);
        assertEquals("Online kredi kartı ile ödendi (5528 79** **** 7895)",
                ShopServer.userState(DEMO_EMAIL).getJSONArray("orders").getJSONObject(1).getString("status"));
        controller.pause().stop().destroy(); // the finished checkout goes before the snackbar's ten seconds
        // Ten seconds of idle time lets the snackbar's timer run out after the checkout is gone.
        idleFor(10_000);
    }

    @Test
    public void savedCardDeletedLeavesTheOtherCardsBinToCheck() throws Exception {
        ShopServer.setCardPaymentsAccepted(true);
        MainActivity main = startApp();
        logIn(main);
        orderWithSavedCard("4543 2112 3456 7898", "Bahar");
        orderWithSavedCard("4111 1111 1111 1111", "Maaş");
        CheckoutActivity checkout = buy(openBasket(main));
        toPayment(checkout);
        ViewGroup cards = checkout.findViewById(R.id.checkout_payment_onlineCreditCard_list);
        // Deletes the first card in the list, then confirms in the dialog.
        cards.getChildAt(0).findViewById(R.id.credit_card_item_delete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Only the second saved card remains, shown masked.
        assertEquals("4111 11** **** 1111", text(checkout, R.id.credit_card_item_number));
        checkout.findViewById(R.id.checkout_payment_onlineCreditCard).performClick();
        // Opening the online-card option settles any campaign check. The latest dialog is still
        // the delete confirmation, so no campaign dialog was opened.
        settle();
        // the remaining card's BIN has no campaign: no offer of the deleted card's campaign
        assertEquals("Kredi Kartını Sil", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void anotherCardThanTheSavedOnePaysOnItsOwnScreen() throws Exception {
        ShopServer.setCardPaymentsAccepted(true);
        MainActivity main = startApp();
        logIn(main);
        orderWithSavedCard("4111 1111 1111 1111", "Maaş");
        CheckoutActivity checkout = buy(openBasket(main));
        toPayment(checkout);
        // Choosing a card other than the saved one opens a separate screen for it.
        checkout.findViewById(R.id.checkout_payment_onlineCreditCard_new).performClick();
        AddCreditCardActivity other = follow(checkout, AddCreditCardActivity.class);
        ((EditText) other.findViewById(R.id.credit_card_number)).setText("5528 7912 3456 7895");
        ((Spinner) other.findViewById(R.id.credit_card_month)).setSelection(12);
        ((Spinner) other.findViewById(R.id.credit_card_year)).setSelection(3);
        idleFor(100);
        ((EditText) other.findViewById(R.id.credit_card_cvv)).setText("123");
        ((EditText) other.findViewById(R.id.credit_card_name)).setText("Ayşe Yılmaz");
        other.findViewById(R.id.credit_card_policy_checkbox).performClick();
        other.findViewById(R.id.credit_card_complete).performClick();
        // That screen finishes once its payment has been answered. Its result is handed back and
        // the checkout then opens the confirmation.
        idleUntil("the card payment", other::isFinishing);
        returnResult(checkout, other);
        OrderTakenActivity taken = follow(checkout, OrderTakenActivity.class);
        assertEquals("Online kredi kartı ile ödeme", text(taken, R.id.order_taken_paymentType));
        // Orders paid through this screen are stored as CREDIT_CARD, the second order after the
        // one placed with the saved card.
        assertEquals("CREDIT_CARD", ShopServer.userState(DEMO_EMAIL).getJSONArray("orders").getJSONObject(1).getString("paymentType"));
    }

    @Test
    public void newCardFormChecksItsSevenFieldsInOrder() throws Exception {
        CheckoutActivity checkout = startCheckout();
        toPayment(checkout);
        checkout.findViewById(R.id.checkout_payment_onlineCreditCard).performClick();
        View complete = checkout.findViewById(R.id.credit_card_complete);
        ((EditText) checkout.findViewById(R.id.credit_card_number)).setText("41111"); // the form makes it "4111 1"
        ((EditText) checkout.findViewById(R.id.credit_card_number)).setText("4111 1111 1111");
        // Twelve digits are refused. Each later click reports the next unfilled field in order:
        // number, month, year, CVV, name, card name when saving, then the agreement. Text fields
        // use setError and the spinners use toasts.
        complete.performClick();
        assertEquals("Lütfen 16 haneli kredi kartı numaranızı giriniz!", error(checkout, R.id.credit_card_number));
        ((EditText) checkout.findViewById(R.id.credit_card_number)).setText("4111 1111 1111 1111");
        complete.performClick();
        assertEquals("Lütfen kartınızın son kullanma ayını seçiniz.", ShadowToast.getTextOfLatestToast());
        ((Spinner) checkout.findViewById(R.id.credit_card_month)).setSelection(12);
        idleFor(100);
        complete.performClick();
        assertEquals("Lütfen kartınızın son kullanma yılını seçiniz.", ShadowToast.getTextOfLatestToast());
        ((Spinner) checkout.findViewById(R.id.credit_card_year)).setSelection(3);
        idleFor(100);
        complete.performClick();
        assertEquals("Lütfen 3 haneli, kredi kartınızın arkasında bulunan CVV kodunu giriniz.", error(checkout, R.id.credit_card_cvv));
        ((EditText) checkout.findViewById(R.id.credit_card_cvv)).setText("123");
        complete.performClick();
        assertEquals("Lütfen kredi kartı üzerinde bulunan ad ve soyad bilgilerini giriniz.", error(checkout, R.id.credit_card_name));
        ((EditText) checkout.findViewById(R.id.credit_card_name)).setText("Ayşe Yılmaz");
        // Ticking save card adds the card-name requirement, and unticking it again lets validation
        // move on to the agreement.
        checkout.findViewById(R.id.credit_card_save_checkbox).performClick();
        complete.performClick();
        assertEquals("Lütfen kredi kartınıza bir isim veriniz.", error(checkout, R.id.credit_card_card_name));
        checkout.findViewById(R.id.credit_card_save_checkbox).performClick();
        complete.performClick();
        assertEquals("Mesafeli satış sözleşmesini kabul etmeniz gerekiyor!", error(checkout, R.id.credit_card_policy_text));
        // Validation never let the form reach the server, so after settling no order exists.
        settle();
        assertEquals(0, ShopServer.userState(DEMO_EMAIL).getJSONArray("orders").length());
    }

    @Test
    public void cardAtTheDoorNeedsTheAgreement() throws Exception {
        CheckoutActivity checkout = startCheckout();
        toPayment(checkout);
        checkout.findViewById(R.id.checkout_payment_doorCreditCard).performClick();
        // Paying by card at the door also requires the agreement, and is stored as
        // CREDIT_CARD_BY_HAND.
        checkout.findViewById(R.id.checkout_payment_doorCreditCard_complete).performClick();
        assertEquals("Mesafeli satış sözleşmesini kabul etmeniz gerekiyor!", error(checkout, R.id.checkout_payment_doorCreditCard_accept_text));
        checkout.findViewById(R.id.checkout_payment_doorCreditCard_accept).performClick();
        checkout.findViewById(R.id.checkout_payment_doorCreditCard_complete).performClick();
        OrderTakenActivity taken = follow(checkout, OrderTakenActivity.class);
        assertEquals("Kredi kartı ile ödeme", text(taken, R.id.order_taken_paymentType));
        assertEquals("CREDIT_CARD_BY_HAND", ShopServer.userState(DEMO_EMAIL).getJSONArray("orders").getJSONObject(0).getString("paymentType"));
    }

    @Test
    public void campaignCardOffersTheCampaignProductsInstead() throws Exception {
        CheckoutActivity checkout = startCheckout();
        toPayment(checkout);
        checkout.findViewById(R.id.checkout_payment_onlineCreditCard).performClick();
        ((EditText) checkout.findViewById(R.id.credit_card_number)).setText("4543 21");
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("FRESHCART", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Bahar Sepeti müşterilerimize özel 1 kg muz hediyemiz var!"));
        // Accepting the campaign opens its product list and finishes the checkout, which the
        // assertion checks.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        SimpleSingleProductActivity products = follow(checkout, SimpleSingleProductActivity.class);
        settle();
        assertTrue(checkout.isFinishing());
        assertTrue(visibleText(products.getWindow().getDecorView()).contains("Domates 1 kg"));
    }

    // ---------------------------------------------------------------------------------- J23

    @Test
    public void orderConfirmationSummarizesAsksForARatingAndInvites() {
        MainActivity main = startApp();
        logIn(main);
        // The amounts are in hundredths of a lira: totalPrice 12959 is shown below as "129,59 TL".
        Intent intent = new Intent(main, OrderTakenActivity.class).putExtra("orderId", "W100001")
                .putExtra("discount", 1000).putExtra("shipping", 499).putExtra("totalPrice", 12959)
                .putExtra("productTotal", 13460).putExtra("address", "No 5 D 3, Moda, Kadıköy / İstanbul")
                .putExtra("deliveryDate", 0L).putExtra("deliveryTime", "18:00 - 21:00 arası")
                .putExtra("paymentType", "CREDIT_CARD");
        // The screen is only created, not started or resumed. The header's address image then
        // opens a dialog that does not ask for a rating.
        OrderTakenActivity closed = Robolectric.buildActivity(OrderTakenActivity.class, intent).create().get();
        closed.findViewById(R.id.order_taken_header).findViewById(R.id.header_addressImage).performClick();
        settle();
        assertFalse(visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Bizi değerlendirin!"));
        // A fully set-up screen opens the rating dialog and shows the summary built from the
        // extras.
        OrderTakenActivity taken = Robolectric.buildActivity(OrderTakenActivity.class, intent).setup().get();
        settle();
        assertTrue(text(taken, R.id.order_taken_info).startsWith("W100001 no'lu siparişinizin detayları demo@weldavel.test adresine"));
        assertEquals("129,59 TL", text(taken, R.id.activity_order_taken_totalText));
        assertEquals("Online kredi kartı ile ödeme", text(taken, R.id.order_taken_paymentType));
        assertTrue(visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Bizi değerlendirin!"));
        // Tapping the invite text sets the application's invite-pending flag and closes the
        // confirmation.
        taken.findViewById(R.id.order_taken_invite_friend_text).performClick();
        assertTrue(WeldavelApplication.getInstance().isInvitePending());
        assertTrue(taken.isFinishing());
    }
}
