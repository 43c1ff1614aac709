/*
 * Holds process-wide state that activities share through the static getInstance: the selected
 * brand, two cart-line maps keyed by long ids, the root category, the user session, an analytics
 * tracker, a screen size, a tablet flag and several plain flags. onCreate runs the shared
 * initializer, publishes the instance, creates the maps and session, then configures the image
 * loader, the Facebook helper and Adjust. Most members are plain getters and setters without
 * synchronization; only getTracker is synchronized. The tracker is built lazily and tagged with
 * the session's user id, which the two tracker methods change later.
 */
package com.weldavel.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.multidex.MultiDexApplication;
import android.util.LongSparseArray;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.weldavel.ApiConfig;
import com.weldavel.AppInitializer;
import com.weldavel.R;
import com.weldavel.model.CartLine;
import com.weldavel.model.CategoryNode;
import com.weldavel.model.UserSession;
import com.weldavel.tools.ScreenUtils;
import com.weldavel.tools.WeldavelUtils;

public class WeldavelApplication extends MultiDexApplication {
    private final static String Adjust_App_Token = "YOUR_ADJUST_APP_TOKEN";
    /**
     * Only stored here; nothing in this class derives it from the cart maps.
     */
    private int openBasketCount = 0;
    /**
     * -1 with an empty name means no selection; resetSelection restores exactly this pair.
     */
    private int selectedBrandId = -1;
    private String selectedBrandName = "";
    /**
     * itemCache is filled through cacheItem and removeCachedItem, while itemCacheAtLogin is a
     * separate map that callers can replace wholesale through its setter.
     */
    private LongSparseArray<CartLine> itemCache;
    private LongSparseArray<CartLine> itemCacheAtLogin;
    private CategoryNode rootCategory;
    private UserSession session;
    private Tracker tracker;

    private boolean invitePending = false;
    private boolean paused = false;
    private boolean checkoutAfterLogin = false;
    private boolean syncing = false;
    private Point screenSize;
    public void resetSelection(){
        selectedBrandId = -1;
        selectedBrandName = "";
    }
    public void setSelectedBrandId(int brandId){
        selectedBrandId = brandId;
    }
    public void setSelectedBrandName(String brandName) {
        selectedBrandName = brandName;
    }
    public int getSelectedBrandId(){
        return selectedBrandId;
    }
    public String getSelectedBrandName(){
        return selectedBrandName;
    }
    public boolean isCheckoutAfterLogin() {
        return checkoutAfterLogin;
    }

    public void setCheckoutAfterLogin(boolean checkoutAfterLogin) {
        this.checkoutAfterLogin = checkoutAfterLogin;
    }

    /**
     * Null until onCreate assigns it, which happens only after AppInitializer.initialize returns,
     * so code running before that point sees null.
     */
    private static WeldavelApplication instance;
    public static WeldavelApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.initialize(this);
        instance = this;
        // Both maps and the session exist from here on; their getters return null only if called
        // before onCreate.
        itemCache = new LongSparseArray<CartLine>();
        itemCacheAtLogin = new LongSparseArray<CartLine>();
        session = new UserSession();
        setScreenSize();
        initImageLoader();
        initFacebook();
        initAdjust();
        // Computed last, so isTablet reports false until onCreate has finished.
        isTablet = WeldavelUtils.isTablet(this);
    }

    private void initImageLoader() {
        // RGB_565 stores two bytes per pixel instead of four, halving bitmap memory at the cost of
        // transparency; resetViewBeforeLoading clears a reused view so it does not show the
        // previous image while the new one loads.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(0)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Four loader threads, a memory cache of 13 percent of the app's available memory, and a
        // disk cache of 100 * 1024 * 1024 = 104,857,600 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(4)
                .memoryCacheSizePercentage(13)
                .diskCacheSize(100 * 1024 * 1024)
                .defaultDisplayImageOptions(options)
                .build();
        // Must run before any ImageLoader display call; onLowMemory works on this same singleton.
        ImageLoader.getInstance().init(config);
    }
    private void initFacebook() {

        // Only email and public profile permissions are requested at login.
        com.sromku.simple.fb.Permission[] permissions = new com.sromku.simple.fb.Permission[]{
                com.sromku.simple.fb.Permission.EMAIL,
                com.sromku.simple.fb.Permission.PUBLIC_PROFILE
        };

        com.sromku.simple.fb.SimpleFacebook.setConfiguration(new com.sromku.simple.fb.SimpleFacebookConfiguration.Builder()
                .setAppId(getResources().getString(R.string.FACEBOOK_APP_ID))
                .setNamespace("YOUR_FACEBOOK_NAMESPACE")
                .setPermissions(permissions)
                .build());
    }
    public LongSparseArray<CartLine> getItemCacheAtLogin(){
        return itemCacheAtLogin;
    }
    public void setItemCacheAtLogin(LongSparseArray<CartLine> value){
        itemCacheAtLogin = value;
    }
    public CategoryNode getRootCategory(){
        return rootCategory;
    }
    public void setRootCategory(CategoryNode value){
        rootCategory = value;
    }
    public UserSession getSession(){
        return session;
    }
    public LongSparseArray<CartLine> getItemCache() {
        return itemCache;
    }
    public void cacheItem(CartLine item){
       // Entries are keyed by the product id, which Product.price holds; removeCachedItem takes
       // the same id.
       itemCache.put(item.getProduct().getProductId(), item);
    }
    /**
     * Deleting an absent id leaves the map unchanged, but a null id fails with
     * NullPointerException when it is unboxed.
     */
    public void removeCachedItem(Long id){
        itemCache.delete(id);
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            // Only the in-memory bitmaps are dropped; the disk cache stays, so images reload from
            // disk rather than the network.
            ImageLoader.getInstance().clearMemoryCache();
        } catch (Exception ex) {
            timber.log.Timber.d(ex, "onLowMemory method clearMemory Exception");
        }
    }
    /**
     * Synchronized so that concurrent first callers share one tracker; later calls return it
     * unchanged, so the user id set below reflects the session only as it was when the tracker was
     * built.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(0);
            tracker = analytics.newTracker(ApiConfig.getAnalyticsTrackingId());
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            if (session.isLoggedIn()) {
                // &uid is the analytics user-id field; setting it to null removes it, so later
                // hits carry no user id.
                tracker.set("&uid", String.valueOf(session.getUserId()));
            } else {
                tracker.set("&uid", null);
            }
        }
        return tracker;
    }
    public void clearTrackerUserId() {
        // Both tracker methods do nothing until getTracker has built the tracker; that first build
        // reads the session itself.
        if (tracker != null) {
            tracker.set("&uid", null);
        }
    }
    public void setTrackerUserId() {
        if(tracker != null) {
            tracker.set("&uid", String.valueOf(session.getUserId()));
        }
    }
    public int getOpenBasketCount() {
        return openBasketCount;
    }

    public void setOpenBasketCount(int value) {
        openBasketCount = value;
    }
    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }
    private void initAdjust(){
        String environment = ApiConfig.getAdjustEnvironment();
        // Adjust starts with whatever environment string ApiConfig returns, together with the
        // class's app token.
        AdjustConfig config = new AdjustConfig(this, Adjust_App_Token, environment);
        Adjust.onCreate(config);
    }
    public void pause(){
        paused = true;
    }
    public void resume(){
        paused = false;
    }
    public boolean isPaused(){
        return paused;
    }

    public void setInvitePending(boolean invitePending) {
        this.invitePending = invitePending;
    }
    public boolean isInvitePending() {
        return invitePending;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before onCreate runs, so classes stored in them resolve
        // during start-up.
        android.support.multidex.MultiDex.install(this);
    }
    public Point getScreenSize(){
        return screenSize;
    }
    private void setScreenSize(){
        // Stores the product item size that ScreenUtils computes, which getScreenSize then
        // returns.
        screenSize = ScreenUtils.getProductItemSize(this);
    }
    private boolean isTablet ;
    public boolean isTablet(){
        return isTablet;
    }
}
