/*
 * Parses a JSON array into Order objects and picks one of four display outcomes from how many
 * orders came back and their shipping status. onSuccess builds the whole list before choosing, so
 * an outcome is chosen only from a fully parsed array. Every failure callback shows the same fixed
 * message. Only the JSON object variant logs the throwable and the body.
 */
package com.weldavel.response;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.log.Logger;
import com.weldavel.model.Order;

public abstract class CurrentPurchasesResponseHandler extends
        WeldavelResponseHandler {

    public abstract void showNoPurchases();

    public abstract void showPurchase(Order purchase);

    public abstract void showSecondTypePurchase(Order purchase);

    public abstract void showError(String msg);

    public abstract void showHasActivePurchase(boolean flag);

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          JSONArray response) {
        super.onSuccess(statusCode, headers, response);
        ArrayList<Order> purchases = new ArrayList<Order>();
        for (int i = 0; i < response.length(); i++) {
            try {
                // A bad element shows an error and ends here, so no other outcome follows it.
                purchases.add(new Order(response.getJSONObject(i)));
            } catch (JSONException e) {
                showError("Güncel sipariş bilgisi alınırken hata oluştu!");
                Logger.logException(e, "CurrentPurchasesResponseHandler onSuccess Exception ");
                return;
            }
        }

        // A single order with status 1 or 2 gets its own view; with any other status it is
        // reported as several orders are, with none on the way.
        if (purchases.size() == 0) {
            // An empty array lands here, separate from the case of orders with none active.
            showNoPurchases();
        } else if (purchases.size() == 1) {
            if (purchases.get(0).getStatusForShipping() == 1) {
                showPurchase(purchases.get(0));
            } else if (purchases.get(0).getStatusForShipping() == 2) {
                showSecondTypePurchase(purchases.get(0));
            } else {
                showHasActivePurchase(false);
            }
        } else {
            // Becomes true as soon as one order has status 1; status 2 does not count here. Two
            // orders with status 2 therefore give showHasActivePurchase(false).
            boolean flag = false;
            Iterator<Order> it = purchases.iterator();
            while (it.hasNext()) {
                Order purchase = it.next();
                if (purchase.getStatusForShipping() == 1) {
                    flag = true;
                    break;
                }
            }
            showHasActivePurchase(flag);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String content, Throwable errorResponse) {
        super.onFailure(statusCode, headers, content, errorResponse);
        showError("Güncel siparişler yüklenirken hata oluştu");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        if (throwable != null) {
            Logger.logException(throwable, "Request Exception");
        }

        if (errorResponse != null) {
            Logger.logException(throwable, "Request Error Message: %s",
                    errorResponse.toString());
        }

        // The body text is only logged; the user sees the fixed message.
        showError("Güncel siparişler yüklenirken hata oluştu");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        showError("Güncel siparişler yüklenirken hata oluştu");
    }

}
