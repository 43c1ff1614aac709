package com.weldavel.controller.checkout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.weldavel.R;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.tools.WeldavelUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Opened by the schedule step (request 700) when "checkouts/scheduleInfo-v2" reports the checkout
 * as not successful. It shows the price difference and the server's message; accepting returns
 * 701, which moves the checkout on to payment. Back returns RESULT_CANCELED.
 */
public class AlternativeProductsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alternative_products);

        // A missing extra reads as 0, so the screen then shows a zero difference rather than
        // failing.
        double differentialePrice = getIntent().getDoubleExtra("differentialePrice", 0);
        String differentialeMessage = getIntent().getStringExtra("differentialeMessage");

        TextView title = (TextView) findViewById(R.id.alternative_products_header).findViewById(R.id.title_Id);
        title.setText("ALTERNATİF ÜRÜNLER");

        ImageButton backButton = (ImageButton) findViewById(R.id.alternative_products_header).findViewById(R.id.back_icon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView messageText = (TextView) findViewById(R.id.alternative_products_message);
        messageText.setText(readMessage(differentialeMessage));

        // The price is in kuruş, as every amount the server sends.
        TextView priceText = (TextView) findViewById(R.id.alternative_products_price);
        // The cast drops any fraction before formatting, e.g. 1250.7 kuruş is shown as 1250.
        priceText.setText("Fiyat farkı: " + WeldavelUtils.formatPrice((int) differentialePrice) + " TL");

        Button continueButton = (Button) findViewById(R.id.alternative_products_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button sets 701; the header back button finishes with the default
                // RESULT_CANCELED.
                setResult(701);
                finish();
            }
        });
    }

    /**
     * The caller passes the stringified "differantialDialogInformation" object; its values are
     * shown one per line. Text that is not a JSON object is shown as it is.
     */
    final String readMessage(String message) {
        // A missing message extra shows as empty text.
        if (message == null) {
            return "";
        }
        try {
            JSONObject object = new JSONObject(message);
            StringBuilder text = new StringBuilder();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                // The separator goes only between values, so {"a":"x","b":"y"} gives "x\ny" with
                // no trailing newline; the order is the one object.keys() yields.
                if (text.length() > 0) {
                    text.append("\n");
                }
                text.append(object.optString(keys.next()));
            }
            return text.toString();
        } catch (JSONException e) {
            // Plain text such as a sentence from the server is not a JSON object, so it lands here
            // and is shown unchanged.
            return message;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.sendScreenView("Alışverişi Tamamla – Alternatif Ürünler");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adjust tracks sessions from this onResume/onPause pair; each call must stay matched with
        // the other.
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }
}
