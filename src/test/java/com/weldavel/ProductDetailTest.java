/*
 * Opens product detail screens from home tiles, a banner and search suggestions, and checks what
 * they show and what their controls do. This covers the expandable nutrition and conditions
 * sections, recommended products, image zoom and the brand link. It also covers stock-out
 * reminders, with and without a login, and the plus and minus controls. Those controls reach the
 * server's cart only after about a second and are capped at an allowed count. The package-level
 * helpers searchAndOpen, openDetail and text are shared, so other tests can open a product and
 * read its fields the same way.
 */
package com.weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldavel.controller.MainActivity;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.controller.list.BrandListFragment;
import com.weldavel.controller.product.DetailActivity;
import com.weldavel.controller.product.ImageZoomActivity;
import com.weldavel.controller.profile.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

/**
 * J11 product detail, J12 quantity on the detail screen, J14 back-in-stock reminder.
 */
public class ProductDetailTest extends AppTestCase {

    @Test
    public void aTileOpensTheProductWithItsFactsConditionsAndRecommendationsThatOpenInItsPlace() {
        MainActivity main = startApp();
        DetailActivity detail = openDetail(main, "Salatalık 1 kg");
        // Recommendations arrive after the detail itself, so the test waits for them before
        // reading the screen.
        idleUntil("the recommendations", () -> detail.findViewById(R.id.detail_recommendeds).isShown());

        String shown = visibleText(detail.getWindow().getDecorView());
        // Name, brand, old price, new price and discount in that order. 13,90 down to 11,90 is
        // 2,00 off, about 14.4%, shown as %14.
        assertTrue(shown, shown.contains("Salatalık 1 kg\nWeldavel Bahçe\n13,90 TL\n11,90 TL\n%14"));
        assertTrue(shown, shown.contains("Çıtır çıtır Çengelköy salatalığı."));
        assertTrue(shown, shown.contains("Önerilen Ürünler\nDomates 1 kg"));

        detail.findViewById(R.id.detail_nutritionFacts).performClick();
        // Half a second of looper time lets the section finish opening before its text is read.
        idleFor(500);
        shown = visibleText(detail.findViewById(R.id.detail_nutritionFacts_content));
        assertTrue(shown, shown.contains("Enerji\n15 kcal\nKarbonhidrat\n3,6 g"));
        detail.findViewById(R.id.detail_conditions).performClick();
        idleFor(500);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_conditions_content).getVisibility());
        assertEquals("Buzdolabında 7 gün taze kalır.", text(detail, R.id.detail_conditions_content));
        // Opening the conditions section closes the nutrition section; only one is open at a time.
        assertEquals(View.GONE, detail.findViewById(R.id.detail_nutritionFacts_content).getVisibility());

        tile(detail, "Domates 1 kg").performClick();
        DetailActivity recommended = follow(detail, DetailActivity.class);
        // A recommended tile opens a new detail screen and finishes the current one, marking the
        // new intent with isRecommendedProduct.
        assertTrue(detail.isFinishing());
        assertTrue(recommended.getIntent().hasExtra("isRecommendedProduct"));
        assertEquals("Domates 1 kg", text(recommended, R.id.detail_name));
    }

    @Test
    public void anImageOpensTheZoomAndTheBrandLinkOpensTheBrandsProducts() {
        MainActivity main = startApp();
        DetailActivity detail = openDetail(main, "Salatalık 1 kg");

        // The image pager's pages are tagged by position; tag 0 is the first image, and its index
        // is passed as imagePosition.
        detail.findViewById(R.id.detail_imagePager).findViewWithTag(0).performClick();
        ImageZoomActivity zoom = follow(detail, ImageZoomActivity.class);
        assertEquals(0, zoom.getIntent().getIntExtra("imagePosition", -1));
        zoom.finish();

        View brand = detail.findViewById(R.id.detail_brand);
        // Presses just inside the brand view's left padding at mid-height for 50 ms, on the start
        // of its text.
        press(detail, brand, brand.getPaddingLeft() + 4, brand.getHeight() / 2f, 50);
        assertTrue(detail.isFinishing());
        // The brand link closes the detail with result code 901. Delivering that to main makes it
        // show BrandListFragment with the brand's 8 products.
        assertEquals(901, shadowOf(detail).getResultCode());
        shadowOf(main).receiveResult(detail.getIntent(), 901, null);
        idleUntil("the brand's products", () ->
                visibleText(main.getWindow().getDecorView()).contains("Weldavel Bahçe ÜRÜNLERİ (8 Ürün)"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof BrandListFragment);
    }

    @Test
    public void aBannerOpensItsProduct() {
        MainActivity main = startApp();
        ViewPager banners = (ViewPager) main.findViewById(R.id.home_banners);
        idleUntil("the banners", () -> banners.getAdapter() != null);
        // Switches to the second banner page without animation, so the touch lands on it.
        banners.setCurrentItem(1, false);
        settle();
        touch(main, banners, 50);
        DetailActivity detail = follow(main, DetailActivity.class);
        assertEquals("Banner", detail.getIntent().getStringExtra("page"));
        assertEquals("Natürel Sızma Zeytinyağı 1 L", text(detail, R.id.detail_name));
        assertEquals("329,90 TL", text(detail, R.id.detail_price));
    }

    @Test
    public void theStockOutBoxOfASuggestedProductAsksForAReminder() {
        MainActivity main = startApp();
        logIn(main);
        DetailActivity detail = searchAndOpen(main, "Mandalina");
        assertEquals("Arama", detail.getIntent().getStringExtra("page"));
        assertEquals("Mandalina 1 kg", text(detail, R.id.detail_name));
        // For this out-of-stock product the quantity controls are hidden and the stock-out box is
        // shown.
        assertEquals(View.GONE, detail.findViewById(R.id.detail_count_layout).getVisibility());

        detail.findViewById(R.id.detail_product_stockout_layout).performClick();
        assertEquals("Gelince size haber vereceğiz!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        idleUntil("the reminder", () -> ShopServer.userState(DEMO_EMAIL).optJSONArray("reminders").length() == 1);
        // The server records product 1007 as the user's only reminder.
        assertEquals(1007, ShopServer.userState(DEMO_EMAIL).optJSONArray("reminders").optLong(0));
    }

    @Test
    public void loggedOutTheReminderWaitsForTheLogin() {
        MainActivity main = startApp();
        DetailActivity detail = searchAndOpen(main, "Mandalina");

        detail.findViewById(R.id.detail_product_stockout_layout).performClick();
        LoginActivity login = follow(detail, LoginActivity.class);
        submitLogin(login, DEMO_EMAIL, DEMO_PASSWORD);
        // Forwards the login's result to the detail screen by hand, which then goes on with the
        // reminder the logged-out tap asked for.
        shadowOf(detail).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        assertEquals("Gelince size haber vereceğiz!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        idleUntil("the reminder", () -> ShopServer.userState(DEMO_EMAIL).optJSONArray("reminders").length() == 1);
    }

    @Test
    public void plusAndMinusSetTheQuantityInTheServersCartAfterASecond() {
        MainActivity main = startApp();
        logIn(main);
        DetailActivity detail = openDetail(main, "Salatalık 1 kg");
        View plus = detail.findViewById(R.id.detail_add_layout);
        View minus = detail.findViewById(R.id.detail_remove_basket);

        plus.performClick();
        plus.performClick();
        // Two quick taps within 900 ms have not reached the server yet.
        idleFor(900);
        assertEquals(0, cart().length());
        // After 1.1 s in all, one request sets quantity 2. basketInfo shows 1, the number of
        // lines, while add_text shows the quantity 2.
        idleFor(200);
        idleUntil("the first add", () -> detail.findViewById(R.id.detail_basketInfo).isShown());
        assertEquals("1", text(detail, R.id.detail_basketInfo));
        assertEquals("2", text(detail, R.id.detail_add_text));
        assertEquals(2, quantityInCart(1002));

        plus.performClick();
        idleFor(1100);
        // A tap at 2 starts another delay, after which the server has 3.
        idleUntil("the change", () -> quantityInCart(1002) == 3);

        minus.performClick();
        minus.performClick();
        minus.performClick();
        idleFor(1100);
        // Three taps from 3 reach 0, which removes the product, so the local item cache and the
        // server's cart are both empty.
        idleUntil("the removal", () -> WeldavelApplication.getInstance().getItemCache().size() == 0);
        assertEquals(View.GONE, detail.findViewById(R.id.detail_basketInfo).getVisibility());
        assertEquals(0, cart().length());
    }

    @Test
    public void plusStopsAtTheAllowedCountWithAWarningAtMostEveryTwoSeconds() {
        MainActivity main = startApp();
        logIn(main);
        DetailActivity detail = openDetail(main, "Natürel Sızma Zeytinyağı 1 L");
        View plus = detail.findViewById(R.id.detail_add_layout);

        // The limit for this product is 3, so the fourth tap is refused with a warning.
        for (int i = 0; i < 4; i++) {
            plus.performClick();
        }
        assertEquals("Bu üründen maksimum 3 adet alabilirsiniz.", ShadowToast.getTextOfLatestToast());
        plus.performClick();
        // A fifth tap right away shows no second warning.
        assertEquals(1, ShadowToast.shownToastCount());
        idleFor(2000);
        // After two seconds the warning can show again, bringing the count to 2.
        plus.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        // The three accepted taps still reach the server.
        idleUntil("the add", () -> quantityInCart(1017) == 3);
    }

    @Test
    public void aFailedAddSaysSoAndLeavesTheBasketAsItWas() {
        MainActivity main = startApp();
        DetailActivity detail = openDetail(main, "Salatalık 1 kg");
        // Changes the server's availability value for product 1002 to the given code; the add
        // below then fails.
        ShopServer.setAvailability(1002, "03");

        detail.findViewById(R.id.detail_add_layout).performClick();
        idleFor(1000);
        idleUntil("the failure", () -> ShadowToast.shownToastCount() > 0);
        settle();
        assertEquals("Ürünü sepete ekleme sırasında hata oluştu!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.detail_basketInfo).getVisibility());
        // After the failure, neither the badge nor the local item cache holds the product.
        assertEquals(0, WeldavelApplication.getInstance().getItemCache().size());
    }

    /** Types the name into the search bar and opens the first suggestion. */
    static DetailActivity searchAndOpen(MainActivity main, String name) {
        ((EditText) main.findViewById(R.id.main_search)).setText(name);
        // A second of looper time after typing before the suggestions are polled.
        idleFor(1000);
        ListView suggestions = (ListView) main.findViewById(R.id.main_searchList);
        idleUntil("the suggestions", () -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() > 0);
        settle();
        // Opens the first suggestion, which should be the searched product; detail screens opened
        // this way carry page Arama.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        DetailActivity detail = follow(main, DetailActivity.class);
        settle();
        return detail;
    }

    /** Taps the product's tile on the home screen and starts the detail screen it opens. */
    static DetailActivity openDetail(MainActivity main, String name) {
        // A 100 ms touch on the named tile, which must be visible on the home screen.
        touch(main, tile(main, name), 100);
        DetailActivity detail = follow(main, DetailActivity.class);
        settle();
        return detail;
    }

    static String text(Activity activity, int id) {
        // Assumes the id belongs to a TextView in the activity's layout; another view type fails
        // the cast.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
