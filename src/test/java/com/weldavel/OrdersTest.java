/*
 * Drives the app's order screens against the in-process ShopServer. Each test starts the app, logs
 * in the demo user and places a cash order through the checkout, then opens the drawer's order
 * item or the past-orders page. It checks the rendered text and the server's stored user state for
 * that user. States that depend on time are reached by moving the server's clock: reachEvening
 * before ordering, reachDeliveryWindow after. The status shown then follows from where the clock
 * stands against the order's createDate and deliveryDate. Failures are provoked with
 * ShopServer.reset, after which the screens' requests fail and error toasts are expected.
 */
package com.weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldavel.controller.MainActivity;
import com.weldavel.controller.product.DetailActivity;
import com.weldavel.controller.product.PurchaseDetailActivity;
import com.weldavel.model.Order;
import com.weldavel.model.Product;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.CurrentPurchasesResponseHandler;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

/**
 * J30 (follow the current order, cancel it) and J31 (past orders, an order's detail, reordering it),
 * from the drawer of a logged-in user whose orders were placed with the app's checkout requests.
 */
public class OrdersTest extends AppTestCase {

    /**
     * Product key to quantity as strings: 1001 four times and 1008 twice. The reorder test later
     * expects exactly these two lines and quantities back in the cart.
     */
    private static final String CART = "{\"product_1001\":\"4\",\"product_1008\":\"2\"}";

    /** Opens the drawer, which asks the server for the current orders, and waits for the order item. */
    private static void openDrawerOrderItem(MainActivity main, String expected) {
        // The item's label only means something once the current-orders response has arrived, so
        // the wait checks the exact text as well as visibility; settle alone could read a stale
        // label.
        main.findViewById(R.id.main_menu).performClick();
        idleUntil("the drawer's order item", () -> main.orderMenuText.getVisibility() == View.VISIBLE
                && main.orderMenuText.getText().toString().equals(expected));
        // The tap replaces main_frame's content with the order screen; settle lets it render
        // before callers read its text.
        main.orderMenuText.performClick();
        settle();
    }

    private static String screen(MainActivity main) {
        // Reads only main_frame, where the order, history and home screens are shown, so text from
        // elsewhere in the window can't satisfy a contains check.
        return visibleText(main.findViewById(R.id.main_frame));
    }

    /** Moves the server's clock, which stood at the order's creation moments ago, into its delivery window. */
    private static void reachDeliveryWindow(JSONObject order) throws Exception {
        // The delta is deliveryDate minus createDate plus one minute. For an order created at
        // 10:00 and due at 12:00, the clock moves 2 h 1 min and lands a minute after deliveryDate.
        // This holds only while the clock still stands at the order's creation.
        ShopServer.advanceClock(Duration.ofMillis(order.getLong("deliveryDate") - order.getLong("createDate") + 60_000));
    }

    /** Moves the server's clock to this evening (unless it is later), past the day's last slot. */
    private static void reachEvening() {
        // 20:30 today in the device's time zone, as epoch millis.
        long evening = LocalDate.now().atTime(20, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Math.max keeps the step non-negative. If it is already 21:00, the difference is negative
        // and the clock is left where it is.
        ShopServer.advanceClock(Duration.ofMillis(Math.max(0, evening - System.currentTimeMillis())));
    }

    private static void confirmLatestDialog() {
        // Takes the dialog most recently shown, so it must be called right after the click that
        // opens it; with no dialog shown, getButton would run on null.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static JSONObject firstOrder() throws Exception {
        // Index 0 of the server's orders array; each test that calls this has placed a single
        // order, so it is that order.
        return ShopServer.userState(DEMO_EMAIL).getJSONArray("orders").getJSONObject(0);
    }

    @Test
    public void preparingOrderIsFollowedFromTheDrawerAndCancelled() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        JSONObject order = placeCashOrder(main, CART);

        // A fresh order with the clock unmoved is reported as being prepared.
        openDrawerOrderItem(main, "SİPARİŞİNİZ HAZIRLANIYOR");
        String shown = screen(main);
        assertTrue(shown, shown.contains(order.getString("externalId") + " No'lu\nSiparişiniz Hazırlanmaktadır!"));
        JSONObject slot = order.getJSONObject("timeSlot");
        // Formats the day as dd/MM/yy in the default locale and zone, as the screen shows it. The
        // slot hours are concatenated unpadded, so startHour 9 and finishHour 12 give "9:00 -
        // 12:00".
        String day = new SimpleDateFormat("dd/MM/yy", Locale.getDefault()).format(new Date(order.getLong("deliveryDate")));
        assertTrue(shown, shown.contains("Siparişiniz " + day + " tarihi saat " + slot.getInt("startHour") + ":00 - "
                + slot.getInt("finishHour") + ":00 aralığında"));

        // Cancelling first asks for confirmation in a dialog titled Sipariş İptali; nothing is
        // sent until its positive button is pressed.
        main.findViewById(R.id.orderPreparing_cancel).performClick();
        assertEquals("Sipariş İptali", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirmLatestDialog();
        idleUntil("the cancel to finish", () -> "Siparişiniz başarıyla iptal edilmiştir.".equals(ShadowToast.getTextOfLatestToast()));
        // The server's own record confirms the cancel, not just the toast.
        assertTrue(firstOrder().getBoolean("cancelled"));
    }

    @Test
    public void orderOnItsWayShowsNoCancelAndOpensItsDetail() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        // ordered in the evening, delivered the next day
        reachEvening();
        // The order is placed after the clock reached the evening, so its slot falls on a later
        // day; the assertion below expects the 12:00 - 15:00 slot.
        JSONObject order = placeCashOrder(main, CART);
        reachDeliveryWindow(order);

        openDrawerOrderItem(main, "SİPARİŞİNİZ YOLDA");
        String day = new SimpleDateFormat("dd/MM/yy", Locale.getDefault()).format(new Date(order.getLong("deliveryDate")));
        assertTrue(screen(main), screen(main).contains(order.getString("externalId")
                + " nolu siparişiniz, adresinize teslim edilmek üzere yola çıkmıştır.\nSiparişiniz " + day
                + " tarihi saat 12:00 - 15:00 aralığında"));
        // In this state the cancel button is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.orderOnRoad_cancel).getVisibility());

        main.findViewById(R.id.orderOnRoad_detail).performClick();
        // follow starts the activity that the click asked for, so the detail screen can be
        // inspected.
        PurchaseDetailActivity detail = follow(main, PurchaseDetailActivity.class);
        assertTrue(visibleText(detail.getWindow().getDecorView()).contains("SİPARIŞ NO " + order.getString("externalId")));
    }

    @Test
    public void severalCurrentOrdersAreListedAndEachOpensItsDetail() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        JSONObject first = placeCashOrder(main, CART);
        JSONObject second = placeCashOrder(main, "{\"product_1010\":\"1\"}");

        openDrawerOrderItem(main, "SİPARİŞİNİZ HAZIRLANIYOR");
        ListView list = (ListView) main.findViewById(R.id.current_orders_list);
        // Both orders must be listed before tapping rows by position; with fewer rows,
        // getChildAt(1) would be missing.
        idleUntil("the current orders", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        String shown = screen(main);
        assertTrue(shown, shown.contains(first.getString("externalId")) && shown.contains(second.getString("externalId")));

        // newest first: the second row is the first order
        list.performItemClick(list.getChildAt(1), 1, 1);
        PurchaseDetailActivity detail = follow(main, PurchaseDetailActivity.class);
        assertTrue(visibleText(detail.getWindow().getDecorView()).contains("SİPARIŞ NO " + first.getString("externalId")));

        // a single order of another status is told as several are, none on its way
        Boolean[] onItsWay = new Boolean[1];
        // Calls the response handler directly with a one-order array whose statusForShipping is 3.
        // The one-element Boolean array lets the anonymous class record the flag. It starts as
        // null, so the assertion below also fails if showHasActivePurchase is never called.
        new CurrentPurchasesResponseHandler() {
            public void showNoPurchases() { }
            public void showPurchase(Order purchase) { }
            public void showSecondTypePurchase(Order purchase) { }
            public void showError(String msg) { }
            public void showHasActivePurchase(boolean flag) { onItsWay[0] = flag; }
        }.onSuccess(200, null, new JSONArray().put(new JSONObject().put("externalId", "W9").put("statusForShipping", 3)));
        assertEquals(Boolean.FALSE, onItsWay[0]);
    }

    @Test
    public void cancelIsRefusedOnceTheOrderIsOnItsWay() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        JSONObject order = placeCashOrder(main, CART);
        // The drawer is opened while the order is still being prepared, so the preparing screen
        // with its cancel button is on show.
        openDrawerOrderItem(main, "SİPARİŞİNİZ HAZIRLANIYOR");

        // The clock moves on only after that screen is up, so the cancel button is still offered
        // but the server now refuses the request.
        reachDeliveryWindow(order);
        main.findViewById(R.id.orderPreparing_cancel).performClick();
        confirmLatestDialog();
        idleUntil("the refusal", () -> "Sipariş iptal etme işlemi sırasında hata oluştu!".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the server's order uncancelled.
        assertFalse(firstOrder().getBoolean("cancelled"));
    }

    @Test
    public void pastOrderDetailPutsItsItemsBackInTheCart() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        JSONObject order = placeCashOrder(main, CART);

        main.findViewById(R.id.menu_left_pastOrders).performClick();
        settle();
        ListView list = (ListView) main.findViewById(R.id.prevPurchase_list);
        // One row is expected, the single order placed above.
        idleUntil("the past orders", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(screen(main), screen(main).contains(order.getString("externalId")));
        list.performItemClick(list.getChildAt(0), 0, 0);

        PurchaseDetailActivity detail = follow(main, PurchaseDetailActivity.class);
        ListView items = (ListView) detail.findViewById(R.id.purchaseDetail_list);
        // the header, two lines, the footer
        idleUntil("the order's lines", () -> items.getAdapter().getCount() == 4);
        String shown = listText(items);
        assertTrue(shown, shown.contains("Domates 1 kg") && shown.contains("Günlük Süt 1 L"));
        assertTrue(shown, shown.contains("Moda Caddesi") && shown.contains("Kapıda nakit ödeme"));
        // Row 1 is the first order line, after the header, and it opens the detail screen of
        // product 1001.
        items.getChildAt(1).findViewById(R.id.basket_list_detail_layout).performClick();
        DetailActivity product = follow(detail, DetailActivity.class);
        assertEquals(1001, ((Product) product.getIntent().getSerializableExtra("product")).getProductId());

        // Add-all puts the order's lines back into the cart, then finishes the screen with
        // RESULT_OK.
        detail.findViewById(R.id.footer_purchase_detail_addAll).performClick();
        idleUntil("the reorder", detail::isFinishing);
        assertEquals("Ürünler sepetinize eklendi.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The cart holds two lines with the order's quantities, 4 of 1001 and 2 of 1008.
        assertEquals(2, cart().length());
        assertEquals(4, quantityInCart(1001));
        assertEquals(2, quantityInCart(1008));

        // The activity result is delivered to main by hand. The badge then shows 2, the number of
        // lines, not the total quantity of 6.
        shadowOf(main).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
        TextView basket = (TextView) main.findViewById(R.id.main_basketInfo);
        idleUntil("the basket badge", () -> basket.getVisibility() == View.VISIBLE && "2".equals(basket.getText().toString()));
    }

    @Test
    public void anOrderDetailThatCannotBeLoadedSaysSoAndCloses() throws Exception {
        MainActivity main = startApp();
        // Started with no order to load, the detail screen toasts and finishes at once.
        PurchaseDetailActivity noOrder = Robolectric.buildActivity(PurchaseDetailActivity.class).setup().get();
        assertTrue(noOrder.isFinishing());
        assertEquals("Sipariş detayları yüklenemedi!", ShadowToast.getTextOfLatestToast());

        logIn(main);
        placeCashOrder(main, CART);
        main.findViewById(R.id.menu_left_pastOrders).performClick();
        settle();
        ListView list = (ListView) main.findViewById(R.id.prevPurchase_list);
        idleUntil("the past orders", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ShopServer.reset(); // the server forgot the session
        // The earlier toast has the same text, so it is cleared; otherwise the check below would
        // pass even if no new toast appeared.
        ShadowToast.reset();
        list.performItemClick(list.getChildAt(0), 0, 0);
        PurchaseDetailActivity detail = follow(main, PurchaseDetailActivity.class);
        idleUntil("the detail to close", detail::isFinishing);
        assertEquals("Sipariş detayları yüklenemedi!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledOrderIsMarkedInTheHistory() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        String id = placeCashOrder(main, CART).getString("externalId");
        // Cancels through the client's DELETE on purchases/<id>, without the UI. request waits for
        // the handler's answer.
        request("the cancel", handler -> WeldavelClient.delete(main, "purchases/" + id, null, handler));

        main.findViewById(R.id.menu_left_pastOrders).performClick();
        settle();
        ListView list = (ListView) main.findViewById(R.id.prevPurchase_list);
        idleUntil("the past orders", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A cancelled row shows the id on its own line and the cancelled label broken over three
        // lines.
        assertTrue(screen(main), screen(main).contains(id + "\n") && screen(main).contains("Sipariş\niptal\nedildi."));
        // A cancelled order's row hides its delivery day.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.rowprev_orderDeliveryDayText).getVisibility());
    }

    @Test
    public void emptyHistoryShowsItsBlankPageWhoseButtonLeadsHome() throws Exception {
        MainActivity main = startApp();
        logIn(main);

        main.findViewById(R.id.menu_left_pastOrders).performClick();
        settle();
        View blank = main.findViewById(R.id.previous_purchase_blank_layout);
        idleUntil("the blank page", () -> blank.getVisibility() == View.VISIBLE);
        // With no orders, only the blank page is shown and the list layout is gone.
        assertEquals(View.GONE, main.findViewById(R.id.previous_purchase_layout).getVisibility());

        main.findViewById(R.id.previous_blank_button).performClick();
        settle();
        // The blank page's button returns to the home screen, recognised by one of its sections.
        assertTrue(screen(main), screen(main).contains("Kahvaltı Sofrası"));
    }

    @Test
    public void historyThatCannotBeLoadedIsToasted() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        // Reset before the history is opened, so its very first request fails.
        ShopServer.reset(); // the server forgot the session

        main.findViewById(R.id.menu_left_pastOrders).performClick();
        idleUntil("the error", () -> "Önceki siparişler yüklenemedi!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
