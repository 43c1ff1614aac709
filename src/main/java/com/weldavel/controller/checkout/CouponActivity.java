/*
 * Lets the user apply either a coupon code or a coin (Tazepara) discount, one at a time, and hands
 * the outcome back to the caller. It starts from two launch extras: COIN_AMOUNT, whose positive
 * value decides whether the coin option is shown, and DISCOUNT_AMOUNT, an already applied discount
 * whose button state is restored. Each apply or remove button toggles on a Boolean tag, sends a
 * PUT or DELETE to the voucher or coin checkout endpoint, and updates buttons and messages from
 * the reply. The accepted discount is kept in appliedDiscount and returned under DISCOUNT_AMOUNT
 * with result code 1000 when the screen is closed, continued or backed out of.
 */
package com.weldavel.controller.checkout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weldavel.R;
import com.weldavel.model.AccountDetails;
import com.weldavel.network.WeldavelClient;
import com.weldavel.tools.WeldavelUtils;
import com.weldavel.views.LoadingDialog;

import util.log.Logger;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * discountResult holds the last parsed server reply. appliedDiscount holds only what was accepted
 * (SUCCESS or WARNING) or restored from the launch extra, and only appliedDiscount is returned. A
 * successful removal of either kind clears both.
 */
@SuppressWarnings("ConstantConditions")
//region Kupon & Tazepara Sayfası.
public class CouponActivity extends Activity {
    /**
     * Each button's tag is a Boolean: false means the next click applies that discount and true
     * means it removes it. setupViews sets both tags to false before any click handler can cast
     * them.
     */
    Button couponButton;
    Button coinButton;

    EditText couponEditText;

    TextView couponInfoText;
    TextView coinInfoText;

    LoadingDialog loadingDialog;
    AccountDetails discountResult;
    AccountDetails appliedDiscount;

    FrameLayout addressTooltip;
    ImageButton openTooltipButton;
    ImageButton addressTipAfterButton;

    private ImageButton closeButton;
    private TextView orText;
    private RelativeLayout coinLayout;
    private Button continueButton;
    private TextView coinText;
    private RelativeLayout tooltipLayout;
    /**
     * Coin balance read from COIN_AMOUNT; it stays 0 when the extra is missing or not positive.
     */
    private int coinAmount = 0;

    //region Acitivity Lifecycle.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        // Order matters: views must exist before anything touches them, coinAmount must be read
        // before showCoinDiscount formats it, and applyExistingDiscount needs the buttons and the
        // edit text already found.
        setupViews();
        readCoinAmount();
        showCoinDiscount();
        hideCoinIfNone();
        applyExistingDiscount();
    }
    //endregion

    private void setupViews() {
        loadingDialog = new LoadingDialog(this);

        closeButton = (ImageButton) findViewById(R.id.coupon_header_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                returnDiscount();
            }
        });

        orText = (TextView) findViewById(R.id.coupon_or_text_view);

        couponEditText = (EditText) findViewById(R.id.coupon_edit_text);
        couponButton = (Button) findViewById(R.id.coupon_button);
        couponButton.setTag(false);
        couponButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code shows a prompt in the error style and sends nothing. Otherwise the
                // tag decides between applying the typed code and removing the applied one.
                if (!(Boolean) view.getTag()) {
                    if (couponEditText.getText().toString().isEmpty()) {
                        hideMessages();
                        couponInfoText.setText("Lütfen kupon kodunuzu giriniz.");
                        styleMessage(couponInfoText, true);
                    } else {
                        submitVoucher();
                    }
                } else {
                    removeVoucher();
                }
            }
        });

        couponInfoText = (TextView) findViewById(R.id.coupon_information_text_view);

        tooltipLayout = (RelativeLayout) findViewById(R.id.tooltip_linear);
        addressTooltip = (FrameLayout) findViewById(R.id.close_activity_address_tooltip);
        addressTooltip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addressTooltip.setVisibility(View.GONE);
            }
        });

        addressTipAfterButton = (ImageButton) findViewById(R.id.open_address_tip_after);
        openTooltipButton = (ImageButton) findViewById(R.id.open_tooltip);
        openTooltipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addressTooltip.setVisibility(View.VISIBLE);
                // Places the arrow button relative to where the open button sits in the window,
                // with the dp offsets converted to pixels. For example, at density 2 with the
                // button at (300, 500), the top margin is 500 − 74 = 426 and the left margin is
                // 300 − 48 = 252.
                int[] imageLocation = new int[2];
                openTooltipButton.getLocationInWindow(imageLocation);
                float scale = getResources().getDisplayMetrics().density;

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) addressTipAfterButton.getLayoutParams();
                layoutParams.topMargin = imageLocation[1] - (int) (37 * scale);
                layoutParams.leftMargin = imageLocation[0] - (int) (24 * scale);
                addressTipAfterButton.setLayoutParams(layoutParams);
            }
        });

        coinLayout = (RelativeLayout) findViewById(R.id.coupon_coin_layout);
        coinText = (TextView) findViewById(R.id.coupon_coin_text);
        coinButton = (Button) findViewById(R.id.coupon_coin_button);
        coinButton.setTag(false);
        coinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The coin option has no input to check; the tag alone decides between requesting
                // and removing.
                if (!(Boolean) view.getTag()) {
                    requestCoinDiscount();
                } else {
                    removeCoin();
                }
            }
        });

        coinInfoText = (TextView) findViewById(R.id.coupon_coin_information_text_view);

        continueButton = (Button) findViewById(R.id.coupon_continue_button);
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                returnDiscount();
            }
        });
    }

    //region Tazepara.
    private void showCoinDiscount() {
        if (hasCoinAmount()) {
            // The bold black span covers the amount plus three characters, which takes in the
            // following " TL". For example, a 5-character amount text gets a span from 0 to 8.
            String coinAmountText = WeldavelUtils.formatPrice(coinAmount);

            SpannableString spannableString = new SpannableString(coinAmountText +
                    " TL değerinde Tazepara indirimi kullan"
            );
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, coinAmountText
                    .length() + 3, 0);
            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, coinAmountText
                    .length() + 3, 0);

            coinText.setText(spannableString);
        }
    }

    private void hideCoinIfNone() {
        // With no positive balance, both the coin row and the 'or' separator are hidden, leaving
        // only the coupon field.
        if (!hasCoinAmount()) {
            orText.setVisibility(View.GONE);
            coinLayout.setVisibility(View.GONE);
        }
    }

    private void readCoinAmount() {
        // Guarded by hasCoinAmount, so the field keeps 0 unless the extra holds a positive value.
        if (hasCoinAmount()) {
            coinAmount = getIntent().getIntExtra("COIN_AMOUNT", 0);
        }
    }

    private boolean hasCoinAmount() {
        // Zero or negative amounts count as no balance, the same as a missing intent or extra.
        return getIntent() != null &&
                getIntent().hasExtra("COIN_AMOUNT") &&
                getIntent().getIntExtra("COIN_AMOUNT", 0) > 0;
    }
    //endregion

    //region Aktif indirim.
    private void applyExistingDiscount() {
        if (getIntent() != null && getIntent().hasExtra("DISCOUNT_AMOUNT") && getIntent()
                .getSerializableExtra("DISCOUNT_AMOUNT") != null) {
            // Only a non-null extra is cast. It becomes appliedDiscount, so closing the screen
            // straight away returns it unchanged.
            appliedDiscount = (AccountDetails) getIntent().getSerializableExtra("DISCOUNT_AMOUNT");

            // The discount's kind is read from the discountTitleType field. "Tazepara" marks coins as applied
            // and "Kupon İndirimi" marks the coupon and restores its code from the couponCode field. Any
            // other value leaves both buttons unapplied.
            switch (appliedDiscount.getDiscountTitleType()) {
                case "Tazepara":
                    markAsApplied(coinButton);
                    break;
                case "Kupon İndirimi":
                    // A null or empty code still marks the coupon as applied, just with an empty
                    // field.
                    if (appliedDiscount.getCouponCode() != null && !appliedDiscount.getCouponCode().isEmpty()) {
                        couponEditText.setText(appliedDiscount.getCouponCode());
                    }

                    markAsApplied(couponButton);
                    break;
            }
        }
    }
    //endregion

    //region Tazepara API istekleri.
    final void requestCoinDiscount() {
        // Sends a PUT with empty params. On success the reply is parsed and shown; each overridden
        // failure callback only hides the loading dialog, leaving buttons and messages as they
        // were.
        loadingDialog.show();

        WeldavelClient.put(this, "checkouts/coin-v2", new RequestParams(),
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        parseDiscountResponse(response);
                        showDiscountResult();

                        loadingDialog.hide();
                    }

                    // JsonHttpResponseHandler calls a different onFailure overload depending on
                    // whether the error body parses as a JSON array, a JSON object or neither, so
                    // each overload hides the dialog.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONArray jsonArray) {
                        super.onFailure(statusCode, headers, throwable, jsonArray);
                        loadingDialog.hide();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        loadingDialog.hide();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject jsonObject) {
                        super.onFailure(statusCode, headers, throwable, jsonObject);
                        loadingDialog.hide();

                    }
                });
    }
    //endregion

    //region Kupon Kodu API istekleri.
    final void submitVoucher() {
        try {
            loadingDialog.show();

            // The body is {"voucherCode": <field text>} sent as a UTF-8 string entity. The text
            // goes as typed, with no trimming.
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("voucherCode", couponEditText.getText().toString());

            WeldavelClient.putJson(this, "checkouts/voucher-v2", new StringEntity(jsonParams
                    .toString(), "UTF-8"), new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    parseDiscountResponse(response);
                    showDiscountResult();

                    loadingDialog.hide();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    loadingDialog.hide();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONArray jsonArray) {
                    super.onFailure(statusCode, headers, throwable, jsonArray);
                    loadingDialog.hide();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject jsonObject) {
                    super.onFailure(statusCode, headers, throwable, jsonObject);
                    loadingDialog.hide();

                }
            });

        } catch (JSONException | UnsupportedEncodingException exception) {
            // Building the JSON body or the UTF-8 entity can throw; either exception is logged and
            // no request is sent.
            Logger.error(exception, "useCoupon method Exception");
        }

    }
    //endregion

    //region İndirimin sonucunu göster.
    private void parseDiscountResponse(JSONObject response) {
        // Each response field goes to the AccountDetails setter of its name. A missing key leaves
        // that field unset.
        discountResult = new AccountDetails();

        // A null response yields an AccountDetails with nothing set. showDiscountResult then
        // returns early, because the title type is null.
        if (response != null && response.has("discountMessageType")) {
            discountResult.setDiscountMessageType(response.optString("discountMessageType"));
        }
        if (response != null && response.has("message")) {
            discountResult.setMessage(response.optString("message"));
        }
        if (response != null && response.has("discount")) {
            discountResult.setDiscount(response.optString("discount"));
        }
        if (response != null && response.has("discountTitleType")) {
            discountResult.setDiscountTitleType(response.optString("discountTitleType"));

            // Only coupon replies get a code, taken from the field's text when the reply arrives,
            // so the returned discount carries what the user typed.
            if ("Kupon İndirimi".equals(discountResult.getDiscountTitleType())) {
                // Kupon kodu couponCode alanında saklanır.
                discountResult.setCouponCode(couponEditText.getText().toString());
            }
        }
        if (response != null && response.has("discountedTotalPrice")) {
            discountResult.setDiscountedTotalPrice(response.optString("discountedTotalPrice"));
        }
        if (response != null && response.has("totalPrice")) {
            discountResult.setTotalPrice(response.optString("totalPrice"));
        }
        if (response != null && response.has("discountType")) {
            discountResult.setDiscountType(response.optString("discountType"));
        }
    }

    final void showDiscountResult() {
        boolean coinResult;

        // The title type decides which discount the reply is about. Any other value, including
        // null, leaves the screen unchanged.
        if (discountResult != null && "Tazepara".equals(discountResult.getDiscountTitleType())) {
            coinResult = true;
        } else if (discountResult != null && "Kupon İndirimi".equals(discountResult.getDiscountTitleType())) {
            coinResult = false;
        } else {
            return;
        }

        hideMessages();

        // The 'purple' button and message belong to the discount the reply is about, and the 'red'
        // button to the other kind. For example, a coin reply makes coinButton and coinInfoText
        // purple and couponButton red.
        Button purpleButton = coinResult ? coinButton : couponButton;
        Button redButton = coinResult ? couponButton : coinButton;

        TextView purpleMessage = coinResult ? coinInfoText : couponInfoText;

        String errorMessage = coinResult ?
                "Tazepara indirimi kupon indirimi ile birleştirilemez. Kupon indiriminiz kaldırılmıştır." :
                "Kupon indirimi Tazepara indirimi ile birleştirilemez. Tazepara indiriminiz kaldırılmıştır";
        String successMessage = coinResult ? "Tazepara indiriminiz uygulanmıştır." :
                "Kupon indiriminiz uygulanmıştır.";

        // SUCCESS marks this discount applied. ERROR shows the server's message and changes no
        // button. WARNING means this discount replaced the other one, so the other button is
        // reset. Any other type leaves both messages hidden.
        switch (discountResult.getDiscountMessageType()) {
            case "SUCCESS":
                showSingleDiscountMessage(purpleMessage, purpleButton, successMessage);
                break;
            case "ERROR":
                showDiscountTitle(purpleMessage);
                break;
            case "WARNING":
                showConflictMessage(purpleMessage, purpleButton, redButton, errorMessage);
                break;
        }
    }

    private void showSingleDiscountMessage(TextView purpleMessage, Button purpleButton, String
            successMessage) {
        styleMessage(purpleMessage, false);
        purpleMessage.setText(successMessage);
        markAsApplied(purpleButton);
        // Only SUCCESS and WARNING replies update appliedDiscount, which is what returnDiscount
        // hands back.
        appliedDiscount = discountResult;
    }

    private void showConflictMessage(TextView purpleMessage, Button purpleButton, Button redButton, String errorMessage) {
        // resetButton hides all messages, so it must run before styleMessage makes this message
        // visible. In the other order the warning would be hidden right after being shown.
        resetButton(redButton);
        markAsApplied(purpleButton);
        styleMessage(purpleMessage, true);
        purpleMessage.setText(errorMessage);
        appliedDiscount = discountResult;
    }


    private void showDiscountTitle(TextView purpleMessage) {
        styleMessage(purpleMessage, true);
        // The server text is shown as is. appliedDiscount and the button tags stay as they were,
        // so an earlier applied discount is still returned.
        purpleMessage.setText(discountResult.getMessage());
    }
    //endregion

    final void styleMessage(TextView messageView, boolean error) {
        int background;
        String color;

        // Errors get a red text colour and the error background, other messages a grey one. Either
        // way the view is made visible, which hideMessages undoes.
        if (error) {
            background = R.drawable.text_error_warning_background;
            color = "#b91919";
        } else {
            background = R.drawable.text_warning_background;
            color = "#5c656c";
        }

        messageView.setBackgroundResource(background);
        messageView.setTextColor(Color.parseColor(color));
        messageView.setVisibility(View.VISIBLE);
    }

    final void hideMessages() {
        coinInfoText.setVisibility(View.GONE);
        couponInfoText.setVisibility(View.GONE);
    }

    //region Endpoints icin indirimlerin kaldirilmasi.
    final void removeVoucher() {
        loadingDialog.show();

        // On success the field is emptied and both discount fields are cleared, so returnDiscount
        // sends no DISCOUNT_AMOUNT; the confirmation uses the error style. Failures only hide the
        // dialog and keep the coupon marked applied.
        WeldavelClient.delete(this, "checkouts/voucher-v2", new RequestParams(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        resetButton(couponButton);
                        couponEditText.setText("");

                        discountResult = null;
                        appliedDiscount = null;

                        couponInfoText.setText("Kupon indiriminiz kaldırılmıştır.");
                        styleMessage(couponInfoText, true);

                        loadingDialog.hide();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        loadingDialog.hide();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONArray jsonArray) {
                        super.onFailure(statusCode, headers, throwable, jsonArray);
                        loadingDialog.hide();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject jsonObject) {
                        super.onFailure(statusCode, headers, throwable, jsonObject);
                        loadingDialog.hide();

                    }
                });
    }

    final void removeCoin() {
        loadingDialog.show();

        WeldavelClient.delete(this, "checkouts/coin-v2", new RequestParams(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        // Works like coupon removal, but there is no text field to clear. Clearing
                        // appliedDiscount here drops whatever discount it held.
                        resetButton(coinButton);

                        discountResult = null;
                        appliedDiscount = null;

                        coinInfoText.setText("Tazepara indiriminiz kaldırılmıştır.");
                        styleMessage(coinInfoText, true);

                        loadingDialog.hide();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        loadingDialog.hide();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONArray jsonArray) {
                        super.onFailure(statusCode, headers, throwable, jsonArray);
                        loadingDialog.hide();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject jsonObject) {
                        super.onFailure(statusCode, headers, throwable, jsonObject);
                        loadingDialog.hide();
                    }
                });
    }

    private void resetButton(Button discountButton) {
        hideMessages();
        // Tag false makes the next click apply, and the label becomes 'Kullan'. Because both
        // messages are hidden too, any message meant to stay visible must be styled after this
        // call.
        discountButton.setTag(false);
        discountButton.setText("Kullan");
    }

    private void markAsApplied(Button discountButton) {
        // Tag true makes the next click remove, and the label becomes 'İptal'. Messages are left
        // untouched.
        discountButton.setTag(true);
        discountButton.setText("İptal");
    }
    //endregion

    final void returnDiscount() {
        Intent resultIntent = new Intent();

        // Without an applied discount the intent has no DISCOUNT_AMOUNT extra, but the result code
        // is still 1000, so the caller tells the cases apart by the extra alone.
        if (appliedDiscount != null) {
            resultIntent.putExtra("DISCOUNT_AMOUNT", appliedDiscount);
        }

        setResult(1000, resultIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close and continue buttons and returns the current discount state.
        returnDiscount();
    }
}
//endregion
