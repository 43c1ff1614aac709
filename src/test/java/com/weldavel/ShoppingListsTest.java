/*
 * Tests the drawer's shopping-lists screen for the logged-in demo user. makeList builds lists
 * straight through WeldavelClient with the same requests the product screen sends, and openLists
 * opens the screen from the drawer and waits until the adapter holds the expected number of lists.
 * Tests then read the rows' visible text, expand a list, swipe a product row away, add a whole
 * list to the cart, and compare the result with the lists and cart the server keeps for the user.
 */
package com.weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.weldavel.controller.MainActivity;
import com.weldavel.controller.product.DetailActivity;
import com.weldavel.network.WeldavelClient;
import com.weldavel.views.SwipeView;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

/**
 * J32: the drawer's shopping lists of a logged-in user, whose lists were made with the requests of
 * the product screen's "Listeye ekle".
 */
public class ShoppingListsTest extends AppTestCase {

    /** Makes a list holding the given products (by id), the way AddToListActivity does. */
    private static void makeList(MainActivity main, String name, long... productIds) throws Exception {
        // The first product is sent with the create request, so at least one id must be given; an
        // empty productIds array throws at productIds[0]. The body maps 'product_<id>' to the
        // quantity string '1'.
        StringEntity first = new StringEntity("{\"product_" + productIds[0] + "\":\"1\"}", "UTF-8");
        request("the new list", handler -> WeldavelClient.postJson(main,
                "shopping-lists/create-and-add-product-to-list?shlname=" + name, first, handler));
        // The new list's id is read back from the server, taking the last list as the one just
        // made, so the remaining products are added to that list.
        JSONArray lists = ShopServer.userState(DEMO_EMAIL).getJSONArray("shoppingLists");
        String id = lists.getJSONObject(lists.length() - 1).getString("shoppingListId");
        for (int i = 1; i < productIds.length; i++) {
            StringEntity next = new StringEntity("{\"product_" + productIds[i] + "\":\"1\"}", "UTF-8");
            request("the list's product", handler -> WeldavelClient.postJson(main,
                    "shopping-lists/add-product?shlid=" + id, next, handler));
        }
    }

    private static ListView openLists(MainActivity main, int count) {
        main.findViewById(R.id.main_menu).performClick();
        main.findViewById(R.id.menu_left_shopping_lists).performClick();
        settle();
        ListView list = (ListView) main.findViewById(R.id.shoppinglists_list);
        // The count must match exactly, so an adapter set before all lists have arrived does not
        // end the wait.
        idleUntil("the lists", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** The product rows of the list row at the position. */
    private static ViewGroup products(ListView lists, int position) {
        // getChildAt counts only the rows currently laid out, so the position is a position on
        // screen, not in the adapter.
        return (ViewGroup) lists.getChildAt(position).findViewById(R.id.shopping_list_item_products);
    }

    /**
     * Simulates a left swipe starting 10 px inside the right edge at half height: down, two moves
     * of 200 px each and up, 50 ms apart, covering 400 px in 150 ms. The 500 ms idle lets the row
     * settle before its back view is checked.
     */
    private static void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        float x = row.getWidth() - 10;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 200, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 400, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 400, y, 0));
        idleFor(500);
    }

    /**
     * Kahvalti holds two products at 89.90 and 74.90 TL, so its total line reads 164.80 TL, and
     * Meyve holds one. The first list is shown expanded and the second collapsed, so the apple is
     * missing until Meyve's name is clicked, which also collapses Kahvalti. Tapping a product's
     * front view starts DetailActivity with 'Alışveriş Listelerim' as its page extra.
     */
    @Test
    public void listsShowTheirProductsAndTotalsAndOpenAProduct() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        makeList(main, "Kahvalti", 1010, 1013);
        makeList(main, "Meyve", 1004);

        ListView lists = openLists(main, 2);
        String shown = visibleText(lists);
        assertTrue(shown, shown.contains("Kahvalti  (2 ürün)\nTam Yağlı Beyaz Peynir 500 g\nYayla\n89.90 TL\n"
                + "Gezen Tavuk Yumurtası 10'lu\nWeldavel Bahçe\n74.90 TL\nListe Toplamı:  164.80 TL"));
        assertTrue(shown, shown.contains("Meyve  (1 ürün)") && !shown.contains("Kırmızı Elma"));

        lists.getChildAt(1).findViewById(R.id.shopping_list_item_name).performClick();
        idleFor(1000);
        shown = visibleText(lists);
        assertTrue(shown, shown.contains("Kırmızı Elma 1 kg") && !shown.contains("Tam Yağlı Beyaz Peynir"));

        ((SwipeView) products(lists, 1).getChildAt(0)).getFront().performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Alışveriş Listelerim", detail.getStringExtra("page"));
    }

    /**
     * On the short screen only some rows fit, so scrolling makes the first row's view leave and
     * come back for a later list, which getPositionForView confirms; clicking the name in that
     * reused view must open the list it now shows.
     */
    @Test
    @Config(qualifiers = "w320dp-h200dp") // a screen shorter than the lists
    public void aListShownInTheOpenListsReusedRowOpens() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        for (String name : new String[] {"A", "B", "C", "D", "E", "F", "G"}) {
            makeList(main, name, 1004);
        }
        ListView lists = openLists(main, 7);
        // the open first list's row scrolls away and is reused for a later list, which then opens
        View openRow = lists.getChildAt(0);
        for (int i = 0; i < 6; i++) {
            // Six steps of 50 px scroll the list 300 px in all.
            lists.scrollListBy(50);
        }
        idleFor(500);
        assertTrue(lists.getPositionForView(openRow) > 0);
        openRow.findViewById(R.id.shopping_list_item_name).performClick();
        idleFor(1000);
        assertEquals(View.VISIBLE, openRow.findViewById(R.id.shopping_list_item_container).getVisibility());
    }

    /**
     * Swiping the first product row shows its back view, and confirming the dialog removes product
     * 1010, leaving only 1013 in the server's list and a header showing one product.
     */
    @Test
    public void swipedProductIsRemovedAfterConfirming() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        makeList(main, "Kahvalti", 1010, 1013);

        ListView lists = openLists(main, 1);
        SwipeView row = (SwipeView) products(lists, 0).getChildAt(0);
        swipeLeft(row);
        assertEquals(View.VISIBLE, row.getBack().getVisibility());
        row.getBack().performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bu ürünü listeden kaldırmak istediğinize emin misiniz?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        idleUntil("the list to reload", () -> visibleText(lists).contains("Kahvalti  (1 ürün)"));
        assertEquals("Ürün alışveriş listenizden silindi.", ShadowToast.getTextOfLatestToast());
        JSONArray kept = ShopServer.userState(DEMO_EMAIL).getJSONArray("shoppingLists").getJSONObject(0).getJSONArray("productIds");
        assertEquals("[1013]", kept.toString());
    }

    /**
     * Product 1006 is on the list but not for sale, so add-all must put only 1004 and 1005 in the
     * cart, one of each, and the basket badge must read 2.
     */
    @Test
    public void addAllPutsTheListsSellableProductsInTheCart() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        // the strawberries (1006) are not on sale now
        makeList(main, "Meyve", 1004, 1006, 1005);

        ListView lists = openLists(main, 1);
        lists.getChildAt(0).findViewById(R.id.shopping_list_item_addAll).performClick();
        idleUntil("the products to be added", () -> "Ürünler sepetinize eklendi.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, cart().length());
        assertEquals(1, quantityInCart(1004));
        assertEquals(1, quantityInCart(1005));
        idleUntil("the basket badge", () -> "2".equals(((android.widget.TextView) main.findViewById(R.id.main_basketInfo)).getText().toString()));
    }

    /**
     * With no lists, the empty view is shown and the ListView is set to GONE rather than left
     * empty on screen.
     */
    @Test
    public void noListsShowsTheEmptyView() throws Exception {
        MainActivity main = startApp();
        logIn(main);

        main.findViewById(R.id.main_menu).performClick();
        main.findViewById(R.id.menu_left_shopping_lists).performClick();
        settle();
        View empty = main.findViewById(R.id.shoppinglists_empty);
        idleUntil("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.shoppinglists_list).getVisibility());
    }
}
