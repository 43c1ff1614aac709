/*
 * Shows the shopping basket as a full-screen panel that can be dragged down to close, and leads
 * from it into checkout. loadBasket fetches the cart and fills the list; updateTotals sums the
 * application's shared item cache into totalPrice; removeItem deletes a line on the server and
 * then from that cache. The complete button runs onCompleteClicked, which checks availability when
 * logged in and then calls proceedToCheckout, which posts a checkout and opens CheckoutActivity,
 * or asks for login. The application's checkoutAfterLogin flag and open-basket count are set and
 * cleared across onResume, loadBasket, the login dialog and onDestroy.
 */
package com.weldavel.controller.product;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weldavel.R;
import com.weldavel.adapter.BasketAdapter;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.controller.checkout.CheckoutActivity;
import com.weldavel.controller.profile.LoginActivity;
import com.weldavel.model.CartLine;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.CartResponseHandler;
import com.weldavel.response.ProductAvailabilityResponseHandler;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.tools.WeldavelUtils;
import com.weldavel.views.LoadingDialog;
import com.weldavel.views.Swipeable;
import com.weldavel.views.SwipeableLinearLayout;

import timber.log.Timber;

import org.apache.http.Header;
import org.json.JSONObject;

public class BasketActivity extends Activity implements View.OnClickListener {

    SwipeableLinearLayout swipeLayout;
    ImageButton closeButton;
    LinearLayout basketLayout;
    ListView listView;
    View footerView;
    TextView discountText;
    TextView discountTotalText;
    LinearLayout discountLayout;
    TextView totalText;
    Button completeButton;
    Button blankButton;
    BasketAdapter adapter;
    LinearLayout blankLayout;
    LoadingDialog loadingDialog;
    /**
     * The application's item cache, shared with other screens; removeItem and updateTotals work on
     * it by index, and a successful checkout clears it through the application.
     */
    LongSparseArray<CartLine> cartItems;
    Display display;
    boolean checkoutPending = false;
    int stepIndex = 0;
    /**
     * Sum of quantity times sold price over the cache, rebuilt by updateTotals and passed,
     * formatted, to CheckoutActivity.
     */
    int totalPrice = 0;
    /**
     * Set only when onCreate finishes early because another basket is open, so that onDestroy
     * leaves the shared state alone.
     */
    boolean duplicate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A count above zero means another basket is already open, so this one finishes at once
        // and leaves the count and checkoutAfterLogin to the open one.
        if (WeldavelApplication.getInstance().getOpenBasketCount() > 0) {
            duplicate = true;
            finish();
            return;
        }

        Log.i("Basket Açıldı", "Basket Activity");
        setContentView(R.layout.activity_basket);
        // Marks this basket as the open one until onDestroy resets the count to zero.
        WeldavelApplication.getInstance().setOpenBasketCount(1);

        // Copies the current window attributes and widens them to fill the screen, so the panel
        // covers the whole display.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(params);

        // Kept for the release check in the swipe listener, which compares the dragged margin with
        // a third of the display height.
        display = getWindowManager().getDefaultDisplay();
        swipeLayout = (SwipeableLinearLayout) findViewById(R.id.basket_main_layout);
        swipeLayout.setSwipeListener(new Swipeable() {
            @Override
            public void onRelease() {
                // With a display height of 1920 the threshold is 640: a release at margin 500
                // springs back to the top, one at 700 closes the basket.
                if(((FrameLayout.LayoutParams)swipeLayout.getLayoutParams()).topMargin < display.getHeight() / 3) {
                    animateBack();
                } else {
                    closeActivity();
                }
            }

            @Override
            public boolean onDrag(float margin) {
                setTopMargin(margin);
                return false;
            }
        });

        loadingDialog = new LoadingDialog(this);
        basketLayout = (LinearLayout) findViewById(R.id.basket_basket);
        discountLayout = (LinearLayout) findViewById(R.id.basket_discount_layout);
        discountText = (TextView) findViewById(R.id.basket_discount_text);
        discountTotalText = (TextView) findViewById(R.id.basket_discount_total_text);
        totalText = (TextView) findViewById(R.id.basket_total_text);
        closeButton = (ImageButton) findViewById(R.id.basket_close);
        closeButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.basket_list);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added as a list footer, so it scrolls below the last
        // basket line.
        footerView = inflater.inflate(R.layout.basket_list_footer, null);
        listView.addFooterView(footerView);

        swipeLayout.setListView(listView);

        completeButton = (Button) findViewById(R.id.basket_complete);
        completeButton.setOnClickListener(this);

        blankLayout = (LinearLayout) findViewById(R.id.basket_blank);
        blankButton = (Button) findViewById(R.id.basket_blank_button);
        blankButton.setOnClickListener(this);

        // Read once here; later calls use the same cache object, so changes made through the
        // application show up in this field.
        cartItems = ((WeldavelApplication) getApplication()).getItemCache();
        loadBasket();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.sendScreenView("Sepetim");
    }

    /**
     * Shows the loading dialog and replaces the list with the server's cart; onFinish dismisses
     * the dialog whether the request succeeded or failed.
     */
    public void loadBasket() {
        loadingDialog.show();
        WeldavelClient.get(this, "shopping-carts/items", null, new CartResponseHandler() {
            @Override
            public void handleCart(LongSparseArray<CartLine> lines) {
                // A null or empty cart shows the blank layout instead of the list; no adapter is
                // created, so updateTotals will skip notifying it.
                if (lines == null || lines.size() <= 0) {
                    basketLayout.setVisibility(View.GONE);
                    blankLayout.setVisibility(View.VISIBLE);
                    swipeLayout.setContainScrollView(true);
                } else {
                    basketLayout.setVisibility(View.VISIBLE);
                    blankLayout.setVisibility(View.GONE);
                    // The adapter gets the lines from the response, while updateTotals sums the
                    // application's item cache.
                    adapter = new BasketAdapter(BasketActivity.this, lines);
                    listView.setAdapter(adapter);
                    swipeLayout.setContainScrollView(true);
                    updateTotals();
                }

                // Basket de bir değişiklik olmadı ise alışveriş işlemlerine geçiliyor
                if (WeldavelUtils.hasBasketChanged(WeldavelApplication.getInstance().getItemCacheAtLogin(), WeldavelApplication.getInstance().getItemCache())) {
                    if (WeldavelApplication.getInstance().isCheckoutAfterLogin()) {
                        WeldavelApplication.getInstance().setCheckoutAfterLogin(false);
                        swipeLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (WeldavelApplication.getInstance().isCheckoutAfterLogin()) {
                        WeldavelApplication.getInstance().setCheckoutAfterLogin(false);
                        onCompleteClicked();
                    }
                }
            }

            @Override
            public void handleError(String message) {
                Toast.makeText(BasketActivity.this, message, Toast.LENGTH_SHORT).show();
                // checkoutAfterLogin is cleared even on error, so onResume will not keep reloading.
                WeldavelApplication.getInstance().setCheckoutAfterLogin(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                try{
                    // The dialog is checked and dismissed inside a try, so an exception from
                    // dismiss is only logged.
                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }catch(Exception e) {
                    Timber.d(e, "loadBasket method loadingDialog Exception");
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.basket_close:
                finish();
                break;
            case R.id.basket_blank_button:
                // The blank-basket button closes the basket with result code 304 for the calling
                // screen.
                setResult(304);
                finish();
                break;
            case R.id.basket_complete:
                onCompleteClicked();
                break;
        }
    }

    /**
     * Elemanların global item cache ten silinmesini sağlar
     */
    public void removeItem(final int position) {
        loadingDialog.show();
        // Builds the query from the line at the given position, for example product id 42 with
        // quantity 3 gives "shopping-carts/items?product_42=3", so the whole quantity of that line
        // is removed.
        WeldavelClient.delete(this, "shopping-carts/items?product_" + cartItems.valueAt(position).getProduct().getProductId() + "=" + cartItems.valueAt(position).getQuantity(), null, new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The product name is read before removeAt, because afterwards the position points
                // at another entry or past the end.
                AnalyticsHelper.sendEvent("Sepet", "Çıkarıldı", cartItems.valueAt(position).getProduct().getName(), null, null);
                cartItems.removeAt(position);
                updateTotals();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(BasketActivity.this, "Ürün silme sırasında hata oluştu!", Toast.LENGTH_SHORT).show();
                if(throwable != null) {
                    Timber.d(throwable, "removeItemFromBasket method delete request for shopping-carts/items?product");
                }
                if(errorResponse != null) {
                    Timber.w("removeItemFromBasket method delete request for shopping-carts/items?product with errorMessage: %s", errorResponse.toString());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                try{
                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }catch(Exception e) {
                    Timber.d(e, "removeItemFromBasket method loadingDialog Exception");
                }

            }
        });
    }

    /**
     * Refreshes the list and recomputes the total from the item cache; called after a load and
     * after each removal.
     */
    public void updateTotals() {
        if (adapter != null) adapter.notifyDataSetChanged();

        // An empty cache swaps to the blank layout and leaves totalPrice and the total text
        // unchanged.
        if (cartItems.size() == 0) {
            basketLayout.setVisibility(View.GONE);
            blankLayout.setVisibility(View.VISIBLE);
        } else {
            basketLayout.setVisibility(View.VISIBLE);
            blankLayout.setVisibility(View.GONE);
            // Toplam fiyat
            totalPrice = 0;
            for (int i = 0; i < cartItems.size(); ++i) {
                CartLine l = cartItems.valueAt(i);
                // For example, 2 of a product with sold price 350 add 700 to the total.
                totalPrice += l.getQuantity() * l.getProduct().getSoldPrice();
            }
            totalText.setText(WeldavelUtils.formatPrice(totalPrice) + " TL");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 400 is checkout. If an invite is pending, the basket closes whatever
        // the result was.
        if(requestCode == 400 && WeldavelApplication.getInstance().isInvitePending()) {
            finish();
        }
        if (requestCode == 901) {
            loadBasket();
        }

        // A checkout that ends with result 401 reloads the basket.
        if(requestCode == 400 && resultCode == 401) {
            loadBasket();
        }

        // Sepet basariyla satin alindi ise
        if(requestCode == 400 && resultCode == RESULT_OK) {
            WeldavelApplication.getInstance().getItemCache().clear();
            finish();
        } else if(WeldavelApplication.getInstance().getSelectedBrandId() != -1){
            setResult(resultCode);
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        swipeLayout.setVisibility(View.VISIBLE);
        // checkoutAfterLogin is set before login is opened. On return the panel stays hidden
        // while the basket reloads, which may then continue to checkout automatically.
        if (WeldavelApplication.getInstance().isCheckoutAfterLogin()) {
            swipeLayout.setVisibility(View.GONE);
            loadBasket();
        }
        // Forwards the lifecycle to the Adjust SDK, paired with the call in onPause.
        Adjust.onResume();

    }

    /**
     * Reached from the complete button and from loadBasket when a checkout was pending after
     * login; a user not logged in goes straight to proceedToCheckout, which asks for login.
     */
    final void onCompleteClicked() {
        if (WeldavelApplication.getInstance().getSession().isLoggedIn()) {
            try {
                loadingDialog.show();
                WeldavelClient.get(this, "/shopping-carts/check-unavailable-products", null, new ProductAvailabilityResponseHandler(){

                    @Override
                    public void handleError(String errorMessage) {
                        // An error from the availability check does not stop the order; checkout
                        // continues.
                        proceedToCheckout();
                        Timber.w("checkMergingProcess method get request for shopping-carts/items with message %s but order goes on", errorMessage);
                    }

                    @Override
                    public void handleAvailability(boolean availability, String message, int statusForShow) {
                        // Eger Stokta olan bir ürünün stok değeri azalMADI ise.
                        if (message.length() < 1) {
                            proceedToCheckout();
                        } else {
                            WeldavelUtils.showBasketUpdateDialog(BasketActivity.this, availability, message, statusForShow, 1);
                        }
                    }
                });

            } catch (Exception e) {
                // If the request cannot be started, checkout continues as if the check had passed.
                proceedToCheckout();
                Timber.w("in Basket check-unavailable-products service Exception", e);
            }
        } else {
            proceedToCheckout();
        }
    }

    // Helper method for post /checkouts service request
    public void proceedToCheckout() {
        AnalyticsHelper.sendEvent("Checkout", "Satin Al Butonunun tiklanmasi",null,null,null);
        // Without a session no checkout is posted; the login dialog is shown instead.
        if(WeldavelApplication.getInstance().getSession().isLoggedIn()) {
            loadingDialog.show();
            WeldavelClient.post(this, "checkouts", new RequestParams(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject jObjResponse) {
                    super.onSuccess(statusCode, headers, jObjResponse);
                    Intent intent = new Intent(BasketActivity.this, CheckoutActivity.class);
                    // Uses totalPrice as last computed by updateTotals.
                    intent.putExtra("TotalPrice", WeldavelUtils.formatPrice(totalPrice) + " TL");
                    // Request code 400 is what onActivityResult checks to handle the checkout's
                    // outcome.
                    startActivityForResult(intent, 400);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // An error body goes to showMinimumDialog, which shows the minimum-order
                    // dialog only when the body has a "result" value.
                    if(errorResponse != null) {
                        Timber.d("complete method for checkouts with errorMessage: %s and statusCode: %s", errorResponse.toString(), String.valueOf(statusCode));
                        showMinimumDialog(errorResponse);
                    }
                    // The toast appears whenever there is no throwable or the status is 400, so it
                    // can show alongside the minimum-order dialog.
                    if(throwable != null && statusCode != 400) {
                        Timber.d(throwable, "complete method for checkouts");
                    } else {
                        Toast.makeText(BasketActivity.this, "Sipariş tamamlama işlemi başlatılamadı!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    try {
                        if(loadingDialog != null && loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    } catch(Exception e) {
                        Timber.d(e, "complete method loadingDialog exception");
                    }
                }

            });
        } else {
            showLoginRequired();
        }
    }

    private void showMinimumDialog(JSONObject errorResponse) {
        // isNull is true when "result" is absent or JSON null; then only the generic toast is
        // shown.
        if (!errorResponse.isNull("result")) { // Sistem gerçekten tepki vermişse.
            // The server's minimum order value, for example 5000, is formatted into both the title
            // and the message.
            int minimum = errorResponse.optInt("result", 0);
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            };

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Sepetiniz minimum " + WeldavelUtils.formatPrice(minimum) + " TL olmalıdır.");
            dialog.setMessage("Yeşilsepet kalitesinden ödün vermemek adına " + WeldavelUtils.formatPrice(minimum) + " TL altındaki siparişleri teslim edemiyoruz.");
            dialog.setPositiveButton("Tamam", clickListener);
            dialog.show();
            // Reloads the basket after showing the dialog so the list matches the server again.
            loadBasket();
        } else {
            Toast.makeText(BasketActivity.this, "Sipariş tamamlama işlemi başlatılamadı!", Toast.LENGTH_SHORT).show();
        }

    }

    private void showLoginRequired() {
        // No dialog is shown while a login-then-checkout is already pending.
        if (!WeldavelApplication.getInstance().isCheckoutAfterLogin()) {
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            AnalyticsHelper.sendEvent("Checkout", "Üye Girişi Yapılmadı Uyarısı ", "Evet", null, null);
                            Intent intent = new Intent(BasketActivity.this, LoginActivity.class);
                            // Set before login is opened, so onResume on return hides the panel
                            // and reloads the basket, which then continues to checkout.
                            WeldavelApplication.getInstance().setCheckoutAfterLogin(true);
                            startActivityForResult(intent, 102);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            AnalyticsHelper.sendEvent("Checkout", "Üye Girişi Yapılmadı Uyarısı ", "Hayır", null, null);
                            dialog.dismiss();
                            break;
                    }
                }
            };

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Üye Girişi Yapmalısınız");
            dialog.setMessage("Alışverişi tamamlayabilmek için önce sisteme giriş yapmanız gerekiyor.\n\nÜye girişi yapmak istiyor musunuz?");
            dialog.setPositiveButton("Evet", clickListener);
            dialog.setNegativeButton("Daha sonra", clickListener);
            dialog.show();
        }
    }


    /**
     * Moves the panel down while it is dragged.
     */
    public void setTopMargin(float topMargin) {
        // Negative margins are ignored, so the panel never moves above its resting place.
        if(topMargin >= 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) swipeLayout.getLayoutParams();
            params.topMargin = (int)topMargin;
            swipeLayout.setLayoutParams(params);
        }
    }

    public void animateBack() {
        // Animates from the current top margin back to 0 over 500 ms, applying each frame through
        // setTopMargin.
        ValueAnimator anim = ValueAnimator.ofFloat(((FrameLayout.LayoutParams)swipeLayout.getLayoutParams()).topMargin, 0f);
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setTopMargin((float)valueAnimator.getAnimatedValue());
            }
        });
        anim.start();
    }

    final void closeActivity() {
        finish();
        // Called after finish so the exit uses the slide-down animation and no enter animation.
        overridePendingTransition(0, R.anim.detail_slide_down);
    }

    @Override
    protected void onDestroy() {
        // The count and checkoutAfterLogin are reset so that a later basket can open and is not
        // left waiting for a login; a duplicate that finished at once leaves them alone.
        if (!duplicate) {
            WeldavelApplication.getInstance().setOpenBasketCount(0);
            WeldavelApplication.getInstance().setCheckoutAfterLogin(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with Adjust.onResume in onResume.
        Adjust.onPause();
    }

}
