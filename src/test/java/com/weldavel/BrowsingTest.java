/*
 * Drives browsing through MainActivity against the test shop server: the home strips and banners,
 * aisle rows, paged product lists with sort and filters, smart lists, search suggestions and the
 * in-app web page, plus two response handlers fed hand-built JSON. Screens that MainActivity
 * starts are caught with awaitStarted, built apart with Robolectric, and their results passed back
 * through returnResult. Screens are read as one string from visibleText and driven by clickText,
 * which finds a view by its exact text. The filterIntent field is shared: openFilter must set it
 * before a filter result is returned.
 */
package com.weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldavel.adapter.BannerPagerAdapter;
import com.weldavel.adapter.MainCategoryAdapter;
import com.weldavel.controller.MainActivity;
import com.weldavel.controller.list.FilterActivity;
import com.weldavel.controller.other.RegisterActivity;
import com.weldavel.controller.other.WebActivity;
import com.weldavel.controller.product.DetailActivity;
import com.weldavel.controller.product.SortActivity;
import com.weldavel.controller.profile.DemandWishActivity;
import com.weldavel.controller.profile.LoginActivity;
import com.weldavel.model.CategoryNode;
import com.weldavel.model.LoginRequest;
import com.weldavel.model.NamedEntity;
import com.weldavel.model.PageType;
import com.weldavel.model.Product;
import com.weldavel.response.CategoryResponseHandler;
import com.weldavel.response.ProductsFiltersResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

import shop.ShopServer;

/**
 * Browsing the shop: the home screen and its banners (J6), the aisles (J7), product lists with
 * paging, sort and filters (J8), all smart lists (J9), search (J10) and the in-app browser (J37).
 */
public class BrowsingTest extends AppTestCase {

    @Test
    public void homeShowsTheShopsStripsListsAndAislesAndOpensThem() {
        MainActivity main = startApp();
        // Waits for the themed list and a price from each product strip, as the home text is only
        // asserted once all three are in.
        idleUntil("the home's strips and lists", () -> visibleText(mainFrame(main).getView()).contains("Kahvaltı Sofrası")
                && visibleText(mainFrame(main).getView()).contains("89,90 TL")
                && visibleText(mainFrame(main).getView()).contains("24,50 TL"));
        String home = visibleText(mainFrame(main).getView());
        assertTrue(home, home.contains("Meyve & Sebze\nSüt & Kahvaltılık\nTemel Gıda\nİçecek\n"));
        // an inactive category is left out
        assertFalse(home, home.contains("Dondurma"));
        assertTrue(home, home.contains("KAMPANYALAR\nTümü »\nTam Yağlı Beyaz Peynir 500 g\nYayla\n89,90 TL\n"));
        assertTrue(home, home.contains("YENİ LEZZETLER\nTümü »\nGünlük Süt 1 L\nKır Sütü\n24,50 TL\n"));
        // "what I bought before" only for a logged-in user; a themed list shows its count over its picture
        assertTrue(home, home.contains("LİSTELER\nTümü »\nYeni Ürünler\n5\nÇok Satanlar\n8\n7\nKahvaltı Sofrası\n"));

        // Expanding an aisle shows its subcategories and a "Tüm … »" row; the short idle lets them
        // show before the font is read.
        clickText(mainFrame(main).getView(), "Meyve & Sebze");
        idleFor(500);
        // a row keeps its own font's weight
        assertEquals(Typeface.NORMAL, ((TextView) findText(mainFrame(main).getView(), "Meyve")).getTypeface().getStyle());
        clickText(mainFrame(main).getView(), "Tüm Meyve & Sebze »");
        assertEquals("Meyve & Sebze (7 Ürün)", listTitle(main));
        // Going back returns to the home screen, so the next strip or link can be clicked.
        main.onBackPressed();
        clickText(mainFrame(main).getView(), "Kahvaltı Sofrası");
        assertEquals("Kahvaltı Sofrası (7 Ürün)", listTitle(main));
        main.onBackPressed();
        mainFrame(main).getView().findViewById(R.id.home_campaings_all).performClick();
        assertEquals("SİZİN İÇİN SEÇTİKLERİMİZ (7 Ürün)", listTitle(main));
        main.onBackPressed();
        mainFrame(main).getView().findViewById(R.id.home_newtaste_all).performClick();
        assertEquals("YENİ LEZZETLERE YOLCULUK (5 Ürün)", listTitle(main));
    }

    @Test
    public void bannersOpenWhatTheirLinksName() {
        MainActivity main = startApp();
        shadowOf(main).getNextStartedActivity(); // the first start's tutorial
        // a sign-up banner only for a logged-out user
        assertEquals(8, banners(main).getAdapter().getCount());
        // Banners 0, 2, 3 and 6 open product lists whose titles come from their links; 1, 4 and 5
        // start other screens below.
        banner(main, 0).performClick();
        assertEquals("Meyve (4 Ürün)", listTitle(main));
        main.onBackPressed();
        banner(main, 2).performClick();
        assertEquals("kahvalti-sofrasi (7 Ürün)", listTitle(main));
        main.onBackPressed();
        banner(main, 3).performClick();
        assertEquals("yayla ÜRÜNLERİ (3 Ürün)", listTitle(main));
        main.onBackPressed();
        banner(main, 6).performClick();
        assertEquals("SİZİN İÇİN SEÇTİKLERİMİZ (7 Ürün)", listTitle(main));
        main.onBackPressed();

        banner(main, 1).performClick();
        // The banner's product reaches DetailActivity as a serialized extra, with a page label
        // naming the banner as its source.
        Intent detail = awaitStarted(main, DetailActivity.class);
        assertEquals("Natürel Sızma Zeytinyağı 1 L", ((Product) detail.getSerializableExtra("product")).getName());
        assertEquals("Banner", detail.getStringExtra("page"));
        banner(main, 4).performClick();
        awaitStarted(main, RegisterActivity.class);
        banner(main, 5).performClick();
        // The login screen gets the referral number 802 through its intent.
        assertEquals(802, awaitStarted(main, LoginActivity.class).getIntExtra("RedirectedReferral", 0));

        // a brand link lacking the brand's name does nothing
        NamedEntity brand = new NamedEntity();
        brand.setPageType(PageType.BRAND);
        brand.setDescription("/brand/2");
        ArrayList<NamedEntity> one = new ArrayList<>();
        one.add(brand);
        ((View) new BannerPagerAdapter(main, one).instantiateItem(new ViewPager(main), 0)).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aBannerFailureThatArrivesAfterTheHomeClosedIsStillToasted() {
        MainActivity main = startApp();
        String base = System.getProperty(ShopServer.BASE_URL_PROPERTY);
        // Only the second MainActivity is built while the base points at a missing path; the
        // finally puts the base back even if building fails, so later requests and tests reach the
        // server again.
        System.setProperty(ShopServer.BASE_URL_PROPERTY, base + "unreachable/");
        ActivityController<MainActivity> again;
        try {
            again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).create().start().resume();
        } finally {
            System.setProperty(ShopServer.BASE_URL_PROPERTY, base);
        }
        // left before the first answers come
        again.pause().stop().destroy();
        // The toast carries the server's error body for the unreachable splashes request, shown
        // although the activity that asked is gone.
        idleUntil("the banners' error", () -> ShadowToast.showedToast("{\"errors\":[{\"message\":\"Bulunamadı: GET \\/unreachable\\/splashes\"}]}"));
    }

    @Test
    public void aWebBannerOpensItsPageInTheApp() {
        MainActivity main = startApp();
        banner(main, 7).performClick();
        Intent intent = awaitStarted(main, WebActivity.class);
        // Robolectric only records the start, so the web screen is built from the recorded intent.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView page = (WebView) web.findViewById(R.id.web_view);
        assertEquals("https://example.com/tarifler", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // Robolectric's WebView loads nothing, so the title and a full progress of 100 are fed to
        // the chrome client by hand; the header takes the title and the progress bar hides.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Mevsim Tarifleri");
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        View header = web.findViewById(R.id.web_header);
        assertEquals("Mevsim Tarifleri", ((TextView) header.findViewById(R.id.header_addressTitle)).getText().toString());
        assertEquals(View.GONE, web.findViewById(R.id.web_progress_bar).getVisibility());
        // The header's address image closes the web screen.
        header.findViewById(R.id.header_addressImage).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void aislesShowEachTopCategoryWithItsPopularProducts() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.menu_left_sections).performClick();
        idleUntil("the aisle rows", () -> visibleText(mainFrame(main).getView()).contains("Portakal Suyu 1 L"));
        String aisles = visibleText(mainFrame(main).getView());
        assertTrue(aisles, aisles.contains("MEYVE & SEBZE\nTümü »\nDomates 1 kg\nWeldavel Bahçe\n14,90 TL\nMuz 1 kg\n"));
        assertTrue(aisles, aisles.contains("İÇECEK\nTümü »\nDoğal Kaynak Suyu 5 L\n"));
        View rows = mainFrame(main).getView().findViewById(R.id.sections_layout);
        // The fourth row, index 3, is the drinks aisle, going by the aisles' order on the home
        // screen.
        ViewGroup drinks = (ViewGroup) ((ViewGroup) rows).getChildAt(3);
        drinks.findViewById(R.id.maincategory_list_item_seeAll).performClick();
        assertEquals("İçecek (3 Ürün)", listTitle(main));

        // a row rebound to another aisle (as a list recycles it) before the first aisle's answer is
        // handled shows only the new aisle's products
        View row = new MainCategoryAdapter(main).getView(0, null, null);
        RecyclerView strip = (RecyclerView) row.findViewById(R.id.horizantol_list);
        // A real sleep rather than an idle gives the first aisle's answer time to arrive.
        Thread.sleep(1000); // the first aisle's answer arrives
        synchronized (ShopServer.class) { // and is handled while the server holds back the second's
            // Rebinds the same row to aisle 3 and settles inside the lock, so the first answer is
            // handled after the rebinding; the strip must still have no adapter.
            new MainCategoryAdapter(main).getView(3, row, null);
            settle();
            assertNull(strip.getAdapter());
        }
        // Once the lock is released, the drinks aisle's three products fill the strip.
        idleUntil("the drinks", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aLongListLoadsItsNextPageAndEndsWithTheWishTile() {
        MainActivity main = startApp();
        // An empty query lists 20 products.
        search(main, "");
        assertEquals("\"\" için arama sonuçları (20 Ürün)", listTitle(main));
        RecyclerView list = (RecyclerView) mainFrame(main).getView().findViewById(R.id.product_list_recycler);
        // The first page holds 15 tiles.
        assertEquals(15, list.getAdapter().getItemCount());
        idleFor(100);
        // Scrolling far past the end makes the list load its next page.
        list.scrollBy(0, 100_000);
        // 21 = all 20 products plus the closing wish tile.
        idleUntil("the next page", () -> list.getAdapter().getItemCount() == 21);
        String shown = visibleText(list);
        assertTrue(shown, shown.contains("Aradığınız ürünü bulamadınız mı?"));
        // The wish tile's link starts the demand and wish screen.
        clickText(list, "Bize yazın »");
        awaitStarted(main, DemandWishActivity.class);
    }

    @Test
    public void sortReordersTheList() {
        MainActivity main = startApp();
        openCategory(main, "Meyve & Sebze", "Meyve & Sebze (7 Ürün)");
        assertTrue(tiles(main).startsWith("Domates 1 kg\n"));
        mainFrame(main).getView().findViewById(R.id.product_list_sort_text).performClick();
        Intent sortIntent = awaitStarted(main, SortActivity.class);
        // The sort screen is told the current choice, and option 0 starts checked.
        assertEquals("Popüler", sortIntent.getStringExtra("selected"));
        SortActivity sort = Robolectric.buildActivity(SortActivity.class, sortIntent).setup().get();
        ListView options = (ListView) sort.findViewById(R.id.sort_list);
        assertEquals(5, options.getCount());
        assertEquals(0, options.getCheckedItemPosition());
        // Chooses the third of the five options; position and id are both 2.
        options.performItemClick(options.getChildAt(2), 2, 2);
        sort.findViewById(R.id.sort_apply).performClick();
        returnResult(main, sortIntent, sort);
        // Sorted, the list starts with the cucumber at 11,90 TL.
        idleUntil("the sorted list", () -> tiles(main).startsWith("Salatalık 1 kg\nWeldavel Bahçe\n11,90 TL\nKuru Soğan 2 kg\n"));
    }

    @Test
    public void aSortAppliedWhileTheNextPageLoadsListsOnlyTheSortedFirstPage() {
        MainActivity main = startApp();
        search(main, "");
        assertEquals("\"\" için arama sonuçları (20 Ürün)", listTitle(main));
        mainFrame(main).getView().findViewById(R.id.product_list_sort_text).performClick();
        Intent sortIntent = awaitStarted(main, SortActivity.class);
        SortActivity sort = Robolectric.buildActivity(SortActivity.class, sortIntent).setup().get();
        ListView options = (ListView) sort.findViewById(R.id.sort_list);
        options.performItemClick(options.getChildAt(2), 2, 2);
        sort.findViewById(R.id.sort_apply).performClick();
        RecyclerView list = (RecyclerView) mainFrame(main).getView().findViewById(R.id.product_list_recycler);
        idleFor(100);
        // The sort is applied but its result is not yet returned, so scrolling starts loading the
        // second page.
        list.scrollBy(0, 100_000);
        // the loading row: the next page is on its way when the sort comes back
        assertEquals(16, list.getAdapter().getItemCount());
        returnResult(main, sortIntent, sort);
        idleUntil("the sorted list", () -> tiles(main).startsWith("Salatalık 1 kg\nWeldavel Bahçe\n11,90 TL\nKuru Soğan 2 kg\n"));
        settle();
        // Back to 15: the sorted first page replaces the list, and the old next page is not added
        // to it.
        assertEquals(15, list.getAdapter().getItemCount());
    }

    @Test
    public void filtersNarrowTheListAndAnEmptyResultSaysSo() {
        MainActivity main = startApp();
        openCategory(main, "Süt & Kahvaltılık", "Süt & Kahvaltılık (6 Ürün)");
        FilterActivity filter = openFilter(main);
        String boxes = visibleText(filter.findViewById(R.id.filter_layout));
        // Each filter box shows its product count; the category boxes come before the brands.
        assertTrue(boxes, boxes.contains("Kategoriler\nSüt (2)\nPeynir (3)\nYumurta (1)\nMarkalar\n"));
        // The clear button stays hidden while no box is checked.
        assertEquals(View.GONE, filter.findViewById(R.id.filter_clear_button).getVisibility());
        check(filter, "Yayla (3)");
        filter.findViewById(R.id.filter_apply).performClick();
        // returnResult needs the intent that openFilter saved in filterIntent.
        returnResult(main, filterIntent, filter);
        idleUntil("the filtered list", () -> listTitle(main).equals("Süt & Kahvaltılık (3 Ürün)"));
        assertTrue(tiles(main).contains("Kaşar Peyniri 400 g"));
        // Only the three products of the checked Yayla box remain.
        assertFalse(tiles(main).contains("Günlük Süt 1 L"));

        filter = openFilter(main);
        // A second filter screen, opened from the filtered list, checks the Süt category.
        check(filter, "Süt (2)");
        filter.findViewById(R.id.filter_apply).performClick();
        returnResult(main, filterIntent, filter);
        idleUntil("the empty result", () -> listTitle(main).equals("Süt & Kahvaltılık (0 Ürün)"));
        View screen = mainFrame(main).getView();
        // An empty result shows the empty-filter text and hides the list itself.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.product_list_base_empty_filter_text).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.product_list_recycler).getVisibility());
    }

    @Test
    public void allSmartListsOpenTheirProducts() {
        MainActivity main = startApp();
        mainFrame(main).getView().findViewById(R.id.home_lists_all).performClick();
        idleUntil("the lists", () -> visibleText(mainFrame(main).getView()).contains("Kahvaltı Sofrası"));
        String lists = visibleText(mainFrame(main).getView());
        // The smart lists page shows the same list text as the home screen's strip.
        assertTrue(lists, lists.contains("Yeni Ürünler\n5\nÇok Satanlar\n8\n7\nKahvaltı Sofrası\n"));
        clickText(mainFrame(main).getView(), "Çok Satanlar");
        assertEquals("Çok Satanlar (8 Ürün)", listTitle(main));
    }

    @Test
    public void searchSuggestsProductsAndListsTheResults() {
        MainActivity main = startApp();
        EditText field = (EditText) main.findViewById(R.id.main_search);
        field.requestFocus();
        field.setText("pey");
        // A one-second idle lets the typed query take effect before the suggestions are awaited.
        idleFor(1000);
        ListView suggestions = (ListView) main.findViewById(R.id.main_searchList);
        idleUntil("the suggestions", () -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_searchBox).getVisibility());
        String shown = visibleText(suggestions);
        // A suggestion reads name, comma, brand.
        assertTrue(shown, shown.startsWith("Tam Yağlı Beyaz Peynir 500 g, Yayla\n"));
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        Intent detail = awaitStarted(main, DetailActivity.class);
        // A suggestion opens the product with "Arama" as its page label.
        assertEquals("Arama", detail.getStringExtra("page"));
        assertEquals("Tam Yağlı Beyaz Peynir 500 g", ((Product) detail.getSerializableExtra("product")).getName());

        search(main, "peynir");
        assertEquals("\"peynir\" için arama sonuçları (3 Ürün)", listTitle(main));
        // Running a search hides the suggestion box.
        assertEquals(View.GONE, main.findViewById(R.id.main_searchBox).getVisibility());
    }

    @Test
    public void catalogueEntriesMissingAPartAreLeftOut() throws Exception {
        // an inactive category is dropped together with the categories under it
        String root = "00000000000000000000000000000000";
        JSONArray categories = new JSONArray()
                .put(new JSONObject().put("categoryId", "a").put("parentId", root).put("name", "Meyve").put("isActive", true))
                .put(new JSONObject().put("categoryId", "b").put("parentId", root).put("name", "Dondurma").put("isActive", false))
                .put(new JSONObject().put("categoryId", "c").put("parentId", "b").put("name", "Kaymaklı").put("isActive", true));
        // A one-element array lets the anonymous handler hand its result out, as the callback can
        // only capture effectively final locals.
        CategoryNode[] tree = new CategoryNode[1];
        // The handler is called through onSuccess with the built array, so no request is made.
        new CategoryResponseHandler() {
            @Override
            public void showCategories(CategoryNode category) {
                tree[0] = category;
            }

            @Override
            public void showError(String msg, Throwable throwable) {
            }
        }.onSuccess(200, null, categories);
        // Only category a survives: b is inactive, and c is dropped with its parent.
        assertEquals(1, tree[0].getChildren().size());
        assertEquals("Meyve", tree[0].getChildren().get(0).getTitle());
        // c cannot be found anywhere in the tree, not only among the top children.
        assertNull(tree[0].findByCategoryId("c"));

        // a photo lacking one of its three sizes is dropped
        JSONObject complete = new JSONObject().put("urls", new JSONObject().put("MOBILE_PRODUCT_LIST", "l.jpg")
                .put("MOBILE_PRODUCT_DETAIL", "d.jpg").put("ORIGINAL", "o.jpg"));
        JSONObject partial = new JSONObject().put("urls", new JSONObject().put("MOBILE_PRODUCT_LIST", "l2.jpg")
                .put("ORIGINAL", "o2.jpg"));
        // The partial photo comes first, so the result shows it dropped rather than just
        // outranked.
        JSONObject product = new JSONObject().put("productId", 1).put("name", "Elma")
                .put("photos", new JSONArray().put(partial).put(complete));
        JSONObject page = new JSONObject().put("productInfoWrapper", new JSONObject().put("count", 1)
                .put("productInfos", new JSONArray().put(product)));
        // A list the anonymous handler can add to, as it cannot reassign a captured local.
        List<Product> parsed = new ArrayList<>();
        new ProductsFiltersResponseHandler() {
            @Override
            public void handleFilteredProducts(ArrayList<Product> products, int totalProductCount, boolean availableFilter,
                                               ArrayList<LoginRequest> brandFilters, ArrayList<LoginRequest> dietFilters,
                                               ArrayList<LoginRequest> categoryFilters) {
                parsed.addAll(products);
            }

            @Override
            public void handleError(String errorMessage) {
            }
        }.onSuccess(200, null, page);
        // One photo is left, the complete one with its list-size URL.
        assertEquals(1, parsed.get(0).getPhotos().size());
        assertEquals("l.jpg", parsed.get(0).getPhotos().get(0).getListImageUrl());
    }

    /**
     * Intent of the last filter screen that openFilter caught; returnResult uses it to hand the
     * filter's result back.
     */
    private Intent filterIntent;

    /**
     * Taps the list's filter label, catches the FilterActivity intent MainActivity started, stores
     * it in filterIntent and builds that screen with setup.
     */
    private FilterActivity openFilter(MainActivity main) {
        mainFrame(main).getView().findViewById(R.id.product_list_filter_text).performClick();
        filterIntent = awaitStarted(main, FilterActivity.class);
        return Robolectric.buildActivity(FilterActivity.class, filterIntent).setup().get();
    }

    /**
     * Clicks the checkbox whose label matches exactly, searching only the filter layout's direct
     * children; throws AssertionError naming the label if none matches.
     */
    private static void check(FilterActivity filter, String label) {
        ViewGroup boxes = (ViewGroup) filter.findViewById(R.id.filter_layout);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            if (boxes.getChildAt(i) instanceof CheckBox && ((CheckBox) boxes.getChildAt(i)).getText().toString().equals(label)) {
                boxes.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no filter " + label);
    }

    /** Hands a finished screen's result back to MainActivity, which passes it on to the list that asked. */
    private static void returnResult(MainActivity main, Intent started, Activity finished) {
        // The finished screen must have called finish; its result code and intent are then
        // delivered to MainActivity by hand.
        assertTrue(finished.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * Expands the aisle given by name, then opens its full list through the "Tüm name »" row and
     * checks the list title.
     */
    private static void openCategory(MainActivity main, String name, String title) {
        clickText(mainFrame(main).getView(), name);
        idleFor(500);
        clickText(mainFrame(main).getView(), "Tüm " + name + " »");
        assertEquals(title, listTitle(main));
    }

    /**
     * Types the query and fires the keyboard's search action on the field, then settles; an empty
     * query is allowed.
     */
    private static void search(MainActivity main, String query) {
        EditText field = (EditText) main.findViewById(R.id.main_search);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** The product list's title, once its first page is in. */
    private static String listTitle(MainActivity main) {
        // A title ending in "Ürün)" marks that the product count is shown; the fragment and its
        // title view may not exist yet, hence the null checks.
        idleUntil("a product list", () -> mainFrame(main).getView() != null
                && mainFrame(main).getView().findViewById(R.id.product_list_section_text) != null
                && ((TextView) mainFrame(main).getView().findViewById(R.id.product_list_section_text)).getText().toString().endsWith("Ürün)"));
        return ((TextView) mainFrame(main).getView().findViewById(R.id.product_list_section_text)).getText().toString();
    }

    private static String tiles(MainActivity main) {
        // All tile text of the product list, in visible order.
        return visibleText(mainFrame(main).getView().findViewById(R.id.product_list_recycler));
    }

    private static ViewPager banners(MainActivity main) {
        return (ViewPager) mainFrame(main).getView().findViewById(R.id.home_banners);
    }

    /** The home slider's page for the banner at this position. */
    private static View banner(MainActivity main, int position) {
        ViewPager pager = banners(main);
        // Asks the adapter for the page at the position, so a banner off the screen can be clicked
        // as well.
        return (View) pager.getAdapter().instantiateItem((View) pager, position);
    }

    private static Intent awaitStarted(MainActivity main, Class<? extends Activity> screen) {
        // A one-element array carries the match out of the lambda.
        Intent[] started = new Intent[1];
        idleUntil(screen.getSimpleName() + " to start", () -> {
            Intent intent;
            // Drains started intents in order; intents for other screens are consumed and lost,
            // and one without a component is skipped.
            while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    started[0] = intent;
                    return true;
                }
            }
            // false keeps idleUntil polling while nothing matching has started.
            return false;
        });
        return started[0];
    }

    /** Clicks the visible text, or the nearest view around it that takes clicks. */
    private static void clickText(View root, String text) {
        // Fails with the whole visible text, so a missing label can be seen in the report.
        View found = findText(root, text);
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" in\n" + visibleText(root));
        }
        View target = found;
        // Climbs to the nearest ancestor with a click listener; if none has one, the top view
        // reached is clicked.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        settle();
    }

    private static View findText(View view, String text) {
        // An invisible or gone view hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match exactly; the first match in depth-first child order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
