/*
 * Exercises the quick add and the reminder that come from dragging a product tile onto the
 * floating button. Each test drags by product name through dragOntoButton, and basketCount reads
 * the count badge a tile shows over its image. The first test drags the olive oil tile four times:
 * the tile and the server cart count 1, 2, 3, then the fourth drag shows the maximum-3 warning and
 * leaves both at 3. The second changes one product's availability on the shop server, drags it
 * while logged out and then logged in, and checks the login prompt, the stored reminder and the
 * empty cart.
 */
package com.weldavel;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.weldavel.controller.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

/**
 * J13 quick add by dragging a tile onto the floating "Sepete Ekle" button, and J14's reminder through
 * the same gesture on a sold-out tile.
 */
public class DragToBasketTest extends AppTestCase {

    @Test
    public void eachDragOntoTheButtonAddsOneUpToTheAllowedCount() {
        MainActivity main = startApp();
        logIn(main);

        // Each pass waits until the tile's badge shows i, then checks that the server cart holds
        // the same quantity of product 1017.
        for (int i = 1; i <= 3; i++) {
            String count = String.valueOf(i);
            dragOntoButton(main, "Natürel Sızma Zeytinyağı 1 L");
            idleUntil("add " + i, () -> basketCount(main, "Natürel Sızma Zeytinyağı 1 L").equals(count));
            assertEquals(i, quantityInCart(1017));
        }
        // After three units of one product the basket badge reads 1, so it counts products in the
        // cart, not units.
        assertEquals("1", ((TextView) main.findViewById(R.id.main_basketInfo)).getText().toString());
        dragOntoButton(main, "Natürel Sızma Zeytinyağı 1 L");
        // The count is read after the toast and a settle, so any late update would already show in
        // the badge and the cart checked below.
        idleUntil("the warning", () -> ShadowToast.shownToastCount() > 0);
        settle();
        assertEquals("Bu üründen maksimum 3 adet alabilirsiniz", ShadowToast.getTextOfLatestToast());
        assertEquals("3", basketCount(main, "Natürel Sızma Zeytinyağı 1 L"));
        assertEquals(3, quantityInCart(1017));
    }

    @Test
    public void aSoldOutTileDraggedOntoTheNoticeButtonAsksForAReminderOnceLoggedIn() {
        // Product 1002's availability is set before the app starts, so the list the app loads
        // already carries it.
        ShopServer.setAvailability(1002, "03");
        MainActivity main = startApp();

        dragOntoButton(main, "Salatalık 1 kg");
        idleUntil("the answer", () -> ShadowToast.shownToastCount() > 0);
        assertEquals("Lütfen Giriş Yapınız", ShadowToast.getTextOfLatestToast());

        logIn(main);
        dragOntoButton(main, "Salatalık 1 kg");
        // shownToastCount covers every toast of the test, so waiting for more than one means
        // waiting for the answer to this second drag.
        idleUntil("the answer", () -> ShadowToast.shownToastCount() > 1);
        assertEquals("Gelince size haber vereceğiz!", ShadowToast.getTextOfLatestToast());
        // The reminder is stored in the user's state on the server, while the cart stays empty.
        assertEquals(1002, ShopServer.userState(DEMO_EMAIL).optJSONArray("reminders").optLong(0));
        assertEquals(0, cart().length());
    }

    /** The count the product's tile shows over its image, or "" when it shows none. */
    static String basketCount(MainActivity main, String name) {
        TextView count = (TextView) tile(main, name).findViewById(R.id.product_list_item_basketCount);
        // A hidden badge counts as no count, whatever text it may still hold.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }
}
