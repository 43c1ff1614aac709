package com.weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.weldavel.controller.MainActivity;
import com.weldavel.controller.checkout.CheckoutActivity;
import com.weldavel.controller.product.BasketActivity;
import com.weldavel.network.WeldavelClient;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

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

    @Test
    public void satinAlOpensCheckoutWithTheTotal() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        fillCart(main, "{\"product_1001\":\"3\",\"product_1010\":\"1\"}");
        BasketActivity basket = openBasket(main);
        basket.findViewById(R.id.basket_complete).performClick();
        CheckoutActivity checkout = follow(basket, CheckoutActivity.class);
        settle();
        System.out.println(visibleText(checkout.getWindow().getDecorView()));
        assertEquals("134,60 TL", checkout.getIntent().getStringExtra("TotalPrice"));
    }
}
