/*
 * Saving a product to a shopping list from the product detail screen: with a logged-out user the
 * app logs in first and then opens the list screen; a new list is created with a name, or an
 * existing list is picked from a spinner. The results are checked against the lists the server
 * stores for DEMO_EMAIL.
 */
package com.weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.weldavel.controller.MainActivity;
import com.weldavel.controller.product.AddToListActivity;
import com.weldavel.controller.product.DetailActivity;
import com.weldavel.controller.profile.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

/**
 * J33 saving a product to a shopping list from the detail screen.
 */
public class AddToListTest extends AppTestCase {

    @Test
    public void loggedOutTheListScreenOpensAfterTheLoginAndMakesANamedListWithTheProduct() {
        MainActivity main = startApp();
        DetailActivity detail = ProductDetailTest.openDetail(main, "Salatalık 1 kg");
        // While logged out, the add-to-list button starts the login screen rather than the list
        // screen.
        detail.findViewById(R.id.detail_addToList).performClick();
        LoginActivity login = follow(detail, LoginActivity.class);
        submitLogin(login, DEMO_EMAIL, DEMO_PASSWORD);
        // Robolectric does not deliver the login's result on its own, so it is handed to the
        // detail screen; a RESULT_OK there leads on to AddToListActivity.
        shadowOf(detail).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        AddToListActivity addToList = follow(detail, AddToListActivity.class);
        // Lets the list screen load the user's lists before the buttons are used.
        settle();

        EditText name = (EditText) addToList.findViewById(R.id.addToList_listName);
        // An empty name stops the creation with a field error and sends nothing.
        addToList.findViewById(R.id.addToList_createNewList).performClick();
        assertEquals("Lütfen listenize bir isim giriniz.", String.valueOf(name.getError()));
        name.setText("Haftalık Alışveriş");
        addToList.findViewById(R.id.addToList_createNewList).performClick();
        idleUntil("the list", addToList::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(addToList).getResultCode());
        assertEquals("\"Haftalık Alışveriş\" listesi oluşturuldu ve ürün eklendi.", ShadowToast.getTextOfLatestToast());
        JSONObject list = ShopServer.userState(DEMO_EMAIL).optJSONArray("shoppingLists").optJSONObject(0);
        assertEquals("Haftalık Alışveriş", list.optString("name"));
        // The new list holds just the one product that the detail screen showed.
        assertEquals("[1002]", list.optJSONArray("productIds").toString());
    }

    @Test
    public void theProductGoesIntoTheListPickedInTheSpinner() {
        MainActivity main = startApp();
        logIn(main);
        DetailActivity detail = ProductDetailTest.openDetail(main, "Salatalık 1 kg");
        AddToListActivity addToList = openAddToList(detail);
        ((EditText) addToList.findViewById(R.id.addToList_listName)).setText("Haftalık Alışveriş");
        addToList.findViewById(R.id.addToList_createNewList).performClick();
        idleUntil("the new list", addToList::isFinishing);
        // Closes the first detail before the second product is opened.
        detail.findViewById(R.id.detail_close).performClick();

        detail = ProductDetailTest.openDetail(main, "Kırmızı Elma 1 kg");
        addToList = openAddToList(detail);
        Spinner lists = (Spinner) addToList.findViewById(R.id.addToList_lists);
        // A count of 2 is the one created list plus the leading entry at position 0, which the
        // next click shows is not a list.
        idleUntil("the lists", () -> lists.isShown() && lists.getCount() == 2);
        addToList.findViewById(R.id.addToList_addToList).performClick();
        settle();
        assertEquals("Lütfen ürünü eklemek istediğiniz listeyi seçiniz.", ShadowToast.getTextOfLatestToast());

        // Position 1 is the list created above.
        lists.setSelection(1);
        addToList.findViewById(R.id.addToList_addToList).performClick();
        idleUntil("the add", addToList::isFinishing);
        assertEquals("Ürün \"Haftalık Alışveriş\" listenize eklendi.", ShadowToast.getTextOfLatestToast());
        JSONObject list = ShopServer.userState(DEMO_EMAIL).optJSONArray("shoppingLists").optJSONObject(0);
        // Both products are in the list, in the order they were added.
        assertEquals("[1002,1004]", list.optJSONArray("productIds").toString());
    }

    static AddToListActivity openAddToList(DetailActivity detail) {
        // The user is already logged in, so the click goes straight to the list screen; settle
        // lets it load the lists.
        detail.findViewById(R.id.detail_addToList).performClick();
        AddToListActivity addToList = follow(detail, AddToListActivity.class);
        settle();
        return addToList;
    }
}
