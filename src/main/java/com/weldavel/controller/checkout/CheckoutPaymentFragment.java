/*
 * Runs the payment step of checkout: the user picks online card payment (a saved card or a new one
 * typed into the form), cash on delivery or card on delivery, ticks that method's terms checkbox
 * and places the order. When the view is created, every widget is bound, then the coin balance and
 * the saved cards are fetched. Card bin prefixes from the form or from a chosen saved card are
 * posted to the bin-code endpoints, whose replies may open a campaign dialog or pass a bin code
 * and coin amount into the CreditCardForm. Each complete button posts its purchase and hands the
 * returned order JSON to showOrderTaken, which ends the checkout. Discounts come back from
 * CouponActivity and are stored on the host activity; the price methods redraw the totals from
 * there, while flags such as hasBankCampaign, usedCouponOrTazepara and selectedCardId are shared
 * between click handlers, network callbacks and dialogs.
 */
package com.weldavel.controller.checkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import util.log.Logger;
import com.weldavel.R;
import com.weldavel.model.AccountDetails;
import com.weldavel.model.TimestampedText;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.controller.other.OrderTakenActivity;
import com.weldavel.network.WeldavelClient;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.tools.WeldavelUtils;
import com.weldavel.views.CreditCardForm;
import com.weldavel.views.CreditCardRequestListener;
import com.weldavel.views.SwipeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutPaymentFragment extends Fragment implements View.OnClickListener, CheckoutPriceListener, CreditCardRequestListener {

    /**
     * Host activity, cast in onCreateView. It supplies the loading dialog, totals, discount, view
     * pager and step headers. It is null until onCreateView runs, which is why setMenuVisibility
     * checks it before use.
     */
    CheckoutActivity activity;

    // Registered card variables
    LinearLayout onlineCreditCardLayout;
    ImageView onlineCreditCardCheck;
    /**
     * Card entry form for online payment. checkBinCode and applyBinCode write its public binCode
     * and coinAmount fields from server replies, and it calls back into
     * onNewCreditCardPaymentCompleted.
     */
    CreditCardForm creditCardForm;
    LinearLayout onlineCreditCardContainer;
    /**
     * Holds one SwipeView row per saved card, in the order the server returned them. It is rebuilt
     * from scratch by loadSavedCards.
     */
    LinearLayout onlineCreditCardList;
    TextView onlineCreditCardNew;
    ImageView onlineCreditCardAccept;
    TextView onlineCreditCardAcceptText;
    /**
     * Disabled while its purchase request is in flight and enabled again in both callbacks, so
     * repeated taps cannot post the order twice.
     */
    Button onlineCreditCardComplete;

    // Layout variables
    LinearLayout cashLayout;
    ImageView cashCheck;
    /**
     * The title, info and short info texts of the cash and door-card sections are rewritten in
     * onResume according to the delivery choice.
     */
    TextView cashText;
    LinearLayout cashContainer;
    TextView cashInfo;
    TextView cashInfoShort;
    ImageView cashAccept;
    TextView cashAcceptText;
    Button cashComplete;

    LinearLayout doorCreditCardLayout;
    ImageView doorCreditCardCheck;
    TextView doorCreditCardText;
    LinearLayout doorCreditCardContainer;

    TextView doorCreditCardInfo;
    TextView doorCreditCardInfoShort;
    ImageView doorCreditCardAccept;
    TextView doorCreditCardAcceptText;
    Button doorCreditCardCompleteButton;

    /**
     * Shows the plain total from the activity, the struck-through former total after a discount,
     * or the promotion total.
     */
    TextView totalPriceText;
    TextView discountPriceText;
    /**
     * Shared by the promotion-product label and the bank campaign text. resetPrices leaves it
     * visible while a bank campaign is active.
     */
    TextView promotionCouponText;
    Button couponButton;

    // Screen state variables
    boolean onlineAccepted = false;
    /**
     * Each flag is flipped by its checkbox image and must be true before the matching complete
     * method sends any request.
     */
    boolean cashAccepted = false;
    boolean doorCardAccepted = false;
    /**
     * 1 = Online Credit Card
     * 2 = Cash(Nakit) 3= Door Credit Card
     */
    int paymentType = 1;

    /**
     * Coin balance from checkouts/coin-v2. A value above 0 changes the coupon button label, and
     * the value is passed to CouponActivity as COIN_AMOUNT.
     */
    int coinAmount = 0;

    /**
     * True only after a non-empty saved card list was built. selectPaymentMethod uses it to decide
     * whether to open the saved card list or the new card form.
     */
    boolean hasSavedCards = false;
    /**
     * Index i matches cardBins index i and row i of onlineCreditCardList.
     */
    ArrayList<SwipeView> savedCardViews = new ArrayList<>();
    /**
     * Card id sent as iyzicoCardId when paying with a saved card. loadSavedCards sets it to the
     * first card, selectSavedCard sets it to the tapped card, and checkBankCampaign may overwrite
     * it with the id from its reply.
     */
    long selectedCardId = 0;
    /**
     * Set by a 200 reply from the bank campaign check. It is cleared when cash or card on delivery
     * is picked, when a discount is returned, or when that check fails. While it is true,
     * setMenuVisibility skips the check and resetPrices keeps the promotion text.
     */
    boolean hasBankCampaign = false;
    /**
     * True after CouponActivity returned a discount. selectSavedCard then sends the bin to the
     * check endpoint, which can report a conflict, instead of the apply endpoint. It also lets a
     * 444 reply open the conflict dialog.
     */
    boolean usedCouponOrTazepara = false;

    HashMap<String, String> formValues = new HashMap<>();
    /**
     * Set once a saved card is selected, including the automatic selection of the first card on
     * load. When false, selectPaymentMethod checks the first card's bin.
     */
    boolean savedCardSelected = false;

    /**
     * Custom snackbar frame that the show and hide animations slide vertically.
     */
    FrameLayout snackbarContainer;
    private Handler delayHandler;
    private TextView snackbarText;

    /**
     * Bin code string of each saved card, filled in the same loop and order as savedCardViews.
     */
    ArrayList<String> cardBins = new ArrayList<>();

    /**
     * Inflates the layout and binds every widget and click listener before the two network loads
     * at the end, because their callbacks write into those widgets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_checkout_payment, container, false);
        // The cast throws ClassCastException unless the host is a CheckoutActivity. Every later
        // step reads state from this reference.
        activity = (CheckoutActivity) getActivity();

        // ************************ Initialize Layout elements ************************

        onlineCreditCardLayout = (LinearLayout) view.findViewById(R.id.checkout_payment_onlineCreditCard);
        onlineCreditCardLayout.setOnClickListener(this);

        snackbarContainer = (FrameLayout) view.findViewById(R.id.custom_snackbar);
        onlineCreditCardCheck = (ImageView) view.findViewById(R.id.checkout_payment_onlineCreditCard_check);

        creditCardForm = (CreditCardForm) view.findViewById(R.id.checkout_payment_onlineCreditcard_form);
        // Watches the new card number so a campaign can be looked up from its bin while the user
        // is still typing.
        creditCardForm.cardNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires on every edit once six digits are present, so each keystroke past
                // that point sends another BIN check. Spaces are removed first so the six-digit
                // prefix is digits only.
                String trimmed = s.toString().replaceAll("\\s+", "");
                if (trimmed.length() >= 6) {
                    checkBinCode(trimmed.substring(0, 6));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Registers this fragment as the form's CreditCardRequestListener. The form's completed
        // response is then routed through onNewCreditCardPaymentCompleted to showOrderTaken.
        creditCardForm.setNewCreditCardPaymentRequestCompleted(this);

        onlineCreditCardContainer = (LinearLayout) view.findViewById(R.id.checkout_payment_onlineCreditCard_container);
        onlineCreditCardList = (LinearLayout) view.findViewById(R.id.checkout_payment_onlineCreditCard_list);
        onlineCreditCardNew = (TextView) view.findViewById(R.id.checkout_payment_onlineCreditCard_new);
        // Html.fromHtml turns the u tag into an underline span, so the text looks like a link.
        onlineCreditCardNew.setText(Html.fromHtml("<u>Başka bir kart ile öde</u>"));
        onlineCreditCardNew.setOnClickListener(this);
        onlineCreditCardAccept = (ImageView) view.findViewById(R.id.checkout_payment_onlineCreditCard_accept);
        onlineCreditCardAccept.setOnClickListener(this);
        onlineCreditCardAcceptText = (TextView) view.findViewById(R.id.checkout_payment_onlineCreditCard_accept_text);

        // Built once and set on all three acceptance texts, so the cash, door-card and online
        // sections show the same terms sentence made of two clickable parts joined by plain text.
        CharSequence acceptanceText = TextUtils.concat(
                WeldavelUtils.createClickableText("Ön bilgilendirme formunu", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }),
                " ve ",
                WeldavelUtils.createClickableText("Mesafeli Satış Sözleşmesini", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }),
                " kabul ediyorum");

        onlineCreditCardAcceptText.setText(acceptanceText);

        WeldavelUtils.enableLinkClicks(onlineCreditCardAcceptText);

        onlineCreditCardComplete = (Button) view.findViewById(R.id.checkout_payment_onlineCreditCard_complete);
        onlineCreditCardComplete.setOnClickListener(this);

        snackbarText = (TextView) view.findViewById(R.id.snackbar_txt);

        cashLayout = (LinearLayout) view.findViewById(R.id.checkout_payment_cash);
        cashLayout.setOnClickListener(this);
        cashCheck = (ImageView) view.findViewById(R.id.checkout_payment_cash_check);
        cashText = (TextView) view.findViewById(R.id.checkout_payment_cash_text);
        cashContainer = (LinearLayout) view.findViewById(R.id.checkout_payment_cash_container);
        cashInfo = (TextView) view.findViewById(R.id.checkout_payment_cash_info);
        cashInfoShort = (TextView) view.findViewById(R.id.checkout_payment_cash_info_short);
        cashAccept = (ImageView) view.findViewById(R.id.checkout_payment_cash_accept);
        cashAccept.setOnClickListener(this);
        cashAcceptText = (TextView) view.findViewById(R.id.checkout_payment_cash_accept_text);
        cashAcceptText.setText(acceptanceText);
        WeldavelUtils.enableLinkClicks(cashAcceptText);
        cashComplete = (Button) view.findViewById(R.id.checkout_payment_cash_complete);
        cashComplete.setOnClickListener(this);

        doorCreditCardLayout = (LinearLayout) view.findViewById(R.id.checkout_payment_doorCreditCard);
        doorCreditCardLayout.setOnClickListener(this);
        doorCreditCardCheck = (ImageView) view.findViewById(R.id.checkout_payment_doorCreditCard_check);
        doorCreditCardText = (TextView) view.findViewById(R.id.checkout_payment_doorCreditCard_text);
        doorCreditCardContainer = (LinearLayout) view.findViewById(R.id.checkout_payment_doorCreditCard_container);

        doorCreditCardInfo = (TextView) view.findViewById(R.id.checkout_payment_doorCreditCard_info);
        doorCreditCardInfoShort = (TextView) view.findViewById(R.id.checkout_payment_doorCreditCard_info_short);
        doorCreditCardAccept = (ImageView) view.findViewById(R.id.checkout_payment_doorCreditCard_accept);
        doorCreditCardAccept.setOnClickListener(this);
        doorCreditCardAcceptText = (TextView) view.findViewById(R.id.checkout_payment_doorCreditCard_accept_text);
        doorCreditCardAcceptText.setText(acceptanceText);
        WeldavelUtils.enableLinkClicks(doorCreditCardAcceptText);
        doorCreditCardCompleteButton = (Button) view.findViewById(R.id.checkout_payment_doorCreditCard_complete);
        doorCreditCardCompleteButton.setOnClickListener(this);

        totalPriceText = (TextView) view.findViewById(R.id.checkout_total_price_amount);
        // Starting total from the activity. resetPrices writes the same value back when a discount
        // is removed.
        totalPriceText.setText(activity.getTotalPrice());
        discountPriceText = (TextView) view.findViewById(R.id.checkout_discount_price_amount);
        couponButton = (Button) view.findViewById(R.id.checkout_coupon_button);
        promotionCouponText = (TextView) view.findViewById(R.id.checkout_promotion_coupon_text);

        couponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the coupon screen. Its result arrives in onActivityResult under request
                // code 1000.
                openCouponScreen();
            }
        });

        // Both loads run at the same time and share the activity's single loading dialog. Each
        // callback dismisses it only if it is still showing, so the first reply to finish hides it
        // for both.
        loadCoinBalance();
        loadSavedCards();

        return view;
    }

    /**
     * Sends the current coin balance and, when present, the current discount object to
     * CouponActivity. onActivityResult handles the result only when both the request code and the
     * result code are 1000.
     */
    final void openCouponScreen() {
        Intent i = new Intent(activity, CouponActivity.class);
        i.putExtra("COIN_AMOUNT", coinAmount);

        if (activity.getDiscount() != null) {
            i.putExtra("DISCOUNT_AMOUNT", activity.getDiscount());
        }

        startActivityForResult(i, 1000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sent on every start, so returning to this step logs the screen again.
        AnalyticsHelper.sendScreenView("Alışverişi Tamamla – Ödeme Bilgileri");
    }

    /**
     * Routes taps by view id. The three section headers pass 0, 1 or 2 to selectPaymentMethod, and
     * each section's checkbox and complete button have their own case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.checkout_payment_onlineCreditCard:
                selectPaymentMethod(0);
                break;
            case R.id.checkout_payment_onlineCreditCard_new:
                openAddCreditCard();
                break;
            case R.id.checkout_payment_onlineCreditCard_accept:
                toggleOnlineAccepted();
                break;
            case R.id.checkout_payment_onlineCreditCard_complete:
                completeOnlineCreditCardPayment();
                break;

            case R.id.checkout_payment_cash:
                // The bank campaign only affects saved card payment, so picking cash clears it and
                // hides its promotion text before the section is toggled.
                if (hasBankCampaign) {
                    hasBankCampaign = false;
                    promotionCouponText.setVisibility(View.GONE);
                }
                selectPaymentMethod(1);
                break;
            case R.id.checkout_payment_cash_accept:
                toggleCashAccepted();
                break;
            case R.id.checkout_payment_cash_complete:
                completeCashPayment();
                break;
            case R.id.checkout_payment_doorCreditCard:
                // Same clearing as for cash: card on delivery also drops the bank campaign and its
                // text.
                if (hasBankCampaign) {
                    hasBankCampaign = false;
                    promotionCouponText.setVisibility(View.GONE);
                }
                selectPaymentMethod(2);
                break;
            case R.id.checkout_payment_doorCreditCard_accept:
                toggleDoorCardAccepted();
                break;
            case R.id.checkout_payment_doorCreditCard_complete:
                completeDoorCreditCardPayment();
                break;
            default:
                break;
        }
    }

    /**
     * Passes the campaign and coupon flags to AddCreditCardActivity under request code 123. A
     * RESULT_OK carrying a "response" extra is turned into the order screen by onActivityResult.
     */
    private void openAddCreditCard() {
        Intent i = new Intent(activity, AddCreditCardActivity.class);
        i.putExtra("hasBankCampaign", hasBankCampaign);
        i.putExtra("usedCouponOrTazepara", usedCouponOrTazepara);
        startActivityForResult(i, 123);
    }



    /**
     * Rebuilds the saved card list from the server. Rows, bins and the view list are reset first,
     * so a reload after a delete does not duplicate rows. A non-empty reply selects the first card
     * and shows the list with the "pay with another card" link. An empty or failed reply shows the
     * new card form instead.
     */
    final void loadSavedCards() {
        activity.loadingDialog.show();
        savedCardViews = new ArrayList<>();
        cardBins.clear();
        onlineCreditCardList.removeAllViewsInLayout();
        // Expects a JSON array of card objects. A reply that is a JSON object is not delivered to
        // this onSuccess overload.
        WeldavelClient.get(activity, "/credit-cards/iyzico", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Reads maskedNumber (default empty string), iyzicoCardId and binCode from
                    // each object. getLong throws JSONException when the id is missing, which ends
                    // the loop in the catch below: rows already added stay, but the visibility
                    // switches after the loop never run.
                    if (activity != null) {
                        ArrayList<Long> cardsIds = new ArrayList<>();

                        if (response != null && response.length() > 0) {

                            for (int i = 0; i < response.length(); i++) {

                                String cardNo = ((JSONObject) response.get(i)).optString("maskedNumber", "");
                                cardsIds.add(((JSONObject) response.get(i)).getLong("iyzicoCardId"));

                                String binCode = ((JSONObject) response.get(i)).optString("binCode");
                                cardBins.add(binCode);
                                // The first card becomes the default selection, so a saved card
                                // payment always has a card id even if the user never taps a row.
                                if(i == 0) {
                                    savedCardSelected = true;
                                    selectedIndex = 0;
                                    selectedCardId = ((JSONObject) response.get(i)).getLong("iyzicoCardId");
                                }

                                final SwipeView swipeView = new SwipeView(activity);
                                swipeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                                TextView cardNumber = (TextView) swipeView.findViewById(R.id.credit_card_item_number);
                                cardNumber.setText(cardNo);

                                ImageView checkIcon = (ImageView) swipeView.findViewById(R.id.credit_card_item_check);
                                // Every row starts with the checked icon. selectSavedCard later
                                // resets all rows to unchecked and checks only the tapped one.
                                checkIcon.setImageResource(R.drawable.checked);

                                ImageView deleteIcon = (ImageView) swipeView.findViewById(R.id.credit_card_item_delete);

                                // Asks for confirmation first. The card id is read from the icon's
                                // tag when the user confirms, not when the row is built.
                                deleteIcon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v) {
                                        new AlertDialog.Builder(activity)
                                                .setTitle("Kredi Kartını Sil")
                                                .setMessage("Kredi kartı silinecektir onaylıyor musunuz?")
                                                .setPositiveButton("EVET", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        deleteSavedCard(((TimestampedText) v.getTag()));
                                                    }
                                                })
                                                .setNegativeButton("HAYIR", null).show();
                                    }
                                });

                                // Final copy of the loop index, so each row's listener selects its
                                // own position rather than the index the loop finishes on.
                                final int position = i;
                                swipeView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        selectSavedCard(position);

                                    }
                                });

                                // The view tag carries the masked number and the card id.
                                // selectSavedCard and deleteSavedCard read the id back from this
                                // tag through getCardId().
                                swipeView.setTag(new TimestampedText(cardNo, cardsIds.get(i)));
                                deleteIcon.setTag(new TimestampedText(cardNo, cardsIds.get(i)));

                                savedCardViews.add(swipeView);

                                // Inserting at index i keeps the rows in server order, matching
                                // savedCardViews and cardBins.
                                onlineCreditCardList.addView(swipeView, i);
                            }

                            hasSavedCards = true;
                            creditCardForm.setVisibility(View.GONE);
                            onlineCreditCardList.setVisibility(View.VISIBLE);
                            onlineCreditCardNew.setVisibility(View.VISIBLE);

                            if (selectedCardId == 0 && !response.isNull(0)) {
                                selectedCardId = response.getJSONObject(0).getLong("iyzicoCardId");
                            }

                        } else {
                            hasSavedCards = false;
                            creditCardForm.setVisibility(View.VISIBLE);
                            onlineCreditCardList.setVisibility(View.GONE);
                            onlineCreditCardNew.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e, "getCards Weldavel Client Exception");
                } finally {
                    try {
                        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                            activity.loadingDialog.dismiss();
                        }
                    } catch (Exception ignore) {
                    }
                }
            }

            // A failed load falls back to the new card form, the same as an empty list, so online
            // payment can still proceed.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hasSavedCards = false;
                creditCardForm.setVisibility(View.VISIBLE);
                onlineCreditCardList.setVisibility(View.GONE);
                onlineCreditCardNew.setVisibility(View.GONE);
                try {
                    if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                    }
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * Unchecks every row, checks the bin of the chosen card and records it as the selection. Only
     * the first six characters of the stored bin are sent; for example, a bin of "12345678" is
     * posted as "123456". With a coupon or Tazepara in use, the bin goes to the check endpoint,
     * which reports conflicts; otherwise it goes to the apply endpoint.
     */
    private void selectSavedCard(int position) {
        savedCardSelected = true;
        for (SwipeView swipeView : savedCardViews) {
            ((ImageView) swipeView.findViewById(R.id.credit_card_item_check)).setImageResource(R.drawable.unchecked);
        }
        if (position <= savedCardViews.size()) {

            if (usedCouponOrTazepara) {
                checkBinCode(cardBins.get(position).substring(0, 6));
            } else {
                applyBinCode(cardBins.get(position).substring(0, 6));
            }

            selectedIndex = position;

            // The id comes from the row's TimestampedText tag, which loadSavedCards set from
            // iyzicoCardId.
            selectedCardId = ((TimestampedText) savedCardViews.get(position).getTag()).getCardId();
            ((ImageView) savedCardViews.get(position).findViewById(R.id.credit_card_item_check)).setImageResource(R.drawable.checked);
        }
    }

    /**
     * Sends the card id as a cardId parameter to the delete endpoint. On success the whole list is
     * reloaded, which shows the loading dialog again and makes the first remaining card the
     * selection. On failure a short toast asks the user to try again.
     */
    private void deleteSavedCard(final TimestampedText timestampedText) {
        activity.loadingDialog.show();
        RequestParams param = new RequestParams();
        param.put("cardId", timestampedText.getCardId());
        final String cardId = String.valueOf(timestampedText.getCardId());

        WeldavelClient.delete(activity, "credit-cards/iyzico", param, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                    }
                } catch (Exception ignore) {
                }

                // Reloading rather than removing the one row keeps savedCardViews, cardBins and
                // the selected index consistent with the server.
                loadSavedCards();


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                try {
                    if (activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                    }
                } catch (Exception ignore) {
                }
                Toast.makeText(activity, "Hata oluştu tekrar deneyiniz", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Pays with the selected saved card. Without the terms checkbox ticked, it only shows an error
     * on the terms text. Otherwise it posts {"iyzicoCardId": selectedCardId} as JSON. On success
     * the order screen takes over and the host finishes; on failure the button is enabled again
     * and the dialog closed, with no message shown.
     */
    private void completeOnlineCreditCardPayment() {

        if (!onlineAccepted) {
            // TextView shows its error popup while it has focus, so focus is cleared and then
            // requested again to bring the popup up even if the view was already focused.
            onlineCreditCardAcceptText.setError("Mesafeli satış sözleşmesini kabul etmeniz gerekiyor!");
            onlineCreditCardAcceptText.clearFocus();
            onlineCreditCardAcceptText.requestFocus();
        } else {
            activity.loadingDialog.show();
            try {
                onlineCreditCardComplete.setClickable(false);
                JSONObject paymentInfo = new JSONObject();
                paymentInfo.put("iyzicoCardId", selectedCardId);
                StringEntity requestEntity;
                // The body is encoded as UTF-8 text holding the single iyzicoCardId field.
                requestEntity = new StringEntity(paymentInfo.toString(), "UTF-8");
                // Checkout step 3 analytics hit, labelled with the chosen option. It is sent
                // before the request, so it is logged even if the purchase fails.
                AnalyticsHelper.sendCheckoutHit(null, "ÖdemeBilgileri", "Kayıtlı Kredi Kartı", 3);
                WeldavelClient.postJson(activity, "purchases/iyzico", requestEntity, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        onlineCreditCardComplete.setClickable(true);
                        showOrderTaken(response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        onlineCreditCardComplete.setClickable(true);
                        try {
                            if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                                activity.loadingDialog.dismiss();
                            }
                        } catch (Exception ignore) {
                        }
                    }
                });
            } catch (Exception e) {
                // Covers failures while building the JSON or starting the request: the button
                // becomes tappable again and the dialog is closed.
                onlineCreditCardComplete.setClickable(true);
                Logger.logException(e, "completeOnlineCreditCard Weldavel Client Exception");
                try {
                    if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                    }
                } catch (Exception e1) {
                    Logger.logException(e1, "completeOnlineCreditCard loadingDialog Exception");
                }
            }
        }
    }

    /**
     * Flips the online terms flag and swaps the square icon to match.
     * completeOnlineCreditCardPayment reads the flag.
     */
    private void toggleOnlineAccepted() {
        if (onlineAccepted) {
            onlineAccepted = false;
            onlineCreditCardAccept.setImageResource(R.drawable.unchecked_square);
        } else {
            onlineAccepted = true;
            onlineCreditCardAccept.setImageResource(R.drawable.checked_square);
        }
    }

    /**
     * Same toggle for the cash section's terms flag and icon.
     */
    private void toggleCashAccepted() {
        if (cashAccepted) {
            cashAccepted = false;
            cashAccept.setImageResource(R.drawable.unchecked_square);
        } else {
            cashAccepted = true;
            cashAccept.setImageResource(R.drawable.checked_square);
        }
    }

    /**
     * Same toggle for the card-on-delivery terms flag and icon.
     */
    private void toggleDoorCardAccepted() {
        if (doorCardAccepted) {
            doorCardAccepted = false;
            doorCreditCardAccept.setImageResource(R.drawable.unchecked_square);
        } else {
            doorCardAccepted = true;
            doorCreditCardAccept.setImageResource(R.drawable.checked_square);
        }
    }

    /**
     * Places a cash-on-delivery order with an empty parameter set, so the server works from its
     * own cart state. The terms checkbox gates the request the same way as the online path.
     */
    private void completeCashPayment() {

        if (!cashAccepted) {
            cashAcceptText.setError("Mesafeli satış sözleşmesini kabul etmeniz gerekiyor!");
            cashAcceptText.clearFocus();
            cashAcceptText.requestFocus();
        } else {
            activity.loadingDialog.show();
            AnalyticsHelper.sendCheckoutHit(null, "ÖdemeBilgileri", "Kapıda Nakit", 3);
            try {
                cashComplete.setClickable(false);
                WeldavelClient.post(activity, "purchases/cash-by-hand", new RequestParams(),
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                // The button is enabled again before showOrderTaken, which
                                // finishes the host activity.
                                cashComplete.setClickable(true);
                                showOrderTaken(response);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                cashComplete.setClickable(true);
                                try {
                                    if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                                        activity.loadingDialog.dismiss();
                                    }
                                } catch (Exception ignore) {
                                }
                            }
                        });
            } catch (
                    Exception e)

            {
                cashComplete.setClickable(true);
                Logger.logException(e, "completeCash method Weldavel Client Exception");
            }
        }
    }

    /**
     * Turns the server's order JSON into analytics and the confirmation screen. Missing numbers
     * default to 0. The goods total is derived as revenue plus both discounts minus delivery: with
     * revenue 9000, voucherDiscount 1000, coinDiscount 500 and deliveryPrice 500, discount is 1500
     * and productTotal is 9000 + 1500 - 500 = 10000.
     */
    protected void showOrderTaken(JSONObject response) {
        String orderNo = response.optString("externalId", "");
        int couponDiscount = response.optInt("voucherDiscount", 0);
        int coinDiscount = response.optInt("coinDiscount", 0);
        int discountPrice = couponDiscount + coinDiscount;
        int shippingPrice = response.optInt("deliveryPrice", 0);
        int totalPrice = response.optInt("revenue", 0);
        int productsPrice = totalPrice + discountPrice - shippingPrice;
        long deliveryDate = response.optLong("deliveryDate", 0);
        String address = response.optString("addressDetails", "");
        // isNull is true both for a missing key and for JSON null, so neither case reaches
        // setTransactionCouponCode.
        String couponCode = response.isNull("voucherCode") ? null : response.optString("voucherCode");
        String deliveryTime = "";
        JSONObject timeSlot = response.optJSONObject("timeSlot");
        // A time slot with startHour and finishHour becomes "<start> - <end> arası" using
        // WeldavelUtils.formatHour. Without a timeSlot, deliveryTime stays empty.
        if (timeSlot != null) {
            final String startTime = WeldavelUtils.formatHour(timeSlot.optInt("startHour", 0));
            final String endTime = WeldavelUtils.formatHour(timeSlot.optInt("finishHour", 0));
            deliveryTime = startTime + " - " + endTime + " arası";
        }
        String paymentMethod = response.optString("paymentType", "");

        // Revenue and shipping are converted with WeldavelUtils.toLira before being sent as
        // doubles in the purchase action.
        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE).setTransactionId(orderNo)
                .setTransactionRevenue(WeldavelUtils.toLira(totalPrice).doubleValue())
                .setTransactionShipping(WeldavelUtils.toLira(shippingPrice).doubleValue());
        if (couponCode != null) {
            productAction.setTransactionCouponCode(couponCode);
        }

        // The cached items are sent with the purchase first and cleared only afterwards. Reversing
        // the two calls would report a purchase with no items.
        AnalyticsHelper.sendCheckoutCompleted(WeldavelApplication.getInstance().getItemCache(), productAction);
        WeldavelApplication.getInstance().getItemCache().clear();

        Intent intent = new Intent(activity, OrderTakenActivity.class);
        intent.putExtra("orderId", orderNo);
        intent.putExtra("discount", discountPrice);
        intent.putExtra("shipping", shippingPrice);
        intent.putExtra("totalPrice", totalPrice);
        intent.putExtra("productTotal", productsPrice);
        intent.putExtra("address", address);
        intent.putExtra("deliveryDate", deliveryDate);
        intent.putExtra("deliveryTime", deliveryTime);
        intent.putExtra("paymentType", paymentMethod);
        startActivity(intent);

        // Tells whoever started the checkout that an order was placed, then closes it behind
        // OrderTakenActivity.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * Places a card-on-delivery order, again gated by its own terms flag and sent with empty
     * parameters. It follows the same button-disabling and dialog handling as the cash path.
     */
    private void completeDoorCreditCardPayment() {
        if (!doorCardAccepted) {
            doorCreditCardAcceptText.setError("Mesafeli satış sözleşmesini kabul etmeniz gerekiyor!");
            doorCreditCardAcceptText.clearFocus();
            doorCreditCardAcceptText.requestFocus();
        } else {
            AnalyticsHelper.sendCheckoutHit(null, "ÖdemeBilgileri", "Kapıda Kredi Kartı", 3);

            activity.loadingDialog.show();
            try {
                doorCreditCardCompleteButton.setClickable(false);
                WeldavelClient.post(activity, "purchases/credit-card-by-hand", new RequestParams(),
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                doorCreditCardCompleteButton.setClickable(true);
                                showOrderTaken(response);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                try {
                                    if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                                        activity.loadingDialog.dismiss();
                                    }
                                } catch (Exception ignore) {
                                }
                                doorCreditCardCompleteButton.setClickable(true);
                            }
                        });
            } catch (
                    Exception e)

            {
                Logger.logException(e, "completeDoorCreditCard method Weldavel Client Exception");
                doorCreditCardCompleteButton.setClickable(true);
            }
        }
    }

    /**
     * Maps the tapped section 0, 1 or 2 to paymentType 1, 2 or 3. All three check icons are reset
     * first, and only a section that gets expanded is checked again, so tapping an open section
     * collapses it and leaves nothing checked. The other sections are collapsed if open.
     */
    private void selectPaymentMethod(int type) {

        onlineCreditCardCheck.setImageResource(R.drawable.unchecked);
        cashCheck.setImageResource(R.drawable.unchecked);
        doorCreditCardCheck.setImageResource(R.drawable.unchecked);

        if (type == 0) {
            paymentType = 1;

            // With saved cards the list container is toggled. Without them the new card form
            // itself is toggled.
            if (hasSavedCards) {
                if (onlineCreditCardContainer.getVisibility() == View.VISIBLE) {
                    WeldavelUtils.collapseView(onlineCreditCardContainer);
                } else {
                    WeldavelUtils.expandView(onlineCreditCardContainer);
                    onlineCreditCardCheck.setImageResource(R.drawable.checked);
                }

                // hasSavedCards is true only when cardBins received at least one entry, so index 0
                // exists. The bin is re-checked every time this section is tapped.
                if (!savedCardSelected) {
                    String cardnumber = cardBins.get(0);
                    String bin = cardnumber.substring(0, 6);
                    checkBinCode(bin);
                } else {
                    String bin = cardBins.get(selectedIndex);
                    checkBinCode(bin.substring(0, 6));
                }
            } else {
                if (creditCardForm.getVisibility() == View.VISIBLE) {
                    WeldavelUtils.collapseView(creditCardForm);
                } else {
                    WeldavelUtils.expandView(creditCardForm);
                    onlineCreditCardCheck.setImageResource(R.drawable.checked);
                }

                // Seven characters are taken because checkBinCode strips whitespace. A field
                // showing "1234 5678" gives "1234 56", which is sent as "123456".
                if (creditCardForm.cardNumberField.getText().toString().length() >= 7) {
                    checkBinCode(creditCardForm.cardNumberField.getText().toString().substring(0, 7));
                }
            }

            if (cashContainer.getVisibility() == View.VISIBLE) {
                WeldavelUtils.collapseView(cashContainer);
            }

            if (doorCreditCardContainer.getVisibility() == View.VISIBLE) {
                WeldavelUtils.collapseView(doorCreditCardContainer);
            }

        } else if (type == 1) {
            paymentType = 2;

            if (cashContainer.getVisibility() == View.VISIBLE) {
                WeldavelUtils.collapseView(cashContainer);
            } else {
                WeldavelUtils.expandView(cashContainer);
                cashCheck.setImageResource(R.drawable.checked);
            }

            if (onlineCreditCardContainer.getVisibility() == View.VISIBLE) {
                WeldavelUtils.collapseView(onlineCreditCardContainer);
            }

            // The new card form is collapsed separately because it can be visible on its own when
            // there are no saved cards.
            if (creditCardForm.getVisibility() == View.VISIBLE) {
                WeldavelUtils.collapseView(creditCardForm);
            }

            if (doorCreditCardContainer.getVisibility() == View.VISIBLE) {
                WeldavelUtils.collapseView(doorCreditCardContainer);
            }

        } else if (type == 2) {
            paymentType = 3;

            if (doorCreditCardContainer.getVisibility() == View.VISIBLE) {
                WeldavelUtils.collapseView(doorCreditCardContainer);
            } else {
                WeldavelUtils.expandView(doorCreditCardContainer);
                doorCreditCardCheck.setImageResource(R.drawable.checked);
            }

            if (cashContainer.getVisibility() == View.VISIBLE) {
                WeldavelUtils.collapseView(cashContainer);
            }

            if (creditCardForm.getVisibility() == View.VISIBLE) {
                WeldavelUtils.collapseView(creditCardForm);
            }

            if (onlineCreditCardContainer.getVisibility() == View.VISIBLE) {
                WeldavelUtils.collapseView(onlineCreditCardContainer);
            }

        }

    }

    boolean resumed = true;

    /**
     * The delivery texts depend on activity.deliveryPointSelected and are reset on every resume, so they
     * follow any change made while the fragment was paused.
     */
    @Override
    public void onResume() {

        super.onResume();
        resumed = true;

        // At a delivery point, both the cash and card-on-delivery sections get delivery-point
        // wording; otherwise they get at-the-door wording. The two info texts warn that weighed
        // goods can change the final amount.
        if (activity.deliveryPointSelected) {
            cashText.setText("Teslimat noktasında nakit ödeme");
            cashInfo.setText("Meyve, sebze ve et kategorilerindeki ürünlerde sipariş hazırlama sırasında gramaj farklılıkları oluşabileceği için sipariş tutarınız ile teslimat noktasında ödeyeceğiniz fatura tutarı arasında farklılıklar olabilir.Teslimat noktasında ödeyeceğiniz tutar, bu ürünlerin size teslim edilecek gerçek gramajına göre belirlenecektir.");
            cashInfoShort.setText("Siparişim teslim edildiğinde ödemeyi teslimat noktasında nakit olarak yapacağım.");
            doorCreditCardText.setText("Teslimat noktasında kredi kartı ile ödeme");
            doorCreditCardInfo.setText("Meyve, sebze ve et kategorilerindeki ürünlerde sipariş hazırlama sırasında gramaj farklılıkları oluşabileceği için sipariş tutarınız ile teslimat noktasında ödeyeceğiniz fatura tutarı arasında farklılıklar olabilir.Teslimat noktasında ödeyeceğiniz tutar, bu ürünlerin size teslim edilecek gerçek gramajına göre belirlenecektir.");
            doorCreditCardInfoShort.setText("Siparişim teslim edildiğinde ödemeyi teslimat noktasında kredi kartı ile yapacağım.");
        } else {
            cashText.setText("Kapıda nakit ödeme");
            cashInfo.setText("Meyve, sebze ve et kategorilerindeki ürünlerde sipariş hazırlama sırasında gramaj farklılıkları oluşabileceği için sipariş tutarınız ile kapıda ödeyeceğiniz fatura tutarı arasında farklılıklar olabilir. Kapıda ödeyeceğiniz tutar, bu ürünlerin size teslim edilecek gerçek gramajına göre belirlenecektir.");
            cashInfoShort.setText("Siparişim teslim edildiğinde ödemeyi kapıda nakit olarak yapacağım.");
            doorCreditCardText.setText("Kapıda kredi kartı ile ödeme");
            doorCreditCardInfoShort.setText("Siparişim teslim edildiğinde ödemeyi kapıda kredi kartı ile yapacağım.");
            doorCreditCardInfo.setText("Meyve, sebze ve et kategorilerindeki ürünlerde sipariş hazırlama sırasında gramaj farklılıkları oluşabileceği için sipariş tutarınız ile kapıda ödeyeceğiniz fatura tutarı arasında farklılıklar olabilir. Kapıda ödeyeceğiniz tutar, bu ürünlerin size teslim edilecek gerçek gramajına göre belirlenecektir.");

        }
    }

    /**
     * Fetches the coin balance and updates the coupon button label. On failure coinAmount keeps
     * its previous value, which is 0 until a successful load. The outer catch only covers
     * exceptions thrown while starting the request.
     */
    private void loadCoinBalance() {
        try {
            activity.loadingDialog.show();
            WeldavelClient.get(activity, "checkouts/coin-v2", new RequestParams(),
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            coinAmount = response.optInt("amount", 0);
                            updateCouponButtonText();
                            try {
                                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                                    activity.loadingDialog.dismiss();
                                }
                            } catch (Exception ignore) {
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            try {
                                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                                    activity.loadingDialog.dismiss();
                                }
                            } catch (Exception ignore) {
                            }
                        }
                    });
        } catch (Exception e) {
            Logger.logException(e, "getCoin method WeldavelClient Exception");
        }
    }

    /**
     * With a positive balance the label offers both coupons and Tazepara; at 0 or below it offers
     * coupons only.
     */
    final void updateCouponButtonText() {
        if (coinAmount > 0) {
            couponButton.setText("Kupon veya Tazepara Kullan");
        } else {
            couponButton.setText("Kupon Kullan");
        }
    }

    /**
     * Handles two launches. Coupon results need request code 1000 and result code 1000. Results
     * from AddCreditCardActivity need request code 123 and RESULT_OK. Any other combination is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1000 && resultCode == 1000) {
            handleDiscountResult(data);
        } else if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            // The extra holds the order JSON as a string. If it is missing or cannot be parsed,
            // the host still finishes with RESULT_OK without the order screen.
            String response = data.getStringExtra("response");

            if (response != null) {
                try {
                    showOrderTaken(new JSONObject(response));
                } catch (JSONException e) {
                    Logger.logException(e, "onActivityResult JSON parse Exception");
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            } else {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }

    /**
     * A returned discount with discount type PROMOTION_PRODUCT shows a promotion price. Any other discount
     * shows a struck-through price only when getDiscountedTotalPrice() is non-empty and differs from getTotalPrice().
     * Any returned discount, applied or not, marks a coupon or Tazepara as used and clears the
     * bank campaign.
     */
    public void handleDiscountResult(Intent data) {
        // The DISCOUNT_AMOUNT extra is cast to AccountDetails and stored on the activity before
        // the price views are updated from it.
        if (data.getExtras() != null && data.hasExtra("DISCOUNT_AMOUNT")) {
            activity.setDiscount((AccountDetails) data.getExtras().get("DISCOUNT_AMOUNT"));
            if ("PROMOTION_PRODUCT".equals(activity.getDiscount().getDiscountType())) {
                updatePromotionPrice();
            } else if (activity.getDiscount().getDiscountedTotalPrice() != null &&
                    !activity.getDiscount().getDiscountedTotalPrice().isEmpty() &&
                    !activity.getDiscount().getDiscountedTotalPrice().equals(activity.getDiscount().getTotalPrice())) {
                updateDiscountPrice();
            }
            usedCouponOrTazepara = true;
            hasBankCampaign = false;

        } else {
            // No discount came back, so any earlier one is removed and prices are reset.
            // hasBankCampaign is left as it was, which lets resetPrices keep a bank campaign text.
            activity.setDiscount(null);
            resetPrices();
            usedCouponOrTazepara = false;
        }
    }

    /**
     * Callback from CreditCardForm after a new card payment; its response goes through the same
     * order-completion path as the other methods.
     */
    @Override
    public void onNewCreditCardPaymentCompleted(JSONObject response) {
        showOrderTaken(response);
    }

    /**
     * getTotalPrice() is shown struck through as the former total and getDiscountedTotalPrice() as the discounted
     * total, both suffixed with " TL".
     */
    @Override
    public void updateDiscountPrice() {
        if (activity.getDiscount() != null) {
            if (activity.getDiscount().getTotalPrice() != null && activity.getDiscount().getDiscountedTotalPrice() != null) {
                // The promotion text is hidden because a normal discount and the promotion label
                // are not shown together.
                promotionCouponText.setVisibility(View.GONE);
                discountPriceText.setVisibility(View.VISIBLE);
                // The strike covers the whole string including the suffix. A total of "120" and a
                // discounted total of "100" show as a struck "120 TL" above "100 TL".
                Spannable spannable = new SpannableString(activity.getDiscount().getTotalPrice() + " TL");
                spannable.setSpan(
                        new StrikethroughSpan(),
                        0,
                        spannable.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                totalPriceText.setText(spannable);
                discountPriceText.setText(activity.getDiscount().getDiscountedTotalPrice() + " TL");
            }

        }
    }

    /**
     * Acts only for the PROMOTION_PRODUCT discount type. It shows the discount's total with "TL"
     * appended directly, shows the promotion text and hides the separate discounted price.
     */
    @Override
    public void updatePromotionPrice() {
        if (activity.getDiscount() != null) {
            if (activity.getDiscount().getTotalPrice() != null && activity.getDiscount().getDiscountType() != null) {
                if (activity.getDiscount().getDiscountType().equals("PROMOTION_PRODUCT")) {
                    totalPriceText.setText(activity.getDiscount().getTotalPrice() + "TL");
                    promotionCouponText.setVisibility(View.VISIBLE);
                    discountPriceText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Restores the activity's plain total and hides the discounted price. This is used when a
     * discount is removed here or through the conflict dialog.
     */
    @Override
    public void resetPrices() {
        totalPriceText.setText(activity.getTotalPrice());
        discountPriceText.setVisibility(View.GONE);

        //bank campaign dont clear
        if (!hasBankCampaign) {
            promotionCouponText.setVisibility(View.GONE);
        }

    }

    /**
     * Index into cardBins and savedCardViews of the selected saved card, read by
     * selectPaymentMethod when the online section is tapped again.
     */
    private int selectedIndex = 0;

    /**
     * Slides the snackbar down by 80 density-independent pixels in 100 ms; on a screen with
     * density 3 that is 240 px. setFillAfter keeps it at the end position instead of jumping back.
     */
    final void hideSnackbar() {
        float scale = getActivity().getResources().getDisplayMetrics().density;
        TranslateAnimation anim = new TranslateAnimation(
                0, 0,
                0, 80 * scale);
        anim.setDuration(100);
        anim.setFillAfter(true);
        snackbarContainer.startAnimation(anim);
    }

    /**
     * Posts the bin with whitespace removed. A 200 reply whose percent is false and whose
     * campaignId is above 0 passes the returned binCode to the form. Missing percent or campaignId
     * throws inside getBoolean or getInt and is only logged. There is no failure handler, so
     * errors leave the form untouched.
     */
    private void applyBinCode(String bin) {
        try {
            RequestParams params = new RequestParams();
            params.add("binCode", bin.replaceAll("\\s+", ""));

            WeldavelClient.post(getActivity(), "shopping-carts/bin-code/apply", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (statusCode == 200) {
                            final boolean isPercent = response.getBoolean("percent");
                            final int campaignId = response.getInt("campaignId");
                            if (!isPercent && campaignId > 0) {
                                String binCode = response.optString("binCode", "");
                                creditCardForm.binCode = binCode;
                            }

                        }
                    } catch (Exception e) {
                        Logger.logDebug("applyBinCode onSuccess Exception", e);
                    }
                }

            });

        } catch (Exception e) {
            Logger.logDebug("applyBinCode Exception", e);
        }
    }

    /**
     * Posts the bin, with whitespace removed, to the check endpoint. A 200 reply either opens the
     * exclusive campaign dialog or, when both coinAmount and discountPrice are above 0, passes
     * coin amount and bin code into the form. A 444 reply may open the conflict dialog.
     */
    private void checkBinCode(String bin) {
        try {

            RequestParams params = new RequestParams();

            params.add("binCode", bin.replaceAll("\\s+", ""));

            WeldavelClient.post(getActivity(), "shopping-carts/bin-code/check", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (statusCode == 200) {
                            final String categoryName = response.optString("categoryName", "");
                            final String campaignName = response.optString("campaignName", "");
                            final String campaignDetail = response.optString("campaignDetail", "");
                            final int campaignId = response.optInt("campaignId", 0);
                            final boolean campaignDiscount = response.optBoolean("campaignDiscount", false);
                            // This local coinAmount shadows the field, so a bin reply changes only
                            // the form's coinAmount and never the balance used by the coupon
                            // button.
                            final int coinAmount = response.optInt("coinAmount", 0);
                            final int discountPrice = response.optInt("discountPrice", 0);

                            if (campaignDiscount) {
                                // The arguments are positional: categoryName fills brandName,
                                // campaignName fills productName and campaignDetail fills
                                // campaignName in the dialog text. The campaign id goes in as a
                                // string for the product list URL.
                                showExclusiveCampaignDialog("FRESHCART", categoryName, campaignName, campaignDetail,
                                        String.valueOf(campaignId));
                            } else {
                                String binCode = response.optString("binCode", "");

                                if (coinAmount > 0 && discountPrice > 0) {
                                    creditCardForm.coinAmount = coinAmount;
                                    creditCardForm.binCode = binCode;
                                }

                            }
                        }
                    } catch (Exception e) {
                        Logger.logDebug("checkBinCode onSuccess Exception", e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    try {
                        // Only a 444 reply with a body is handled. The dialog opens when a coupon
                        // or Tazepara is in use or the server sent a non-blank message.
                        if (statusCode == 444 && errorResponse != null) {
                            final String message = errorResponse.optString("message", "");
                            final String campaignName = errorResponse.optString("campaignName", "");

                            // The campaign conflicts with an applied coupon or Tazepara
                            if (usedCouponOrTazepara || !message.trim().isEmpty()) {
                                showCampaignConflictDialog("FRESHCART", "", "", campaignName);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logDebug("checkBinCode onFailure Exception", e);
                    }
                }

            });

        } catch (Exception e) {
            Logger.logDebug("checkBinCode Exception", e);
        }
    }

    /**
     * Asks the user to choose between a card gift campaign and an applied coupon or Tazepara. The
     * positive choice clears the discount, resets the prices and moves the pager back to page 0
     * with animation. The negative choice only closes the dialog.
     */
    final void showCampaignConflictDialog(String title, String brandName,
                                          String productName, String campaignName) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setTitle(title);
        // Turkish casing maps a dotted i to a dotted capital İ, which the default locale might not
        // do.
        Locale tr = new Locale("tr", "TR");
        // checkBinCode passes empty brand and product names, so the message then starts with two
        // spaces and the positive label becomes a line break followed by "HEDİYESİNİ AL".
        alert.setMessage(brandName + " " + productName + " müşterilerimize " + campaignName
                + " hediye kampanyamız kupon kodu veya Tazepara ile birleştirilemez. "
                + "Hangi kampanyadan yararlanmak istersiniz?");
        alert.setPositiveButton(brandName.toUpperCase(tr) + "\n" + "HEDİYESİNİ AL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Removes the discount and returns to the first checkout step
                        activity.setDiscount(null);
                        resetPrices();
                        activity.viewPager.setCurrentItem(0, true);
                    }
                });

        alert.setNegativeButton("KUPON/TAZEPARA\nİLE DEVAM ET",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
        final AlertDialog alertDialog = alert.create();
        // AlertDialog creates its buttons when it is shown, so show must come before the
        // findViewById calls below or they return null.
        alertDialog.show();

        WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();

        Button btnPositive = (Button) alertDialog.findViewById(android.R.id.button1);
        Button btnNegative = (Button) alertDialog.findViewById(android.R.id.button2);
        // The smaller text size lets the two-line button labels fit.
        btnPositive.setTextSize(12);
        btnNegative.setTextSize(12);
    }

    /**
     * Offers a card-specific gift campaign that cannot be combined with a coupon or Tazepara. The
     * positive choice removes the discount and coins through the activity and opens a product list
     * for the campaign, for example "discountproducts?campaignId=42", then finishes the checkout
     * with RESULT_OK. The negative choice only closes the dialog.
     */
    final void showExclusiveCampaignDialog(String title, String brandName,
                                           String productName, String campaignName,
                                           final String campaignId) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setTitle(title);
        Locale tr = new Locale("tr", "TR");
        alert.setMessage(brandName + " " + productName + " müşterilerimize özel "
                + campaignName + " hediyemiz var! "
                + "Bu kampanya kupon kodu veya Tazepara ile birleştirilemez. "
                + "Bu kampanyadan yararlanmak isterseniz kupon kodunuzu veya Tazepara'nızı kaldırınız.");
        alert.setPositiveButton(brandName.toUpperCase(tr) + "\n" + "HEDİYESİNİ AL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Removes discount and coin badge
                        // Redirects user to campaign
                        activity.removeDiscountAndCoin();
                        Intent intent = new Intent(activity, SimpleSingleProductActivity.class);
                        intent.putExtra("PRODUCT_REQUEST_URL", "discountproducts?campaignId=" + campaignId);
                        startActivity(intent);
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                });

        alert.setNegativeButton("KUPON/TAZEPARA\nİLE DEVAM ET",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Close dialog

                    }
                });
        final AlertDialog alertDialog = alert.create();
        // Shown before looking up the buttons, for the same reason as in the conflict dialog.
        alertDialog.show();

        WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();

        Button btnPositive = (Button) alertDialog.findViewById(android.R.id.button1);
        Button btnNegative = (Button) alertDialog.findViewById(android.R.id.button2);
        btnPositive.setTextSize(12);
        btnNegative.setTextSize(12);
    }

    /**
     * Asks the server whether a saved card qualifies for a bank campaign. A 200 reply sets
     * hasBankCampaign, takes the card id from the reply (0 when missing) and builds the promotion
     * text; for alias "abc" and amount "5" it reads "ABC KART İNDİRİMİ +5 YÜCOIN ". Any other
     * status, an exception or a failed request clears the campaign and hides the text.
     */
    private void checkBankCampaign() {

        try {
            WeldavelClient.get(activity, "credit-cards/iyzico/check/bank-campaign",
                    null, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {

                            try {
                                if (statusCode == 200) {
                                    hasBankCampaign = true;
                                    selectedCardId = response.optLong("iyzicoCardId", 0);

                                    final String iyzicoCardName = response.optString("cardAliasName", "");
                                    final String bankOnYcDiscAmount = response.optString("bankOnYcDiscAmount", "");

                                    final String iyzicoCardNameToUpperCase = iyzicoCardName.toUpperCase();

                                    // For cash or card on delivery the text is shown straight
                                    // away. For online payment, a snackbar and the text appear
                                    // only while the pager shows page 2.
                                    if (paymentType == 2 || paymentType == 3) {
                                        promotionCouponText.setText(iyzicoCardNameToUpperCase
                                                + " KART İNDİRİMİ " + "+" + bankOnYcDiscAmount + " YÜCOIN ");
                                        promotionCouponText.setVisibility(View.VISIBLE);
                                        onlineCreditCardList.getChildAt(0).findViewById(R.id.credit_card_item_check).performClick();
                                    } else {
                                        if (activity.viewPager.getCurrentItem() == 2) {
                                            showSnackbar(iyzicoCardName + " Kart İndirimi +" + bankOnYcDiscAmount + " Yüavantaj Puanı");

                                            promotionCouponText.setText(iyzicoCardNameToUpperCase
                                                    + " KART İNDİRİMİ " + "+" + bankOnYcDiscAmount + " YÜCOIN ");
                                            promotionCouponText.setVisibility(View.VISIBLE);
                                            onlineCreditCardList.getChildAt(0).findViewById(R.id.credit_card_item_check).performClick();
                                        }
                                    }

                                } else {
                                    hasBankCampaign = false;
                                    promotionCouponText.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                Logger.logError("onSuccess checkLyzicoCard Exception", e);
                                hasBankCampaign = false;
                                promotionCouponText.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {
                            hasBankCampaign = false;
                            promotionCouponText.setVisibility(View.GONE);
                        }
                    });
        } catch (Exception e) {
            Logger.logError("checkLyzicoBackCampaign get Request for credit-cards/iyzico/check/bank-campaign Exception", e);
        }

    }

    /**
     * Hides any snackbar already shown, sets the new message and slides the container up by 80
     * density-independent pixels over one second. The hide is then scheduled.
     */
    final void showSnackbar(String message) {
        hideSnackbar();
        snackbarText.setText(message);

        float scale = getActivity().getResources().getDisplayMetrics().density;
        TranslateAnimation anim = new TranslateAnimation(
                0, 0,
                0, -80 * scale);
        anim.setDuration(1000);
        anim.setFillAfter(true);
        snackbarContainer.startAnimation(anim);
        scheduleSnackbarHide();
    }

    private void scheduleSnackbarHide() {
        // The hide still pending for an earlier snackbar is dropped, so it can't close this one.
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        // The Handler binds to the calling thread's looper; here that is the UI thread, so
        // hideSnackbar runs there 10000 ms (10 s) later.
        delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSnackbar();
            }
        }, 10000);
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A hide still pending would run with no activity left.
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Called when the pager marks this page as visible or hidden. Each time the page becomes
     * visible after the view exists, it runs the bank campaign check unless a campaign is already
     * known. It also makes the first two step headers tappable, highlights step three and shows
     * only step three's label.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible && activity != null) {
            if (!hasBankCampaign) {
                checkBankCampaign();
            }
            activity.stepOne.setClickable(true);
            activity.stepTwo.setClickable(true);
            activity.stepOne.setBackgroundResource(R.drawable.checkout_box_radius);
            activity.stepTwo.setBackgroundResource(R.drawable.checkout_box_radius);
            activity.stepThree.setBackgroundResource(R.drawable.checkout_box_activated_radius);
            activity.stepOneLabel.setVisibility(View.GONE);
            activity.stepTwoLabel.setVisibility(View.GONE);
            activity.stepThreeLabel.setVisibility(View.VISIBLE);
        }
    }
}
