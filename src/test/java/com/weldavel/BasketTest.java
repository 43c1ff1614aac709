/*
 * Checks the basket screen on top of AppTestCase and the test shop server. Products go into the
 * cart from the detail screen or through dragOntoButton, and the basket is reached with the basket
 * button. Each row is read as the concatenated visible text of its views. Activity results are
 * handed back by hand with receiveResult, and rows waits for the list before any row is read.
 */
package com.weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.weldavel.controller.HomeFragment;
import com.weldavel.controller.MainActivity;
import com.weldavel.controller.product.BasketActivity;
import com.weldavel.controller.product.DetailActivity;

import org.junit.Test;

import shop.ShopServer;

/**
 * J16 the basket: its rows and total, a row opening the product, status labels, the empty basket.
 */
public class BasketTest extends AppTestCase {

    @Test
    public void theBasketShowsEachLineAndTheTotalAndARowOpensTheProduct() {
        MainActivity main = startApp();
        logIn(main);
        DetailActivity detail = ProductDetailTest.openDetail(main, "Kırmızı Elma 1 kg");
        detail.findViewById(R.id.detail_add_layout).performClick();
        idleFor(1000);
        // Waits until quantityInCart reports one of product 1004, the apple, before the cucumber
        // is added.
        idleUntil("the apples", () -> quantityInCart(1004) == 1);
        detail.findViewById(R.id.detail_close).performClick();
        detail = ProductDetailTest.openDetail(main, "Salatalık 1 kg");
        detail.findViewById(R.id.detail_add_layout).performClick();
        // Two clicks make the cucumber line, product 1002, quantity 2, as asserted once the basket
        // is open.
        detail.findViewById(R.id.detail_add_layout).performClick();
        // Drains every start recorded so far, so the assertion below sees only what the basket
        // button starts.
        while (shadowOf(detail).getNextStartedActivity() != null) {
            // what earlier screens started
        }
        detail.findViewById(R.id.detail_basket).performClick();
        // The click starts nothing at once; the basket appears only after idleFor, where follow
        // picks it up.
        assertNull(shadowOf(detail).peekNextStartedActivity());
        idleFor(1000);
        BasketActivity basket = follow(detail, BasketActivity.class);
        assertTrue(detail.isFinishing());
        assertEquals(2, quantityInCart(1002));
        ListView rows = rows(basket, 2);
        // Row text is name, brand, quantity and two prices; the second is the line sum, 2 × 11,90
        // = 23,80, and the total 41,70 adds the rows' second prices, 23,80 + 17,90.
        assertEquals("Salatalık 1 kg\nWeldavel Bahçe\n2\n27,80 TL\n23,80 TL\n", visibleText(rows.getChildAt(0)));
        assertEquals("Kırmızı Elma 1 kg\nWeldavel Bahçe\n1\n19,90 TL\n17,90 TL\n", visibleText(rows.getChildAt(1)));
        assertEquals("41,70 TL", ProductDetailTest.text(basket, R.id.basket_total_text));

        rows.getChildAt(0).findViewById(R.id.basket_list_detail_layout).performClick();
        detail = follow(basket, DetailActivity.class);
        // A row opens the detail screen with this page label, and its counter starts at the
        // quantity already in the cart.
        assertEquals("Siparis Detay", detail.getIntent().getStringExtra("page"));
        assertEquals("2", ProductDetailTest.text(detail, R.id.detail_add_text));
        detail.findViewById(R.id.detail_add_layout).performClick();
        idleFor(1000);
        idleUntil("the third cucumber", () -> quantityInCart(1002) == 3);
        detail.findViewById(R.id.detail_close).performClick();
        idleUntil("the detail to close", detail::isFinishing);
        // Hands the closed detail's result back to the basket, whose reload is awaited next.
        shadowOf(basket).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        // After the third cucumber the prices become 3 × 13,90 = 41,70 and 3 × 11,90 = 35,70, and
        // the total becomes 35,70 + 17,90 = 53,60.
        idleUntil("the reload", () -> visibleText(rows.getChildAt(0)).contains("\n3\n41,70 TL\n35,70 TL\n"));
        assertEquals("53,60 TL", ProductDetailTest.text(basket, R.id.basket_total_text));
    }

    @Test
    public void linesThatCanNoLongerBeSoldShowTheirStatusInsteadOfAPrice() {
        MainActivity main = startApp();
        String[] names = {"Salatalık 1 kg", "Kırmızı Elma 1 kg", "Tam Yağlı Beyaz Peynir 500 g"};
        for (int i = 0; i < names.length; i++) {
            // An effectively final copy for the lambda: the basket counter should read 1, 2 and
            // then 3.
            String lines = String.valueOf(i + 1);
            dragOntoButton(main, names[i]);
            idleUntil(lines + " lines", () -> ProductDetailTest.text(main, R.id.main_basketInfo).equals(lines));
        }
        // Availability changes after the lines are in, so the basket shows these codes' labels in
        // place of the cucumber's and apple's prices.
        ShopServer.setAvailability(1002, "03");
        ShopServer.setAvailability(1004, "05");

        main.findViewById(R.id.main_basket).performClick();
        ListView rows = rows(follow(main, BasketActivity.class), 3);
        assertTrue(visibleText(rows.getChildAt(0)).endsWith("\nTaze Bitti\n"));
        assertTrue(visibleText(rows.getChildAt(1)).endsWith("\nSatışta Değil\n"));
        assertTrue(visibleText(rows.getChildAt(2)).endsWith("\n99,90 TL\n89,90 TL\n"));
    }

    @Test
    public void anEmptyBasketLeadsBackToTheHomeScreen() {
        MainActivity main = startApp();
        // Leaves the home fragment first, so the return to HomeFragment below is a real change.
        main.findViewById(R.id.home_campaings_all).performClick();
        settle();

        main.findViewById(R.id.main_basket).performClick();
        BasketActivity basket = follow(main, BasketActivity.class);
        idleUntil("the basket", () -> basket.findViewById(R.id.basket_blank).isShown());
        assertEquals(View.GONE, basket.findViewById(R.id.basket_basket).getVisibility());

        // The blank basket's button finishes the basket; its result, handed to MainActivity,
        // brings the home fragment back.
        basket.findViewById(R.id.basket_blank_button).performClick();
        assertTrue(basket.isFinishing());
        shadowOf(main).receiveResult(basket.getIntent(), shadowOf(basket).getResultCode(), null);
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof HomeFragment);
    }

    /** The basket's list once its rows (and the footer) show. */
    static ListView rows(BasketActivity basket, int count) {
        ListView rows = (ListView) basket.findViewById(R.id.basket_list);
        // count + 1 because the footer is also a child of the list; waiting on isShown keeps a
        // hidden list from passing.
        idleUntil("the basket's rows", () -> rows.isShown() && rows.getChildCount() == count + 1);
        return rows;
    }
}
