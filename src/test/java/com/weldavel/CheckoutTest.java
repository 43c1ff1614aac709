package com.weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.weldavel.controller.MainActivity;
import com.weldavel.controller.checkout.CheckoutActivity;
import com.weldavel.controller.other.OrderTakenActivity;
import com.weldavel.model.Option;
import com.weldavel.controller.product.BasketActivity;
import com.weldavel.network.WeldavelClient;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import shop.ShopServer;

/**
 * J17–J23: from the basket's "Satın Al" through the address, delivery and payment steps to the
 * order confirmation, against the shop stand-in.
 */
public class CheckoutTest extends AppTestCase {

    /** Puts the given {"product_<id>": "<count>"} lines into the logged-in user's cart through the app's client. */
    static void fillCart(MainActivity main, String lines) throws Exception {
        boolean[] done = new boolean[1];
        WeldavelClient.postJson(main, "shopping-carts/items", new StringEntity(lines, "UTF-8"), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                done[0] = true;
            }
        });
        idleUntil("the cart to fill", () -> done[0]);
    }

    static BasketActivity openBasket(MainActivity main) {
        BasketActivity basket = Robolectric.buildActivity(BasketActivity.class, new Intent(main, BasketActivity.class)).setup().get();
        settle();
        return basket;
    }

    /** Logs the demo user in, fills the cart (134,60 TL) and taps "Satın Al" in the basket. */
    static CheckoutActivity startCheckout() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        fillCart(main, "{\"product_1001\":\"3\",\"product_1010\":\"1\"}");
        BasketActivity basket = openBasket(main);
        basket.findViewById(R.id.basket_complete).performClick();
        CheckoutActivity checkout = follow(basket, CheckoutActivity.class);
        settle();
        return checkout;
    }

    @Test
    public void satinAlOpensCheckoutWithTheTotal() throws Exception {
        CheckoutActivity checkout = startCheckout();
        assertEquals("134,60 TL", checkout.getIntent().getStringExtra("TotalPrice"));
        assertEquals("134,60 TL", ((TextView) checkout.findViewById(R.id.checkout_total_price_amount)).getText().toString());
    }

    @Test
    public void orderPaidCashAtTheDoorIsAmongTheCurrentOrders() throws Exception {
        CheckoutActivity checkout = startCheckout();
        checkout.findViewById(R.id.checkout_address_fromAddress).performClick();
        settle();
        Spinner district = checkout.findViewById(R.id.address_district);
        assertEquals("Moda", ((Option) district.getSelectedItem()).getOptionName());
        ((EditText) checkout.findViewById(R.id.address_site)).setText("No 7 D 2");
        checkout.findViewById(R.id.address_save).performClick();
        idleUntil("the address to be saved", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Adresiniz kaydedildi ve seçildi.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        settle();
        System.out.println(visibleText(checkout.getWindow().getDecorView()));
        checkout.findViewById(R.id.checkout_schedule_continue).performClick();
        settle();
        checkout.findViewById(R.id.checkout_payment_cash).performClick();
        checkout.findViewById(R.id.checkout_payment_cash_accept).performClick();
        checkout.findViewById(R.id.checkout_payment_cash_complete).performClick();
        OrderTakenActivity taken = follow(checkout, OrderTakenActivity.class);
        settle();
        System.out.println(visibleText(taken.getWindow().getDecorView()));
        JSONObject order = ShopServer.userState(DEMO_EMAIL).getJSONArray("orders").getJSONObject(0);
        assertEquals("CASH_BY_HAND", order.getString("paymentType"));
        assertTrue(order.getString("addressDetails"), order.getString("addressDetails").startsWith("No 7 D 2, Moda"));
    }
}
