/*
 * Shows the confirmation screen after checkout. It reads the order details passed as intent
 * extras, fills the summary views, and reports the purchase to the analytics, Facebook event and
 * Adjust trackers. onCreate then starts two server calls that share one loading dialog. The
 * order-count reply fills orderCount, which the rating dialog attaches to each analytics event it
 * sends. Rating-prompt state lives in the private "Order" preferences under OrderTaken and
 * RateCount: maybeShowRatePrompt reads it, and the dialog buttons rewrite it through
 * postponeRating and disableRating.
 */
package com.weldavel.controller.other;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.weldavel.R;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.model.UserSession;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.UserResponseHandler;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.tools.FacebookEvents;
import com.weldavel.tools.RateDialog;
import com.weldavel.tools.WeldavelUtils;
import com.weldavel.views.LoadingDialog;
import com.weldavel.views.StyledText;

import util.log.Logger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OrderTakenActivity extends Activity {
    /**
     * Shared by fetchOrderCount and fetchUser; each request shows it, and that request's own
     * callbacks hide or dismiss it.
     */
    LoadingDialog loadingDialog;

    private TextView headerTitle;
    private ImageView headerBackButton;
    private TextView orderInfoText;
    private TextView priceText;
    private TextView discountText;
    private TextView deliveryText;
    private TextView totalText;
    private TextView addressText;
    private TextView deliveryDateText;
    private TextView deliveryTimeText;
    private TextView paymentTypeText;
    private TextView inviteFriendText;
    private FacebookEvents tracker;
    /**
     * Server-reported order count as text. It stays null until the number-of-orders reply arrives,
     * and it is sent as the label of each rating-dialog analytics event.
     */
    String orderCount;
    /**
     * Set once the Facebook tracker has logged activation, so the purchase log and the
     * deactivation in onDestroy only run on a tracker that was started.
     */
    private boolean trackingEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_taken);

        loadingDialog = new LoadingDialog(OrderTakenActivity.this);

        tracker = new FacebookEvents(OrderTakenActivity.this);
        tracker.logActivateApp();
        trackingEnabled = true;

        AnalyticsHelper.sendEvent("Checkout", "Siparişiniz Alınmıştır", null, null, null);
        AnalyticsHelper.sendScreenView("Teşekkürler – Siparişiniz Alınmıştır ");

        // The header is an included layout, so its title and back button are looked up inside the
        // header view rather than across the whole content view.
        headerTitle = (TextView) findViewById(R.id.order_taken_header).findViewById(R.id.header_addressTitle);
        headerTitle.setText("TEŞEKKÜRLER");

        headerBackButton = (ImageButton) findViewById(R.id.order_taken_header).findViewById(R.id.header_addressImage);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        orderInfoText = (TextView) findViewById(R.id.order_taken_info);

        priceText = (TextView) findViewById(R.id.activity_order_taken_priceText);
        discountText = (TextView) findViewById(R.id.activity_order_taken_discountText);
        deliveryText = (TextView) findViewById(R.id.activity_order_taken_deliveryText);
        totalText = (TextView) findViewById(R.id.activity_order_taken_totalText);

        addressText = (TextView) findViewById(R.id.order_taken_deliveryAddress);

        deliveryDateText = (TextView) findViewById(R.id.order_taken_deliveryDate);
        deliveryTimeText = (TextView) findViewById(R.id.order_taken_deliveryTime);

        paymentTypeText = (TextView) findViewById(R.id.order_taken_paymentType);

        // Falls back to a dash when there is no session or the session has no email, so the styled
        // sentence below never gets a null email part.
        String userEmail = "-";
        if (WeldavelApplication.getInstance().getSession() != null
                && WeldavelApplication.getInstance().getSession().getEmail() != null) {
            userEmail = WeldavelApplication.getInstance().getSession().getEmail();
        }

        // Joins the orderId extra, the email in bold and fixed text into one styled sentence.
        orderInfoText.setText(WeldavelUtils.buildStyledText(this,
                        new StyledText(getIntent().getStringExtra("orderId"), Typeface.NORMAL),
                        new StyledText(" no'lu siparişinizin detayları ", Typeface.NORMAL),
                        new StyledText(userEmail, Typeface.BOLD),
                        new StyledText(" adresine gönderilecek. Sipariş özetinizi aşağıda bulabilirsiniz.", Typeface.NORMAL)
                )
        );

        // Amounts arrive as int extras, defaulting to 0 when absent, and WeldavelUtils.formatPrice
        // formats them before the currency suffix is appended.
        priceText.setText(WeldavelUtils.formatPrice(getIntent().getIntExtra("productTotal", 0)) + " TL");
        discountText.setText(WeldavelUtils.formatPrice(getIntent().getIntExtra("discount", 0)) + " TL");
        deliveryText.setText(WeldavelUtils.formatPrice(getIntent().getIntExtra("shipping", 0)) + " TL");
        // Kept as its own string because the same formatted total feeds both the Facebook purchase
        // log and trackRevenue below.
        String totalPrice = WeldavelUtils.formatPrice(getIntent().getIntExtra("totalPrice", 0));
        totalText.setText(totalPrice + " TL");

        if(trackingEnabled) {
            try {
                // Swaps the comma for a dot so BigDecimal can parse it, for instance a formatted
                // 12,50 becomes 12.50. A total that still won't parse is logged, and the purchase
                // event is skipped.
                tracker.logPurchase(new BigDecimal(totalPrice.replace(",", ".")));
            }catch (NumberFormatException e){
                Logger.log(e, "TotalPrice NumberFormatException %s", e.getMessage());
            }
        }

        addressText.setText(getIntent().getStringExtra("address"));

        // Formats in the device locale as day, full month name and weekday. A missing deliveryDate
        // extra yields 0, which formats the epoch date.
        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM EEEE", Locale.getDefault());
        Date date = new Date(getIntent().getLongExtra("deliveryDate", 0));
        deliveryDateText.setText(sdf.format(date));

        deliveryTimeText.setText(getIntent().getStringExtra("deliveryTime"));

        String payment = getIntent().getStringExtra("paymentType");
        // Any payment value other than the three matched case-insensitively below keeps this
        // default label; the two online card values share one label.
        String paymentType = "Nakit ödeme";
        if (payment.equalsIgnoreCase("CREDIT_CARD")) {
            paymentType = "Online kredi kartı ile ödeme";
        } else if (payment.equalsIgnoreCase("CREDIT_CARD_BY_HAND")) {
            paymentType = "Kredi kartı ile ödeme";
        } else if (payment.equalsIgnoreCase("IYZICO_CARD")) {
            paymentType = "Online kredi kartı ile ödeme";
        }

        paymentTypeText.setText(paymentType);

        inviteFriendText = (TextView) findViewById(R.id.order_taken_invite_friend_text);
        inviteFriendText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets the application-wide invite-pending flag before closing, so the invite is
                // left to code that reads that flag.
                WeldavelApplication.getInstance().setInvitePending(true);
                finish();
            }
        });
        // Both requests start here and run at the same time; the rating prompt waits only on the
        // order-count reply.
        fetchOrderCount();
        fetchUser();
        underlineInviteText();
        trackRevenue(totalPrice);
    }

    private void trackRevenue(String totalPrice) {
        AdjustEvent adjustEvent = new AdjustEvent(getResources().getString(R.string.adjust_event_satis_token));
        // Reports the same total as revenue in TRY, using the same comma-to-dot swap as the
        // Facebook purchase log.
        adjustEvent.setRevenue(Double.parseDouble(totalPrice.replace(",", ".")), "TRY");
        Adjust.trackEvent(adjustEvent);
    }

    // Prompts on the first order, and again on the third order after "remind later"; a RateCount of -1 disables it.
    final void maybeShowRatePrompt() {
        SharedPreferences prefs = getSharedPreferences("Order", MODE_PRIVATE);
        boolean orderTaken = prefs.getBoolean("OrderTaken", false);
        // Example: after remind later stores 0, the next orders write 1, 2 and then 3, and only
        // the one that writes 3 prompts. A value of -1 leaves the counter untouched.
        int count = prefs.getInt("RateCount", -1);
        if (!orderTaken) {
            // commit writes synchronously, so the flag is stored before the dialog appears.
            prefs.edit().putBoolean("OrderTaken", true).commit();
            showRatingDialog();
        } else if (count != -1) {
            prefs.edit().putInt("RateCount", ++count).commit();
            if (count == 3) {
                showRatingDialog();
            }
        }
    }

    private void fetchOrderCount() {
        try {
            // Hidden in onFinish, which runs after success or failure, and in the catch below if
            // starting the request throws.
            loadingDialog.show();
            WeldavelClient.get(OrderTakenActivity.this, "purchases/number-of-orders", null, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // A reply without a result key throws JSONException here, so orderCount
                        // stays unset, no prompt is shown and the error is reported.
                        orderCount = response.getString("result");
                        // Runs only after the order count arrives, so analytics events from the
                        // dialog carry orderCount; on failure, or once the screen is closing,
                        // neither the prompt nor the counter update happens.
                        if (!isFinishing()) {
                            maybeShowRatePrompt();
                        }
                    } catch (JSONException e) {
                        Logger.report("getNumberOfOrders JSON parse Exception", e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onFinish() {
                    loadingDialog.hide();
                    super.onFinish();
                }
            });
        } catch (Exception e) {
            loadingDialog.hide();
            Logger.report("getNumberOfOrders Client Exception", e);
        }
    }

    private void showRatingDialog() {
        // Each analytics event from this dialog, including this one for showing it, carries
        // orderCount as its label.
        AnalyticsHelper.sendEvent("Bizi Değerlendirin", "Default", orderCount, null, null);
        final RateDialog dialog = new RateDialog(this, "Bizi değerlendirin!",
                "Biz siparişinizi hazırlarken, yorumlarınızı da duymak isteriz. Yorumlarınız için şimdiden teşekkürler!");
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.sendEvent("Bizi Değerlendirin", "Tamam", orderCount, null, null);
                dialog.dismiss();
                // Rating is switched off before leaving for the store, so later orders no longer
                // prompt.
                disableRating();
                openStore();
            }
        });

        dialog.setRemindLaterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.sendEvent("Bizi Değerlendirin", "Daha Sonra Hatırlat", orderCount, null, null);
                dialog.dismiss();
                // Resets RateCount to 0, which restarts the count toward the third-order prompt in
                // maybeShowRatePrompt.
                postponeRating();
            }
        });

        dialog.setNoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.sendEvent("Bizi Değerlendirin", "Hayır, teşekkürler", orderCount, null, null);
                dialog.dismiss();
                disableRating();
            }
        });

        dialog.show();
    }

    final void openStore() {
        // Repeats the disable done by the OK button, so any other caller of openStore also turns
        // the prompt off.
        disableRating();
        // Opens the store app's listing for this package. When no app handles that scheme,
        // ActivityNotFoundException sends the user to the web store page instead.
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    final void postponeRating() {
        getSharedPreferences("Order", MODE_PRIVATE).edit().putInt("RateCount", 0).commit();
    }

    final void disableRating() {
        getSharedPreferences("Order", MODE_PRIVATE).edit().putInt("RateCount", -1).commit();
    }

    private void underlineInviteText() {
        SpannableString content = new SpannableString("Arkadaşını Davet Et");
        // The underline covers the whole text, from 0 to its length, with no span flags.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        inviteFriendText.setText(content);
    }

    protected void fetchUser() {
        // Each callback of the handler below only logs or defers to its superclass, then dismisses
        // the loading dialog if it is still showing.
        loadingDialog.show();
        WeldavelClient.get(this, "/users", null, new UserResponseHandler() {
            @Override
            public void showUser(UserSession userSession) {
                Logger.log("getUser method OrderTaken %s", "GetUser");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void showError(String errorMessage, Throwable errorThrowable) {
                Logger.log("getUser method OrderTaken %s", "GetUser");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStringResponse, Throwable throwable) {
                super.onFailure(statusCode, headers, errorStringResponse, throwable);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorJSONResponse) {
                super.onFailure(statusCode, headers, throwable, errorJSONResponse);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorJSONArrayResponse) {
                super.onFailure(statusCode, headers, throwable, errorJSONArrayResponse);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Deactivates only the tracker that onCreate activated, keeping the two calls paired.
        if (trackingEnabled) {
            tracker.logDeactivateApp();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells Adjust this screen is in the foreground; onPause reports the matching background
        // state.
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }
}
