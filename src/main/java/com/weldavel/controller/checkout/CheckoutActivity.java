/*
 * Runs a three-page checkout (address, delivery time, payment) in a ViewPager whose pages come
 * from CheckoutPagerAdapter. Movement between pages goes through the step labels, the back button
 * and the showAddressStep, showDeliveryStep and showPaymentStep methods. The total price arrives
 * as a launch extra, and the applied discount is held here for the pages to read and replace.
 * Selecting a page whose fragment is a CheckoutPriceListener recalculates that page's prices. It
 * also sends an analytics screen view per step, forwards resume and pause to Adjust, and offers
 * shared error and alert dialogs.
 */
package com.weldavel.controller.checkout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weldavel.R;
import com.weldavel.adapter.CheckoutPagerAdapter;
import com.weldavel.model.AccountDetails;
import com.weldavel.model.ShoppingCartDTO;
import com.weldavel.network.WeldavelClient;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.views.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckoutActivity extends FragmentActivity implements OnClickListener {

	CheckoutPagerAdapter pagerAdapter;
	ViewPager viewPager;
	public LoadingDialog loadingDialog;
	ImageButton backButton;
	TextView stepOne;
	TextView stepTwo;
	TextView stepThree;
	TextView stepOneLabel;
	TextView stepTwoLabel;
	TextView stepThreeLabel;

	public int cartTotal;
	public LinearLayout tooltipLayout;
	public TextView tipContent;
	public FrameLayout tooltipCloseButton;
	boolean deliveryPointSelected=true;

	String serviceAreaId="";
	public String totalPrice="";

	static final int CHECK_LOCATION_SERVICE_REQUEST_CODE = 1100;
	/** Delivery note sent with the chosen schedule. */
	public String wishesServer;
	/** True from the start of a cart request until loadShoppingCart receives the cart. */
	public boolean cartLoading;
	ShoppingCartDTO shoppingCart;

	/**
	 * Discount currently applied to the order, or null when none; removeDiscountAndCoin sets it
	 * back to null.
	 */
	private AccountDetails discount = null;

	public AccountDetails getDiscount() {
		return discount;
	}

	public void setDiscount(AccountDetails discount) {
		this.discount = discount;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_checkout);

		loadingDialog = new LoadingDialog(this);
		backButton = (ImageButton) findViewById(R.id.checkout_back);
		backButton.setOnClickListener(this);

		tooltipLayout = (LinearLayout) findViewById(R.id.tooltip_linear);
		tooltipCloseButton = (FrameLayout) findViewById(R.id.close_tooltip);
		tooltipCloseButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tooltipCloseButton.setVisibility(View.GONE);
			}});

		stepOneLabel = (TextView) findViewById(R.id.checkout_step_txt_one);
		stepTwoLabel = (TextView) findViewById(R.id.checkout_step_txt_two);
		stepThreeLabel = (TextView) findViewById(R.id.checkout_step_txt_three);

		stepOne = (TextView) findViewById(R.id.checkout_step_one);
		stepOne.setOnClickListener(this);
		stepTwo = (TextView) findViewById(R.id.checkout_step_two);
		stepTwo.setOnClickListener(this);

		tipContent= (TextView) findViewById(R.id.tip_content);

		// These calls come after setOnClickListener, which on Android makes a view clickable
		// again; in the reverse order both step labels would stay tappable.
		stepOne.setClickable(false);
		stepTwo.setClickable(false);

		stepThree = (TextView) findViewById(R.id.checkout_step_three);


		viewPager = (ViewPager) findViewById(R.id.checkout_pager);
		pagerAdapter = new CheckoutPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// With saving disabled, the pager does not restore its page after the activity is
		// recreated, so checkout starts again from page 0.
		viewPager.setSaveEnabled(false);
		viewPager.setOnPageChangeListener( new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {


			}

			@Override
			public void onPageSelected(int position) {
				// Prices are reset first and then the discount and promotion prices are applied,
				// in that order. Pages that don't implement the listener are left as they are.
				if ( pagerAdapter.getItem(position) instanceof CheckoutPriceListener) {
					((CheckoutPriceListener)pagerAdapter.getItem(position)).resetPrices();
					((CheckoutPriceListener)pagerAdapter.getItem(position)).updateDiscountPrice();
					((CheckoutPriceListener)pagerAdapter.getItem(position)).updatePromotionPrice();
				}


			}
		});

		// totalPrice keeps its empty default when the launching intent has no TotalPrice extra.
		loadTotalPrice();
	}


	/**
	 * Reads the total price passed in the launching intent.
	 */
	public void loadTotalPrice() {
		if ( getIntent() != null && getIntent().hasExtra("TotalPrice")) {
			totalPrice = getIntent().getStringExtra("TotalPrice");
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		AnalyticsHelper.sendScreenView("Alışverişi Tamamla - Adres Bilgileri");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkout_back:
			onBackPressed();
			break;
		case R.id.checkout_step_one:
			showAddressStep();
			break;
		case R.id.checkout_step_two:
			showDeliveryStep();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back moves one page left: payment (2) goes to delivery and delivery (1) goes to address.
		// On page 0 the activity closes with result code 401 for its caller.
		if ( viewPager != null && viewPager.getCurrentItem() == 1) {
			showAddressStep();
		} else if ( viewPager != null && viewPager.getCurrentItem() == 2) {
			showDeliveryStep();
		} else {
			setResult(401);
			finish();
		}

	}

	public void showAddressStep() {
		// Shows the delivery page's tooltip again if the user had closed it, before the pager
		// moves back to the address page.
		if (pagerAdapter.getStep2Fragment() != null && pagerAdapter.getStep2Fragment().tooltipLayout != null && pagerAdapter.getStep2Fragment().tooltipLayout.getVisibility() == View.GONE) {
			pagerAdapter.getStep2Fragment().showTooltip();
		}
		viewPager.setCurrentItem(0, true);

		AnalyticsHelper.sendScreenView("Alışverişi Tamamla - Adres Bilgileri");
	}

	public void showDeliveryStep() {
		viewPager.setCurrentItem(1, true);
		AnalyticsHelper.sendScreenView("Alışverişi Tamamla - Teslimat Zamanı");
		// Delivery dates are reloaded on every switch to page 1, whether it comes from the step
		// label, a back press or a direct call.
		pagerAdapter.getStep2Fragment().loadDeliveryDates();
	}

	public void showPaymentStep() {
		AnalyticsHelper.sendScreenView("Alışverişi Tamamla – Ödeme Bilgileri");
		viewPager.setCurrentItem(2, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Adjust.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	/**
	 * Keeps the cart the delivery step has just read.
	 */
	public void loadShoppingCart(ShoppingCartDTO shoppingCart) {
		this.shoppingCart = shoppingCart;
		cartLoading = false;
	}

	/**
	 * True once this checkout screen is closing.
	 */
	public boolean checkoutFinished() {
		return isFinishing();
	}

	/**
	 * Drops the applied coupon and Tazepara, here and on the server (as CouponActivity's remove buttons do).
	 */
	public void removeDiscountAndCoin() {
		setDiscount(null);
		// Both requests are sent without waiting and their replies are ignored; the local discount
		// is already null before the server answers.
		WeldavelClient.delete(this, "checkouts/voucher-v2", new RequestParams(), new JsonHttpResponseHandler());
		WeldavelClient.delete(this, "checkouts/coin-v2", new RequestParams(), new JsonHttpResponseHandler());
	}

	/**
	 * Shows the first message of an error body {"errors":[{"message":…}]}.
	 */
	public void showError(JSONObject errorResponse) {
		// Any missing part (null body, no errors array, empty array, no message) falls through as
		// null. For example, {"errors":[]} gives a null first element, so the String overload
		// shows its generic text.
		JSONArray errors = errorResponse != null ? errorResponse.optJSONArray("errors") : null;
		JSONObject error = errors != null ? errors.optJSONObject(0) : null;
		showError(error != null ? error.optString("message", null) : null);
	}

	public void showError(String message) {
		// A null or empty message becomes the generic 'Hata oluştu!', so the alert never shows
		// blank text.
		showAlert("Hata", message == null || message.length() == 0 ? "Hata oluştu!" : message, null);
	}

	/**
	 * A dialog with an OK button; the listener, if any, runs when it closes.
	 */
	public void showAlert(String title, String message, DialogInterface.OnDismissListener onDismissListener) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Tamam", null)
				.create();
		dialog.setOnDismissListener(onDismissListener);
		dialog.show();
	}
}
