/*
 * Shows one product from the launching Intent as a full-screen card with images, prices,
 * description, nutrition facts, conditions and recommendations, and the card can be dragged down
 * to close. Plus and minus taps change the local quantity at once and start requestHandler. Its
 * tick sends one POST, PUT or DELETE to the cart service, chosen from quantity and whether
 * basketItem exists. Every cart request's onFinish sends message 0 back to requestHandler, whose
 * onFinished clears requestBusy and then runs any back or basket navigation held back while busy.
 * The application's item cache holds the cart lines shared with other screens; it supplies the
 * quantity restored here and the basket badge count.
 */
package com.weldavel.controller.product;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weldavel.R;
import com.weldavel.adapter.ImagePagerAdapter;
import com.weldavel.adapter.ItemClickListener;
import com.weldavel.adapter.ProductAdapter;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.controller.profile.LoginActivity;
import com.weldavel.model.Attribute;
import com.weldavel.model.CartLine;
import com.weldavel.model.NutritionFact;
import com.weldavel.model.Product;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.RecommendProductsResponseHandler;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.tools.WeldavelUtils;
import com.weldavel.tools.TickHandler;
import com.weldavel.tools.TickListener;
import com.weldavel.views.DraggableLayout;
import com.weldavel.views.HorizontalLayout;
import com.weldavel.views.LoadingDialog;
import com.weldavel.views.PagerCircleStrip;

import timber.log.Timber;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Handles every click it registers in onClick, switching on the view id. Network results come back
 * through anonymous response handlers that update the same fields the click code writes.
 */
public class DetailActivity extends Activity implements View.OnClickListener {

    /**
     * The touch listeners store the raw Y where a drag began in its downY field and pass the
     * distance dragged to setDownY; isPastThreshold decides when the card closes.
     */
    DraggableLayout draggableLayout;
    private RelativeLayout headerLayout;
    ScrollView scrollView;
    /**
     * True when the Intent has an isRecommendedProduct extra of any value; then each finished
     * add-to-cart POST also reports a recommendation click.
     */
    boolean isRecommendedProduct = false;
    private LayoutInflater inflater;
    LoadingDialog loadingDialog;
    /**
     * Value of the page extra, or empty when absent; it is passed to the analytics calls in
     * onCreate and showBackInStockDialog.
     */
    private String sourcePage = "";
    private ImageButton closeButton;
    ProductAdapter recommendedAdapter;
    ArrayList<Product> recommendedProducts;
    private RelativeLayout basketLayout;
    private TextView basketInfo;
    private ViewPager imagePager;
    private PagerCircleStrip circleStrip;
    private TextView nameText;
    private TextView brandText;
    private TextView oldPriceText;
    private TextView priceText;
    private TextView discountText;
    private TextView descriptionText;
    private TextView descriptionTitle;
    private TextView addToListButton;
    private View descriptionDivider;
    private TextView nutritionFactsTitle;
    private LinearLayout nutritionFactsContent;
    private View nutritionFactsDivider;
    private TextView conditionsTitle;
    private TextView conditionsContent;
    private View conditionsDivider;

    /**
     * Set true by the header drag and by the snap-back animation, so the scroll view's next
     * ACTION_MOVE resets downY to the finger position and the drag distance starts again from 0.
     */
    boolean firstMove = true;

    // For adding feature
    CartLine basketItem;
    Product product;
    View counterLayout;
    /**
     * Drives the cart requests; it is built in onCreate with 1000, started on each plus or minus
     * tap and stopped in onDestroy.
     */
    TickHandler requestHandler;
    TextView addText;
    private RelativeLayout addLayout;
    View removeBasketView;
    private View countLayout;
    private LinearLayout stockoutLayout;
    HorizontalLayout recommendedLayout;
    TextView recommendedTitle;
    /**
     * Overlay image that gets the current page's drawable and is animated between the product
     * image and the basket icon.
     */
    private ImageView animationImageCopy;
    /**
     * Direction of the last tap: true for plus, false for minus. updateBasketItem reads it to pick
     * the analytics label and the direction the image flies.
     */
    boolean adding = false;
    private LinearLayout notAvailableLayout;
    private TextView notAvailableText;
    /**
     * Count shown on the add button and sent to the cart service. It changes on each tap before
     * any request goes out and is restored from the item cache in onCreate.
     */
    int quantity = 0;
    /**
     * Upper bound from product.getMaxQuantity(). If it stays 0, every plus tap takes the warning
     * path and no request is made.
     */
    private int maxQuantity = 0;
    /**
     * True from a plus or minus tap until requestHandler's onFinished; while set, back and basket
     * taps are only flagged, not carried out.
     */
    boolean requestBusy = false;
    /**
     * Set by onBackPressed and by a basket tap; if requestBusy was true at that moment, the flag
     * stays set and onFinished performs the navigation later.
     */
    boolean backPending = false;
    boolean basketPending = false;
    /**
     * Limits the maximum-quantity toast to one per 2000 ms.
     */
    boolean maxWarningShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // make the window fill the whole screen
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // copyFrom keeps the window's other attributes; only width and height are replaced with
        // MATCH_PARENT before they are applied.
        params.copyFrom(getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        draggableLayout = (DraggableLayout) findViewById(R.id.detail_mainTheme);
        headerLayout = (RelativeLayout) findViewById(R.id.detail_header);
        // The header always drags the card: this listener returns true for every event, so it
        // consumes the whole gesture.
        headerLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen Y is used because the card under the finger moves during the
                        // drag, which would shift view-relative coordinates.
                        draggableLayout.downY = ev.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        firstMove = true;
                        // Example: a press at raw Y 400 with the finger now at 520 gives
                        // setDownY(120). Once isPastThreshold reports true, the activity finishes
                        // with the slide-down exit animation.
                        draggableLayout.setDownY(ev.getRawY() - draggableLayout.downY);
                        if (draggableLayout.isPastThreshold()) {
                            closeWithSlideDown();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release the card animates from its current top margin back to 0 over
                        // 500 ms, feeding each value to setDownY, so a drag that did not pass the
                        // threshold snaps back.
                        ValueAnimator valueAnimator = ValueAnimator.ofFloat(draggableLayout.getTopMargin(), 0);
                        valueAnimator.setDuration(500);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                draggableLayout.setDownY((Float) animation.getAnimatedValue());
                            }
                        });
                        valueAnimator.start();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        scrollView = (ScrollView) findViewById(R.id.detail_scroll);
        // Unlike the header listener, this one mostly returns false so the ScrollView keeps
        // scrolling normally; it consumes a move only while shouldDragDismiss holds.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returns false so the ScrollView also gets the down event and can start
                        // an ordinary scroll.
                        draggableLayout.downY = ev.getRawY();
                        return false;
                    case MotionEvent.ACTION_UP:
                        ValueAnimator valueAnimator = ValueAnimator.ofFloat(draggableLayout.getTopMargin(),
                                0);
                        valueAnimator.setDuration(500);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // Resetting firstMove during the snap-back makes the next drag
                                // through the scroll view measure from its own first move.
                                firstMove = true;
                                draggableLayout.setDownY((Float) animation.getAnimatedValue());
                            }
                        });
                        valueAnimator.start();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The down event may have gone to a scroll, so downY is reset at the first
                        // move after a snap-back; without this the card would jump by the distance
                        // already scrolled.
                        if (firstMove) {
                            draggableLayout.downY = ev.getRawY();
                            firstMove = false;
                        }
                        // While the content is at its top and the finger pulls down, the card
                        // follows and the event is consumed so the list does not scroll as well;
                        // otherwise a card already past the threshold closes.
                        if (shouldDragDismiss(ev)) {
                            draggableLayout.setDownY(ev.getRawY() - draggableLayout.downY);
                            return true;
                        } else {
                            if (draggableLayout.isPastThreshold()) {
                                closeWithSlideDown();
                            }
                        }

                        break;
                }
                return false;
            }
        });

        // Used below to inflate one row view per pair of nutrition facts.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Shown by requestHandler's ticks and pulses and dismissed in onFinished or on a failed
        // add.
        loadingDialog = new LoadingDialog(DetailActivity.this);

        closeButton = (ImageButton) findViewById(R.id.detail_close);
        closeButton.setOnClickListener(this);

        basketLayout = (RelativeLayout) findViewById(R.id.detail_basket);
        basketLayout.setOnClickListener(this);
        basketInfo = (TextView) findViewById(R.id.detail_basketInfo);

        imagePager = (ViewPager) findViewById(R.id.detail_imagePager);

        animationImageCopy = (ImageView) findViewById(R.id.detail_animation_image_copy);

        circleStrip = (PagerCircleStrip) findViewById(R.id.detail_circleStrip);

        notAvailableText = (TextView) findViewById(R.id.detail_product_not_avaible_text);

        nameText = (TextView) findViewById(R.id.detail_name);
        brandText = (TextView) findViewById(R.id.detail_brand);
        oldPriceText = (TextView) findViewById(R.id.detail_oldPrice);
        priceText = (TextView) findViewById(R.id.detail_price);
        discountText = (TextView) findViewById(R.id.detail_discount);

        descriptionText = (TextView) findViewById(R.id.detail_description);
        descriptionTitle = (TextView) findViewById(R.id.detail_description_title);
        addToListButton = (TextView) findViewById(R.id.detail_addToList);
        addToListButton.setOnClickListener(this);
        descriptionDivider = findViewById(R.id.detail_description_divider);

        nutritionFactsTitle = (TextView) findViewById(R.id.detail_nutritionFacts);
        nutritionFactsTitle.setOnClickListener(this);
        nutritionFactsContent = (LinearLayout) findViewById(R.id.detail_nutritionFacts_content);
        nutritionFactsDivider = findViewById(R.id.detail_nutritionFacts_divider);

        conditionsTitle = (TextView) findViewById(R.id.detail_conditions);
        conditionsTitle.setOnClickListener(this);
        conditionsContent = (TextView) findViewById(R.id.detail_conditions_content);
        conditionsDivider = findViewById(R.id.detail_condition_divider);

        addText = (TextView) findViewById(R.id.detail_add_text);
        addLayout = (RelativeLayout) findViewById(R.id.detail_add_layout);

        addLayout.setOnClickListener(this);

        removeBasketView = findViewById(R.id.detail_remove_basket);
        removeBasketView.setOnClickListener(this);

        notAvailableLayout = (LinearLayout) findViewById(R.id.detail_product_not_avaible_layout);
        counterLayout = findViewById(R.id.detail_counter_layout);
        countLayout = findViewById(R.id.detail_count_layout);

        stockoutLayout = (LinearLayout) findViewById(R.id.detail_product_stockout_layout);
        stockoutLayout.setOnClickListener(this);

        if (getIntent() != null && getIntent().hasExtra("page")) {
            sourcePage = getIntent().getStringExtra("page");
        }

        if (getIntent() != null && getIntent().hasExtra("product")) {
            // The product arrives as a Serializable extra; every section below and all cart calls
            // read this one object.
            product = (Product) getIntent().getSerializableExtra("product");
            AnalyticsHelper.sendProductDetailView(sourcePage, product, "detail");

            ImagePagerAdapter adapter;
            // With no photos, a single placeholder Attribute is given to the pager so it still
            // has one page and the image area is not empty.
            if (product.getPhotos() != null && product.getPhotos().size() != 0) {
                adapter = new ImagePagerAdapter(this, product.getPhotos());
            } else {
                ArrayList<Attribute> data = new ArrayList<Attribute>();
                Attribute dummy = new Attribute();
                dummy.setDetailImageUrl("dummy");
                dummy.setListImageUrl("dummy");
                dummy.setOriginalImageUrl("dummy");
                data.add(dummy);
                adapter = new ImagePagerAdapter(this, data);
            }


            // Tapping an image opens ImageZoomActivity with the whole product and the tapped page
            // index as imagePosition.
            adapter.setOnItemClickListener(new ItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(DetailActivity.this, ImageZoomActivity.class);
                    intent.putExtra("product", product);
                    intent.putExtra("imagePosition", position);
                    startActivity(intent);
                }
            });
            // The layout depends on getAvailability(). "03" shows the stockout reminder, "04" and
            // "05" each show their own not-available text, and any other value shows the quantity
            // controls. A switch on a null String throws NullPointerException, so this value must
            // not be null.
            switch (product.getAvailability()) {
                case "03":
                    countLayout.setVisibility(View.GONE);
                    stockoutLayout.setVisibility(View.VISIBLE);
                    break;
                case "04":
                    countLayout.setVisibility(View.GONE);
                    notAvailableLayout.setVisibility(View.VISIBLE);
                    notAvailableText.setText(getResources().getString(R.string.product_not_available_4));
                    break;
                case "05":
                    countLayout.setVisibility(View.GONE);
                    notAvailableLayout.setVisibility(View.VISIBLE);
                    notAvailableText.setText(getResources().getString(R.string.product_not_available_5));
                    break;
                default:
                    stockoutLayout.setVisibility(View.GONE);
                    countLayout.setVisibility(View.VISIBLE);
                    break;
            }

            // Add adapter to images
            imagePager.setAdapter(adapter);
            // Set circle indicators
            circleStrip.setViewPager(imagePager);

            nameText.setText(product.getName());
            // The brand is turned into clickable text with a listener that stores the brand id and
            // name in the application object; WeldavelUtils.enableLinkClicks is then applied to
            // the same view.
            SpannableString string = WeldavelUtils.createClickableText(product.getBrand(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WeldavelApplication.getInstance().setSelectedBrandId(product.getBrandId());
                            WeldavelApplication.getInstance().setSelectedBrandName(product.getBrand());
                            // Result 901 tells the caller to act on the selection stored in
                            // WeldavelApplication. onActivityResult passes 901 from child
                            // screens up the same way.
                            setResult(901);
                            finish();
                        }
                    });
            brandText.setText(string);
            WeldavelUtils.enableLinkClicks(brandText);

            // The old price comes from getListPrice() and the current price from getSoldPrice(). When
            // the two are equal, the strike-through old price and the discount are hidden.
            if (product.getListPrice() - product.getSoldPrice() == 0) {
                oldPriceText.setVisibility(View.GONE);
                discountText.setVisibility(View.GONE);
            } else {
                // Both prices go through formatPrice and get a " TL" suffix; the discount text is
                // computed from the same two values.
                oldPriceText.setText(WeldavelUtils.formatPrice(product.getListPrice()) + " TL");
                // Strike through the old price
                oldPriceText.setPaintFlags(oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // Set discount
                discountText.setText(WeldavelUtils.formatDiscountPercent(product.getListPrice(), product.getSoldPrice()));
            }

            // The current price is shown in every case, with or without a discount.
            priceText.setText(WeldavelUtils.formatPrice(product.getSoldPrice()) + " TL");

            if (product.getId() != null && !product.getId().isEmpty()) {
                // The description is taken from getId() after every Unicode control or format
                // character (\p{C}) is stripped, then rendered as HTML with links in the link
                // colour.
                WeldavelUtils.setHtmlWithLinks(descriptionText, product.getId().replaceAll("\\p{C}", ""), DetailActivity.this);
                descriptionText.setLinkTextColor(getResources().getColor(R.color.text_link));
                WeldavelUtils.enableLinkClicks(descriptionText);
            } else {
                // With no text, the description body, its title and its divider are all hidden so
                // no empty section remains.
                descriptionText.setVisibility(View.GONE);
                descriptionTitle.setVisibility(View.GONE);
                descriptionDivider.setVisibility(View.GONE);
            }

            // Show nutrition facts, two per row
            if (product.getNutritionFacts() != null && product.getNutritionFacts().size() > 0) {
                NutritionFact fact1, fact2;
                View rowLayout;
                TextView key1, value1, key2, value2;
                // Facts are laid out two per row, giving (n + 1) / 2 rows. For example, 5 facts
                // make 3 rows, and the last row fills only its left pair because fact2 is null.
                for (int i = 0; i < (product.getNutritionFacts().size() + 1) / 2; i++) {
                    fact1 = product.getNutritionFacts().get(i * 2);
                    if ((i * 2) + 1 < product.getNutritionFacts().size()) {
                        fact2 = product.getNutritionFacts().get((i * 2) + 1);
                    } else {
                        fact2 = null;
                    }
                    // Each row is inflated without a parent and added to nutritionFactsContent;
                    // its four TextViews hold the name and value of the left and the right fact.
                    rowLayout = inflater.inflate(R.layout.nutrition_fact_item, null);
                    key1 = (TextView) rowLayout.findViewById(R.id.nutrition_fact_1);
                    value1 = (TextView) rowLayout.findViewById(R.id.nutrition_fact_2);
                    key2 = (TextView) rowLayout.findViewById(R.id.nutrition_fact_3);
                    value2 = (TextView) rowLayout.findViewById(R.id.nutrition_fact_4);

                    key1.setText(fact1.getName());
                    value1.setText(fact1.getValue());
                    // For an odd count the last row's right pair keeps whatever the row layout
                    // defines.
                    if (fact2 != null) {
                        key2.setText(fact2.getName());
                        value2.setText(fact2.getValue());
                    }

                    nutritionFactsContent.addView(rowLayout);
                }
            } else {
                // Only the title and divider are hidden; the content view has no rows in this
                // case.
                nutritionFactsTitle.setVisibility(View.GONE);
                nutritionFactsDivider.setVisibility(View.GONE);
            }

            // Fill product regulations
            if (product.getConditions() != null && product.getConditions().length() > 0) {
                // Conditions are shown as plain text; a null or empty value hides the title and
                // divider.
                conditionsContent.setText(product.getConditions());
            } else {
                conditionsTitle.setVisibility(View.GONE);
                conditionsDivider.setVisibility(View.GONE);
            }


            maxQuantity = product.getMaxQuantity();
            // Restore the quantity from the cached basket item
            LongSparseArray<CartLine> itemCache = ((WeldavelApplication) getApplication()).getItemCache();
            // The quantity is restored from the application's cache, looked up by
            // product.getProductId(). Clearing the background removes the basket icon, so the restored
            // count shows instead.
            if (itemCache.get(product.getProductId()) != null) {
                // animateRemoveBasket(true) slides the minus button in if it is GONE, so a product
                // already in the cart can be decreased at once.
                basketItem = itemCache.get(product.getProductId());
                quantity = basketItem.getQuantity();
                addText.setText(String.valueOf(quantity));
                animateRemoveBasket(true);
                addText.setBackgroundResource(0);
            }
            // Analytics
            com.google.android.gms.analytics.ecommerce.Product trackerProductData = new com.google.android.gms.analytics.ecommerce.Product();
            trackerProductData.setId(String.valueOf(product.getProductId()));
            trackerProductData.setName(product.getName());
            trackerProductData.setBrand(product.getBrand());
            double price = WeldavelUtils.toLira(product.getListPrice()).doubleValue();
            trackerProductData.setPrice(price);
            // Send analytics
            sendProductDetailTrack();

            // Get recommendations

            loadRecommendations();

        } else {
            Toast.makeText(this, "Ürün Bulunamadı!", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Only the key's presence counts; the extra's value is never read.
        if (getIntent() != null && getIntent().hasExtra("isRecommendedProduct"))
            isRecommendedProduct = true;
        else
            isRecommendedProduct = false;

        // onTick reads quantity when it fires, not when a tap happened, so the request it sends
        // carries the count after every tap made so far.
        requestHandler = new TickHandler(1000);
        requestHandler.setListener(new TickListener() {

            @Override
            public void onTick() {
                loadingDialog.show();

                // Example: with no cached line, a plus tap to 1 posts a new line; once that POST
                // succeeds basketItem is set and later ticks send PUT; a minus tap down to 0 sends
                // DELETE.
                if (quantity == 0) {
                    removeFromBasket();
                } else if (basketItem != null) {
                    updateBasketItem();
                } else {
                    addToCart();
                }
            }

            @Override
            public void onPulse() {
                // Each pulse shows the loading dialog again while the request runs.
                loadingDialog.show();
            }

            @Override
            public void onFinished() {
                try {
                    // The busy flag is cleared first so that the onBackPressed call below passes
                    // its requestBusy check and really leaves the screen.
                    requestBusy = false;
                    if (backPending) {
                        backPending = false;
                        onBackPressed();
                    }
                    // A basket tap made while busy is carried out here: BasketActivity opens and
                    // this screen finishes.
                    if (basketPending) {
                        basketPending = false;
                        Intent intent = new Intent(DetailActivity.this, BasketActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    Timber.v(e, "loadingDialog Exception");
                }

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Now also send a screenView
        AnalyticsHelper.sendScreenView("Ürün Sayfası");
    }

    private void sendProductDetailTrack() {

        try {
            JSONObject obj = new JSONObject();
            // The body key has the form "product_" + getProductId(). For example, getProductId() == 42
            // gives {"product_42":"1"}. The cart calls use the same key, with the quantity as the
            // value.
            obj.put("product_" + product.getProductId(), "1");
            StringEntity entity = new StringEntity(obj.toString());

            // Only success is logged and the response body is ignored; any exception while
            // building the body or posting is logged and dropped by the catch below.
            WeldavelClient.postJson(this, "products/track-product-detail", entity, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                    Timber.d("track-product-detail : success");
                }
            });

        } catch (Exception e) {
            Timber.d(e, "sendProductDetailTrack WeldavelClient Exception");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_close:
                // Goes through onBackPressed, so while a request is running the close waits for
                // onFinished; result code 401 is then set.
                onBackPressed();
                setResult(401);
                break;

            case R.id.detail_basket:

                // basketPending is set before the busy check so that, if a request is running,
                // onFinished opens the basket when it ends.
                basketPending = true;
                if (!requestBusy) {
                    basketPending = false;
                    Intent intent = new Intent(this, BasketActivity.class);
                    startActivity(intent);
                    finish();
                }

                break;

            case R.id.detail_addToList:
                openAddToList();
                break;

            case R.id.detail_nutritionFacts:
                toggleNutritionFacts();
                break;

            case R.id.detail_conditions:
                toggleConditions();
                break;

            case R.id.detail_remove_basket:

                // At 0 nothing happens, so quantity never goes below 0 and removeFromBasket is
                // only reached by stepping down from a positive count.
                if (quantity > 0) {
                    // Perform necessary data changes
                    quantity--;
                    adding = false;
                    // animateRemoveBasket(false) hides the minus button only once quantity has
                    // reached 0; the text animation then swaps the number for the basket icon.
                    animateRemoveBasket(false);
                    animateAddText(false);
                    // requestBusy is set before start() so any back or basket tap from now on
                    // waits for onFinished.
                    requestBusy = true;
                    requestHandler.start();
                }

                break;

            case R.id.detail_add_layout:

                // The upper bound maxQuantity comes from product.getMaxQuantity() in onCreate. At or
                // above it, no request is made and only the warning below may show.
                if (quantity < maxQuantity) {
                    // Perform necessary data changes
                    quantity++;
                    // Marks this as an increase so a later PUT is logged as an add and the image
                    // flies toward the basket.
                    adding = true;
                    animateRemoveBasket(true);
                    animateAddText(true);
                    requestBusy = true;
                    requestHandler.start();
                } // Maximum count reached.
                else if (!maxWarningShown) {
                    // Example: maxQuantity 5 and quantity 5 shows the toast once; more taps within
                    // the next 2000 ms show nothing until the posted Runnable clears the flag.
                    maxWarningShown = true;
                    Handler handle = new Handler();
                    handle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            maxWarningShown = false;
                        }
                    }, 2000);

                    Toast.makeText(this, "Bu üründen maksimum " + maxQuantity + " adet alabilirsiniz.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.detail_product_stockout_layout:
                // Logged-in users get the confirmation dialog and the reminder request at once;
                // others are sent to login with request code 102, which onActivityResult handles.
                if (WeldavelApplication.getInstance().getSession().isLoggedIn()) {
                    showBackInStockDialog();
                    sendProductReminder();
                } else {
                    Intent i = new Intent();
                    i.putExtra("stockoutReminder", true);
                    startActivityForResult(new Intent(DetailActivity.this, LoginActivity.class), 102);
                }
                break;
        }
    }

    private void openAddToList() {
        // Logged-in users open AddToListActivity with request code 313; others go to login with
        // 314, and a successful login calls this method again from onActivityResult.
        if (WeldavelApplication.getInstance().getSession().isLoggedIn()) {
            Intent intent = new Intent(DetailActivity.this, AddToListActivity.class);
            intent.putExtra("product", product);
            startActivityForResult(intent, 313);
        } else {
            startActivityForResult(new Intent(DetailActivity.this, LoginActivity.class), 314);
        }
    }

    private void showBackInStockDialog() {
        // Logs the reminder event with sourcePage and the product name, then shows a dialog whose
        // only button just dismisses it.
        AnalyticsHelper.sendEvent("Gelince haber ver eventi", sourcePage, product.getName(), null, null);
        new AlertDialog.Builder(this)
                .setMessage("Gelince size haber vereceğiz!")
                .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create()
                .show();
    }

    /**
     * Posts the current quantity as a new cart line. It is called only from onTick when basketItem
     * is null and quantity is not 0, so the count sent is at least 1.
     */
    final void addToCart() {
        try {

            JSONObject obj = new JSONObject();
            // Example body for product id 42 and quantity 3: {"product_42":"3"}. productKey and
            // countParam keep the same values for the failure log.
            obj.put("product_" + product.getProductId(), String.valueOf(quantity));

            final String productKey = "product_" + product.getProductId();
            final String countParam = String.valueOf(quantity);

            StringEntity entity = new StringEntity(obj.toString(), "UTF-8");

            WeldavelClient.postJson(this, "shopping-carts/items", entity, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                    super.onSuccess(i, headers, jsonObject);

                    // The image flies toward the basket only after the server accepts the line.
                    flyImageToBasket();

                    // Setting basketItem here makes later ticks for this product send PUT instead
                    // of another POST; it is cached before updateBasketInfo so the badge counts
                    // the new line.
                    basketItem = new CartLine(product, quantity);
                    ((WeldavelApplication) getApplication()).cacheItem(basketItem);
                    String eventLabel = "Eklendi";
                    String eventCategory = "Sepete Ekleme Yeri";
                    String eventAction = "Sepete Ekle butonuna basılması";
                    AnalyticsHelper.sendEvent(eventCategory, eventAction, "Ürün Detay", null, null);
                    AnalyticsHelper.sendProductDetailView("Ürün Detay", product, "add");
                    updateBasketInfo();

                    // Send analytics
                    AnalyticsHelper.sendEvent("Sepet", eventLabel, product.getName(), "add", product);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    if (throwable != null) {
                        Timber.d(throwable, "Add to Cart method post request for shopping-carts/items with param productId: %s countParam: %s", productKey, countParam);
                    }
                    if (errorResponse != null) {
                        Timber.w("Add to Cart method post request for shopping-carts/items with messages", errorResponse.toString());
                    }
                    // On failure the local quantity and button text keep the count the user
                    // tapped; only a log entry and a toast report the error.
                    Toast.makeText(DetailActivity.this, "Ürünü sepete ekleme sırasında hata oluştu!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    // onFinish runs after success or failure, so requestHandler gets message 0 for
                    // every POST that was sent.
                    super.onFinish();
                    // Check last request.
                    requestHandler.sendMessage(Message.obtain(requestHandler, 0));

                    // Because this sits in onFinish, a recommended product reports the click
                    // whether or not the POST succeeded.
                    if (isRecommendedProduct) {
                        sendRecommendationClick(product.getProductId());
                    }
                }
            });
        } catch (Exception e) {
            // An exception before the request is sent only closes the loading dialog.
            Timber.d(e, "Add to Cart method WeldavelClient Exception");
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Sends the full new quantity with PUT, not a change; going from 3 to 2 for product 42 sends
     * {"product_42":"2"}.
     */
    final void updateBasketItem() {

        try {
            JSONObject obj = new JSONObject();
            obj.put("product_" + product.getProductId(), String.valueOf(quantity));

            final String productKey = "product_" + product.getProductId();
            final String countParam = String.valueOf(quantity);

            StringEntity entity = new StringEntity(obj.toString(), "UTF-8");

            WeldavelClient.putJson(this, "shopping-carts/items", entity, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                    super.onSuccess(i, headers, jsonObject);

                    // The shared CartLine gets the new quantity and is cached again, then the
                    // badge is refreshed.
                    basketItem.setQuantity(quantity);
                    ((WeldavelApplication) getApplication()).cacheItem(basketItem);
                    updateBasketInfo();

                    String eventLabel;
                    String eventAction;
                    // adding holds the direction of the last tap: an increase flies the image into
                    // the basket, a decrease flies it back out.
                    if (adding == true) {
                        eventLabel = "Eklendi";
                        eventAction = "add";
                        flyImageToBasket();
                    } else {
                        eventLabel = "Çıkarıldı";
                        eventAction = "remove";
                        flyImageFromBasket();
                    }
                    // Send analytics
                    AnalyticsHelper.sendEvent("Sepet", eventLabel, product.getName(), eventAction, product);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // On failure the error body and throwable are logged and a toast is shown;
                    // basketItem keeps its previous quantity.
                    if (errorResponse != null) {
                        Timber.w("update method put request for shopping-carts/items with error message: %s", errorResponse);
                    }
                    if (throwable != null) {
                        Timber.d(throwable, "update method put request for shopping-carts/items with params productId: %s count: %s ", productKey, countParam);
                    }
                    Toast.makeText(DetailActivity.this, "Sepete ekleme kısmında hata oluştu", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    // Sends message 0 after success or failure so requestHandler can end the busy
                    // period.
                    super.onFinish();
                    // Check last request.
                    requestHandler.sendMessage(Message.obtain(requestHandler, 0));
                }
            });
        } catch (Exception e) {
            Timber.d(e, "update method Weldavel Client Exception");
            // The exception path also sends message 0, so requestHandler still gets its finish
            // signal when no request went out.
            requestHandler.sendMessage(Message.obtain(requestHandler, 0));
        }
    }

    /**
     * Called from onTick once quantity is 0. The product key and quantity go in the query string,
     * for example shopping-carts/items?product_42=0, and no body is sent.
     */
    public void removeFromBasket() {
        loadingDialog.show();
        final String url = "shopping-carts/items?product_" + product.getProductId() + "=" + quantity;
        WeldavelClient.delete(this, url, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(i, headers, jsonObject);

                ((WeldavelApplication) getApplication()).removeCachedItem(product.getProductId());
                // The line is gone, so the next add posts a new one.
                basketItem = null;
                flyImageFromBasket();
                updateBasketInfo();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(DetailActivity.this, "Ürün silme sırasında hata oluştu!", Toast.LENGTH_SHORT).show();

                if (throwable != null) {
                    Timber.d(throwable, "removeItemFromBasket method delete request for %s", url);
                }

                if (errorResponse != null) {
                    Timber.d(throwable, "removeItemFromBasket method delete request for %s with error message: %s", url, errorResponse.toString());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Sends message 0 after success or failure, the same signal the other cart calls
                // send.
                requestHandler.sendMessage(Message.obtain(requestHandler, 0));
            }


        });

    }

    /**
     * The content view's visibility decides the direction, so it is the only record of whether the
     * section is open.
     */
    private void toggleNutritionFacts() {
        boolean expanded = nutritionFactsContent.getVisibility() == View.VISIBLE;
        if (expanded) {
            WeldavelUtils.collapseView(nutritionFactsContent);
            nutritionFactsTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_dark, 0);
        } else {
            WeldavelUtils.expandView(nutritionFactsContent);
            nutritionFactsTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_dark, 0);
            scrollDown();
            // also collapse the Conditions since only one can be exposed at a time
            if (conditionsContent.getVisibility() == View.VISIBLE) {
                // toggleConditions finds its content visible and takes the collapse branch, which
                // calls nothing else, so the two toggles stop after one step.
                toggleConditions();
            }
        }
    }

    private void toggleConditions() {
        boolean expanded = conditionsContent.getVisibility() == View.VISIBLE;
        if (expanded) {
            WeldavelUtils.collapseView(conditionsContent);
            conditionsTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_dark, 0);
        } else {
            WeldavelUtils.expandView(conditionsContent);
            conditionsTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_dark, 0);
            scrollDown();
            // also collapse the Nutrition Facts since only one can be exposed at a time
            if (nutritionFactsContent.getVisibility() == View.VISIBLE) {
                // Same as in toggleNutritionFacts: the nested call only collapses and calls
                // nothing further.
                toggleNutritionFacts();
            }
        }
    }

    private void scrollDown() {
        // post delayed to give System enough time to register the content expanded so the smooth scrolling
        // will take it into account!
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 300);
    }

    @Override
    public void onBackPressed() {
        // backPending is set first; if a request is running, the press is only remembered and
        // onFinished calls this method again after clearing requestBusy.
        backPending = true;
        if (!requestBusy) {
            super.onBackPressed();
            // The screen leaves with the zoom_out exit animation instead of the default
            // transition.
            overridePendingTransition(0, R.anim.zoom_out);
            backPending = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Focus goes to the card layout each time the screen resumes.
        draggableLayout.requestFocus();
        // The badge is recomputed from the shared cache on every resume.
        updateBasketInfo();

        // Adjust resume here is paired with Adjust.onPause in onPause.
        Adjust.onResume();
    }

    final void updateBasketInfo() {
        // The badge shows the count from getItemCache().size() only when it is above 0. Otherwise the
        // badge is hidden.
        if (WeldavelApplication.getInstance().getItemCache() != null && WeldavelApplication.getInstance().getItemCache().size() > 0) {
            // size() counts cached lines, not units: two lines with quantities 3 and 1 show "2".
            basketInfo.setText(String.valueOf(WeldavelApplication.getInstance().getItemCache().size()));
            basketInfo.setVisibility(View.VISIBLE);
        } else {
            basketInfo.setVisibility(View.GONE);
        }
    }

    final void closeWithSlideDown() {
        // finish() comes first, and the slide-down exit animation replaces the default transition.
        finish();
        overridePendingTransition(0, R.anim.detail_slide_down);
    }

    private boolean shouldDragDismiss(MotionEvent ev) {
        // Example: at scroll position 0, with the finger 30 px below downY and the threshold not
        // reached, this returns true; any scroll offset, an upward move or a passed threshold
        // returns false.
        return scrollView.getScrollY() <= 0 && ev.getRawY() - draggableLayout.downY > 0 && !draggableLayout.isPastThreshold();
    }

    private void animateRemoveBasket(final boolean show) {

        // Shows only a GONE button and hides only a VISIBLE one, and only at quantity 0, so
        // repeated taps do not replay the slide.
        if ((show && removeBasketView.getVisibility() == View.GONE)
                || (!show && removeBasketView.getVisibility() == View.VISIBLE && quantity == 0)) {
            ObjectAnimator obj;
            if (show) {
                // With a single value ObjectAnimator starts from the view's current translationX,
                // so these are end positions: -210 dp when showing, +210 dp when hiding.
                obj = ObjectAnimator.ofFloat(removeBasketView, "translationX", -WeldavelUtils.dpToPx(210));
            } else {
                obj = ObjectAnimator.ofFloat(removeBasketView, "translationX", WeldavelUtils.dpToPx(210));
            }

            obj.setDuration(400);

            obj.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                    // VISIBLE is set at the start so the slide-in can be seen; GONE is set only at
                    // the end so the slide-out can be seen.
                    if (show) {
                        removeBasketView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    if (!show) {
                        removeBasketView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

            });
            obj.start();
        }
    }

    /**
     * Moves the count text 50 dp away (up on plus, down on minus), swaps its content, then brings
     * it back to 0 from the other side.
     */
    private void animateAddText(boolean show) {

        ObjectAnimator startAnim;
        if (show) {
            startAnim = ObjectAnimator.ofFloat(addText, "translationY", -WeldavelUtils.dpToPx(50));
        } else {
            startAnim = ObjectAnimator.ofFloat(addText, "translationY", WeldavelUtils.dpToPx(50));
        }

        startAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The swap reads quantity at the end of the first half, so it shows the latest
                // count; at 0 the text is cleared and the basket icon becomes the background.
                if (quantity != 0) {
                    addText.setBackgroundResource(0);
                    addText.setText(String.valueOf(quantity));
                } else {
                    addText.setText("");
                    addText.setBackgroundResource(R.drawable.ic_detail_basket);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

        });

        ObjectAnimator endAnim;
        if (show) {
            // On plus the text left upward, so it comes back from +50 dp below; on minus it comes
            // back from -50 dp above.
            endAnim = ObjectAnimator.ofFloat(addText, "translationY", WeldavelUtils.dpToPx(50), 0);
        } else {
            endAnim = ObjectAnimator.ofFloat(addText, "translationY", -WeldavelUtils.dpToPx(50), 0);
        }

        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The counter shows its pressed background for the whole two-part animation and
                // returns to its normal background at the end.
                counterLayout.setBackgroundResource(R.drawable.ic_counter_pressed);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                counterLayout.setBackgroundResource(R.drawable.button_increase_count);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

        });
        // startAnim runs fully before endAnim, so the content swap in startAnim's end listener
        // happens while the text is away.
        set.play(startAnim).before(endAnim);
        set.start();
    }

    // use this loadRecommendations() method only in onCreate() method
    // since it should only be called once
    private void loadRecommendations() {
        // These views are looked up here rather than in onCreate, so they are only set once this
        // method has run.
        recommendedLayout = (HorizontalLayout) findViewById(R.id.detail_recommendeds);
        recommendedTitle = (TextView) findViewById(R.id.detail_recommendeds_text);
        // prevent the parent ScrollView from taking the scroll events of the HorizontalLayout
        WeldavelUtils.preventParentScrollInterception(recommendedLayout);

        RequestParams params = new RequestParams();
        // Only the first 15 recommendations are requested, from offset 0, for this product's
        // getProductId() id.
        params.add("limit", "15");
        params.add("offset", "0");
        params.add("productId", String.valueOf(product.getProductId()));
        // The sort value comes from SortActivity.getSortValue for the label "Popüler".
        params.add("sort", SortActivity.getSortValue("Popüler"));

        WeldavelClient.get(this, "/recommended-products", params, new RecommendProductsResponseHandler() {
            @Override
            public void handleRecommendations(ArrayList<Product> products) {
                // A null or empty list hides the row and its title.
                if (products == null || products.size() == 0) {
                    recommendedLayout.setVisibility(View.GONE);
                    recommendedTitle.setVisibility(View.GONE);
                } else {
                    recommendedProducts = products;
                    recommendedAdapter = new ProductAdapter(DetailActivity.this, recommendedProducts, true);
                    // The second argument tells the layout whether there is exactly one item.
                    recommendedLayout.setAdapter(recommendedAdapter, products.size() == 1);
                    recommendedLayout.setVisibility(View.VISIBLE);
                    recommendedTitle.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void handleError(String error, Throwable e) {
                // Errors are only logged; the section keeps the visibility the layout gives it.
                if (error != null) {
                    Timber.w("initRecommendedProducts method get request for recommended-products with error message: %s", error);
                }
                if (e != null) {
                    Timber.d(e, "initRecommendedProducts method get request for recommended-products");
                }
            }
        });
    }

    /**
     * The current pager page must have a view whose tag is its Integer position; findViewWithTag
     * compares tags with equals, so that tag is how the displayed image is found.
     */
    final void flyImageToBasket() {
        // Fill the ImageView animation copy with the product's image, ie just steal the image data!
        ImageView sourceView = (ImageView) imagePager.findViewWithTag(imagePager.getCurrentItem());
        animationImageCopy.setImageDrawable(sourceView.getDrawable());

        animationImageCopy = (ImageView) findViewById(R.id.detail_animation_image_copy);
        // copy the width and height of the image being used
        animationImageCopy.getLayoutParams().height = sourceView.getHeight();
        animationImageCopy.getLayoutParams().width = sourceView.getWidth();
        animationImageCopy.requestLayout();
        animationImageCopy.setVisibility(View.VISIBLE);

        animationImageCopy.setPivotX(0);
        animationImageCopy.setPivotY(0);
        int[] startCoords = new int[2];
        sourceView.getLocationOnScreen(startCoords); // top left of the displayed image of the ViewPager
        // The pivot is set to the source's screen coordinates, which also become the origin of the
        // scale.
        animationImageCopy.setPivotX(startCoords[0]);
        animationImageCopy.setPivotY(startCoords[1]);

        // first get the location of basketLayout given it's our target of this animation
        int[] endCoords = new int[2];
        basketLayout.getLocationOnScreen(endCoords);

        // The overlay moves to the basket's screen x with y 0, shrinks and fades from 0.8 to 0
        // alpha over 200 ms.
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("x", endCoords[0]);
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("y", 0);
        // Each scale ends at a basket dimension over the image's measured height; for example a
        // 120 px basket over a 600 px image ends at 0.2.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.f, (float) basketLayout.getMeasuredWidth() / sourceView.getMeasuredHeight());
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.f, (float) basketLayout.getMeasuredHeight() / sourceView.getMeasuredHeight());
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.8f, 0.f);

        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(animationImageCopy, translationX, translationY, scaleX, scaleY, alpha);
        anim.setDuration(200);
        anim.start();

        // Also make badge bounce!
        PropertyValuesHolder badgeScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.f, 1.5f, 1.f);
        PropertyValuesHolder badgeScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.f, 1.5f, 1.f);
        anim = ObjectAnimator.ofPropertyValuesHolder(basketInfo, badgeScaleX, badgeScaleY);
        BounceInterpolator interpolator = new BounceInterpolator();
        interpolator.getInterpolation(2f);
        anim.setInterpolator(interpolator);
        anim.setDuration(400);
        anim.start();
    }

    final void flyImageFromBasket() {
        // Fill the ImageView animation copy with the product's image, ie just steal the image data!
        ImageView targetView = (ImageView) imagePager.findViewWithTag(imagePager.getCurrentItem());
        animationImageCopy.setImageDrawable(targetView.getDrawable());
        animationImageCopy = (ImageView) findViewById(R.id.detail_animation_image_copy);

        // copy the width and height of the image being used
        animationImageCopy.getLayoutParams().height = targetView.getHeight();
        animationImageCopy.getLayoutParams().width = targetView.getWidth();
        animationImageCopy.requestLayout();
        animationImageCopy.setVisibility(View.VISIBLE);

        animationImageCopy.setPivotX(0);
        animationImageCopy.setPivotY(0);

        int[] startCoords = new int[2];
        // Here the start point is the basket, and the image's screen position is the end point.
        basketLayout.getLocationOnScreen(startCoords);

        animationImageCopy.setPivotX(startCoords[0]);
        animationImageCopy.setPivotY(startCoords[1]);

        // first get the location of target given it's our target of this animation
        int[] endcoords = new int[2];
        targetView.getLocationOnScreen(endcoords);

        // The overlay moves to the image's screen position and grows from the basket ratio back to
        // 1; alpha still falls from 0.8 to 0, so it fades while returning.
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("x", endcoords[0]);
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("y", endcoords[1]);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", (float) basketLayout.getMeasuredWidth() / targetView.getMeasuredHeight(), 1.f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", (float) basketLayout.getMeasuredHeight() / targetView.getMeasuredHeight(), 1.f);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.8f, 0.f);

        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(animationImageCopy, translationX, translationY, scaleX, scaleY, alpha);
        anim.setDuration(200);
        anim.start();

        // Also make badge bounce!
        PropertyValuesHolder badgeScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.f, 1.5f, 1.f);
        PropertyValuesHolder badgeScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.f, 1.5f, 1.f);
        anim = ObjectAnimator.ofPropertyValuesHolder(basketInfo, badgeScaleX, badgeScaleY);
        BounceInterpolator interpolator = new BounceInterpolator();
        interpolator.getInterpolation(2f);
        anim.setInterpolator(interpolator);
        anim.setDuration(400);
        anim.start();
    }

    /**
     * Called right after showBackInStockDialog, both on a logged-in stockout tap and after a
     * successful login from request code 102.
     */
    private void sendProductReminder() {
        JSONObject params = new JSONObject();
        try {
            // The reminder is keyed by getProductId(), the same id used for the cart and tracking
            // calls. The response is ignored.
            params.put("productId", product.getProductId());
            StringEntity entity = new StringEntity(params.toString(), "UTF-8");
            WeldavelClient.postJson(this,
                    "/product-reminder", entity, new JsonHttpResponseHandler());
        } catch (Exception ex) {
            Timber.d(ex, "sendProductReminderRequest WeldavelClient Exception");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 901 is checked first and passed to this screen's caller with the same data, whatever the
        // request code.
        if (resultCode == 901) {
            setResult(resultCode, data);
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            // After a successful login from the stockout tap, the same dialog and reminder run as
            // for a logged-in user.
            showBackInStockDialog();
            sendProductReminder();
        } else if (requestCode == 314 && resultCode == RESULT_OK) {
            // After a successful login from the add-to-list tap, the list screen is opened again,
            // now with a session.
            openAddToList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with Adjust.onResume in onResume.
        Adjust.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestHandler is stopped here; plus and minus taps are the only calls in this class
        // that start it.
        requestHandler.stop();
    }


    /**
     * Posts {"productId":"42"} for id 42, with the id as a string, using the application context.
     * The response is ignored, and any exception is logged as a warning.
     */
    public void sendRecommendationClick(long id) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("productId", String.valueOf(id));

            StringEntity entity = new StringEntity(obj.toString(), "UTF-8");

            WeldavelClient.postJson(getApplicationContext(), "recommendation/event/send/click", entity, new JsonHttpResponseHandler());

        } catch (Exception ex) {
            Timber.w("sendRecommendationData method Exception", ex);
        }
    }
}
