package com.weldavel.tools;

import android.util.LongSparseArray;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.model.CartLine;
import com.weldavel.model.Order;
import com.weldavel.model.Product;

import java.util.ArrayList;

/**
 * Google Analytics hits of the app: screen views, events and the enhanced-ecommerce product data,
 * all sent through the application's tracker.
 */
public final class AnalyticsHelper {
    /**
     * Checkout step, purchase and refund-free checkout hits share this category, so they group
     * together.
     */
    private static final String CHECKOUT_CATEGORY = "Checkout";

    private AnalyticsHelper() {
    }

    public static void sendScreenView(String screenName) {
        Tracker tracker = tracker();
        // The screen name stays set on the shared tracker, so later hits also carry it until
        // another call changes it.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackScreen(String screenName) {
        sendScreenView(screenName);
    }

    /**
     * With a product, the event also carries it, and productAction ("add", "remove") names what
     * happened to it.
     */
    public static void sendEvent(String category, String action, String label, String productAction, Product product) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(action);
        builder.setLabel(label);
        // Without a product, productAction is ignored even when it is given.
        if (product != null) {
            builder.addProduct(toTrackerProduct(product));
            if (productAction != null) {
                builder.setProductAction(new ProductAction(productAction));
            }
        }
        tracker().send(builder.build());
    }

    /**
     * A product seen on the given screen; action is "detail" for its page, "add" for a basket add.
     */
    public static void sendProductDetailView(String screenName, Product product, String action) {
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        builder.addProduct(toTrackerProduct(product));
        builder.setProductAction(new ProductAction(action));
        Tracker tracker = tracker();
        tracker.setScreenName(screenName);
        tracker.send(builder.build());
    }

    /**
     * Impressions of the list items from index "from" up to, not including, "to". Null entries (the
     * loading row) and indexes past the end are skipped.
     */
    public static void sendProductsImpression(String listName, ArrayList<Product> products, int from, int to) {
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        boolean any = false;
        // The bounds are clamped: a from below 0 starts at 0, and a to past the end stops at
        // size(). For example, from 2 and to 5 on a 4-item list covers indexes 2 and 3.
        for (int i = Math.max(0, from); i < Math.min(to, products.size()); i++) {
            Product product = products.get(i);
            if (product != null) {
                com.google.android.gms.analytics.ecommerce.Product trackerProduct = toTrackerProduct(product);
                // Positions are 1-based, so index 0 is sent as position 1.
                trackerProduct.setPosition(i + 1);
                builder.addImpression(trackerProduct, listName);
                any = true;
            }
        }
        // Nothing is sent when the range was empty or every product in it was null.
        if (any) {
            Tracker tracker = tracker();
            // The list name doubles as the screen name of the hit.
            tracker.setScreenName(listName);
            tracker.send(builder.build());
        }
    }

    /**
     * A checkout step (1 address, 2 delivery, 3 payment) and the option chosen in it, with the
     * basket's products when a basket is given.
     */
    public static void sendCheckoutHit(LongSparseArray<CartLine> cart, String stepName, String option, int step) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(CHECKOUT_CATEGORY);
        builder.setAction(stepName);
        builder.setLabel(option);
        // A null cart sends the step without any products.
        addCartProducts(builder, cart);
        ProductAction productAction = new ProductAction(ProductAction.ACTION_CHECKOUT);
        productAction.setCheckoutStep(step);
        // The option goes into both the event label and the checkout options.
        productAction.setCheckoutOptions(option);
        builder.setProductAction(productAction);
        tracker().send(builder.build());
    }

    /**
     * The purchase: the basket's products with the caller's purchase action (transaction id,
     * revenue, shipping, coupon).
     */
    public static void sendCheckoutCompleted(LongSparseArray<CartLine> cart, ProductAction purchaseAction) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(CHECKOUT_CATEGORY);
        builder.setAction("Satın Alma");
        addCartProducts(builder, cart);
        builder.setProductAction(purchaseAction);
        tracker().send(builder.build());
    }

    /**
     * A cancelled order, refunded as a whole.
     */
    public static void sendRefund(Order order) {
        // Only the transaction id is set and no products are added, so the refund covers the whole
        // order.
        ProductAction refund = new ProductAction(ProductAction.ACTION_REFUND);
        refund.setTransactionId(order.getExternalOrderId());
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory("Sipariş");
        builder.setAction("İptal");
        builder.setLabel(order.getExternalOrderId());
        builder.setProductAction(refund);
        tracker().send(builder.build());
    }

    private static Tracker tracker() {
        // The tracker is looked up on every hit, so a null application instance or tracker fails
        // at send time.
        return WeldavelApplication.getInstance().getTracker();
    }

    private static void addCartProducts(HitBuilders.EventBuilder builder, LongSparseArray<CartLine> cart) {
        if (cart == null) {
            return;
        }
        for (int i = 0; i < cart.size(); i++) {
            // valueAt walks the lines in key order without reading the keys. A line whose product
            // is null throws in toTrackerProduct.
            CartLine line = cart.valueAt(i);
            com.google.android.gms.analytics.ecommerce.Product trackerProduct = toTrackerProduct(line.getProduct());
            // The quantity is set per line, while the price stays the unit list price.
            trackerProduct.setQuantity(line.getQuantity());
            builder.addProduct(trackerProduct);
        }
    }

    /**
     * Same fields as DetailActivity sends: id, name, brand and price in TL.
     */
    private static com.google.android.gms.analytics.ecommerce.Product toTrackerProduct(Product product) {
        com.google.android.gms.analytics.ecommerce.Product trackerProduct = new com.google.android.gms.analytics.ecommerce.Product();
        trackerProduct.setId(String.valueOf(product.getProductId()));
        trackerProduct.setName(product.getName());
        trackerProduct.setBrand(product.getBrand());
        // The price comes from listPrice, not soldPrice, and is converted to lira by
        // WeldavelUtils.toLira.
        trackerProduct.setPrice(WeldavelUtils.toLira(product.getListPrice()).doubleValue());
        return trackerProduct;
    }
}
