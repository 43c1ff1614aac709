/*
 * Shows one past order as a list of its items between a header (order date, delivery window,
 * address, status) and a footer (price breakdown), and lets the user put the order's items back
 * into the cart. onCreate takes the Order from the launching intent, fills the list with the items
 * it already carries, then requests the order's items from the server and swaps in a new adapter
 * when they arrive. The header and footer are bound from the intent's order fields. The add-all
 * button posts the chosen items and, on success, returns RESULT_OK and closes the screen.
 */
package com.weldavel.controller.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import util.log.Logger;

import com.adjust.sdk.Adjust;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.weldavel.R;
import com.weldavel.adapter.BasketAdapter;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.model.Order;
import com.weldavel.model.OrderItem;
import com.weldavel.network.WeldavelClient;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.tools.WeldavelUtils;
import com.weldavel.views.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseDetailActivity extends Activity {

    ListView purchaseList;
    /**
     * Order read from the intent extra; every bind and request reads it, and loadDetails refills
     * its items in place.
     */
    Order purchase;
    LoadingDialog progressDialog;
    private View headerView;
    private View footerView;
    /**
     * Replaced with a new instance, not notified, when server items arrive.
     */
    BasketAdapter adapter;

    private TextView headerTitle;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_detail);
        // Created before loadDetails runs, because loadDetails shows it at once.
        progressDialog = new LoadingDialog(this);
        // Order matters: initViews reads the order and inflates headerView and footerView, which
        // loadDetails, bindHeader and bindFooter all use afterwards. Without an order loadDetails
        // closes the screen and nothing is bound.
        initViews();
        loadDetails();
        // loadDetails has already called finish when the order is missing, but finish does not end
        // onCreate, so this return keeps the bind methods from reading a null order.
        if (purchase == null) return;
        bindHeader();
        bindFooter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent on every onStart, so coming back from a child screen reports the view again.
        AnalyticsHelper.sendScreenView("Sipari\u015f Detaylar\u0131");
    }

    private void initViews() {
        // The "purchase" extra must hold a serialized Order; without it every view field stays
        // null.
        purchase = (Order) getIntent().getSerializableExtra("purchase");
        if (purchase == null) return;

        headerTitle = (TextView) findViewById(R.id.purchaseDetail_headerLayout).findViewById(R.id.title_Id);
        headerTitle.setText("S\u0130PARI\u015e NO ".concat(String.valueOf(purchase.getExternalOrderId())));
        backButton = (ImageButton) findViewById(R.id.purchaseDetail_headerLayout).findViewById(R.id.back_icon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Inflated without a parent; the ListView takes them as its header and footer rows.
        headerView = getLayoutInflater().inflate(R.layout.header_purchase_detail, null);
        footerView = getLayoutInflater().inflate(R.layout.footer_purchase_detail, null);

        purchaseList = (ListView) findViewById(R.id.purchaseDetail_list);
        // Header and footer are added before setAdapter, the order older ListView versions
        // require.
        purchaseList.addHeaderView(headerView);
        purchaseList.addFooterView(footerView);

        // The first adapter uses the items already in the intent's order, so rows show before the
        // request returns.
        adapter = new BasketAdapter(PurchaseDetailActivity.this, purchase.getItems());
        purchaseList.setAdapter(adapter);
    }

    private void loadDetails() {
        if (purchase != null) {
            progressDialog.show();
            // The path is built from the external order id, e.g. id 12345 gives "purchases/12345";
            // no query parameters are sent.
            WeldavelClient.get(this, "purchases/" + purchase.getExternalOrderId(), null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, JSONArray jsonArray) {
                    super.onSuccess(i, headers, jsonArray);
                    try {
                        // parseItems fills the order's items from the response array; if parsing
                        // throws, the earlier adapter stays and the error is only logged.
                        purchase.parseItems(jsonArray);
                        adapter = new BasketAdapter(PurchaseDetailActivity.this, purchase.getItems());
                        purchaseList.setAdapter(adapter);
                    } catch (JSONException e) {
                        Logger.error(e, "setListItems method onSuccess Action JSONException");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Toast.makeText(PurchaseDetailActivity.this, "Sipari\u015f detaylar\u0131 y\u00fcklenemedi!", Toast.LENGTH_SHORT).show();
                    // Any failed load shows the toast and closes the screen.
                    finish();
                }

                // A JSON object error body, or none, comes to this overload; it fails the same way.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after success or failure; the checks skip a dialog that is already
                    // gone.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            });
        } else {
            Toast.makeText(this, "Sipari\u015f detaylar\u0131 y\u00fcklenemedi!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void bindHeader() {
        // The Turkish locale gives Turkish month and weekday names; the pattern is two-digit day,
        // full month name, four-digit year and full weekday name.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMMM yyyy EEEE", new Locale("TR"));
        Calendar calendar = Calendar.getInstance();

        // Both dates are epoch milliseconds; one Calendar is reused for them.
        calendar.setTimeInMillis(purchase.getCreateDate());
        ((TextView) headerView.findViewById(R.id.header_purchase_detail_orderDate)).setText(dateFormatter.format(calendar.getTime()));

        calendar.setTimeInMillis(purchase.getDeliveryDate());
        String deliveryText = "";
        deliveryText += dateFormatter.format(calendar.getTime());
        // The delivery text has two lines: the formatted date, then the start–end time window.
        deliveryText += "\n" + purchase.getDeliveryStartTime() + " - " + purchase.getDeliveryEndTime() + " aras\u0131";
        ((TextView) headerView.findViewById(R.id.header_purchase_detail_deliveryDate)).setText(deliveryText);

        ((TextView) headerView.findViewById(R.id.header_purchase_detail_deliveryAddr)).setText(purchase.getAddressDetails());

        ((TextView) headerView.findViewById(R.id.header_purchase_detail_paymentType)).setText(purchase.getStatus());

    }

    private void bindFooter() {
        // All amounts are ints handed to formatPrice for display with a " TL" suffix.
        int total = purchase.getTotalCostWithDiscount();
        int coinUsage = purchase.getCoinDiscount();
        int voucher = purchase.getVoucherDiscount();
        int shippingCost = purchase.getDeliveryPrice();

        ((TextView) footerView.findViewById(R.id.footer_purchase_detail_total)).setText(WeldavelUtils.formatPrice(total) + " TL");

        // Adds the discounts back and removes shipping: total 100, coin 10, voucher 5, shipping 8
        // gives 107.
        int productTotal = total + coinUsage + voucher - shippingCost;
        ((TextView) footerView.findViewById(R.id.footer_purchase_detail_productTotal)).setText(WeldavelUtils.formatPrice(productTotal) + " TL");

        // Coin and voucher rows are made visible only when nonzero; otherwise they keep the
        // visibility set in the layout.
        if (coinUsage != 0) {
            footerView.findViewById(R.id.footer_purchase_detail_tazepara_layout).setVisibility(View.VISIBLE);
            ((TextView) footerView.findViewById(R.id.footer_purchase_detail_tazepara)).setText(WeldavelUtils.formatPrice(coinUsage) + " TL");
        }

        if (voucher != 0) {
            footerView.findViewById(R.id.footer_purchase_detail_promotion_layout).setVisibility(View.VISIBLE);
            ((TextView) footerView.findViewById(R.id.footer_purchase_detail_promotion)).setText(WeldavelUtils.formatPrice(voucher) + " TL");
        }

        // Unlike the discounts, shipping shows for zero too; only a negative value leaves the row
        // as the layout sets it.
        if (shippingCost >= 0) {
            footerView.findViewById(R.id.footer_purchase_detail_shipping_layout).setVisibility(View.VISIBLE);
            ((TextView) footerView.findViewById(R.id.footer_purchase_detail_shipping)).setText(WeldavelUtils.formatPrice(shippingCost) + " TL");
        }

        (footerView.findViewById(R.id.footer_purchase_detail_addAll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAllToCart();
            }
        });

    }

    /**
     * Sends the order's items to the cart endpoint in one JSON object, keyed "product_<id>" with
     * the quantity as a string.
     */
    final void addAllToCart() {
        progressDialog.show();

        try {
            JSONObject jsonParams = new JSONObject();

            // paramları topluyoruz
            for (OrderItem item : purchase.getItems()) {
                Logger.debug("availability productId: %s productAvailability %s", String.valueOf(item.getProduct().getId()), item.getProduct().getAvailability());
                // Only products whose availability code equals "02" are sent; a null code is
                // skipped. A repeated product id overwrites the earlier quantity, and if nothing
                // matches an empty object is posted.
                if (item.getProduct().getAvailability() != null && item.getProduct().getAvailability().equals("02"))
                    jsonParams.put("product_" + item.getProduct().getId(), String.valueOf(item.getQuantity()));
            }

            // The body is the JSON text encoded as UTF-8.
            WeldavelClient.postJson(this, "shopping-carts/items", new StringEntity(jsonParams.toString(), "UTF-8"), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Toast.makeText(PurchaseDetailActivity.this, "\u00dcr\u00fcnler sepetinize eklendi.", Toast.LENGTH_SHORT).show();
                    // The caller receives RESULT_OK and this screen closes.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Failure logs the throwable and error body when present, shows a toast and
                    // leaves the screen open.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (throwable != null)
                        Logger.error(throwable, "addAll method post request for shopping-carts/items");
                    if (errorResponse != null)
                        Logger.warn("addAll method post request for shopping-carts/items with error message: %s", errorResponse.toString());
                    Toast.makeText(PurchaseDetailActivity.this, "\u00dcr\u00fcnler sepetinize eklenirken hata olu\u015ftu!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            });

        } catch (Exception e) {
            // Reached only when building the parameters or the entity throws, before any request
            // starts, so no onFinish will run and the dialog is dismissed here.
            Logger.error(e, "addAll method PurchaseDetailActivity Exception");
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the application holds a selected brand, this screen passes the child's result up
        // and closes. Otherwise it closes only when an invite is pending.
        if (WeldavelApplication.getInstance().getSelectedBrandId() != -1) {
            setResult(resultCode);
            finish();
        }
        else if (WeldavelApplication.getInstance().isInvitePending()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adjust.onResume and onPause are paired around visibility for the SDK's session tracking.
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }
}
