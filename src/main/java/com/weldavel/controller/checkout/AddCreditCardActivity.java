package com.weldavel.controller.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.weldavel.R;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.views.CreditCardForm;
import com.weldavel.views.CreditCardRequestListener;

import org.json.JSONObject;

/**
 * Pays with a card typed into a CreditCardForm ("Başka bir kart ile öde", request 123). On success
 * it returns RESULT_OK with the purchase response as the String extra "response", which the payment
 * step turns into the order confirmation. Back returns RESULT_CANCELED. The extras hasBankCampaign
 * and usedCouponOrTazepara are not read.
 */
public class AddCreditCardActivity extends Activity implements CreditCardRequestListener {

    CreditCardForm creditCardForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_credit_card);

        TextView title = (TextView) findViewById(R.id.add_credit_card_header).findViewById(R.id.title_Id);
        title.setText("YENİ KART İLE ÖDE");

        ImageButton backButton = (ImageButton) findViewById(R.id.add_credit_card_header).findViewById(R.id.back_icon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        creditCardForm = (CreditCardForm) findViewById(R.id.add_credit_card_form);
        // Registers this activity as the form's callback, so a completed payment lands in
        // onNewCreditCardPaymentCompleted.
        creditCardForm.setNewCreditCardPaymentRequestCompleted(this);
    }

    @Override
    public void onNewCreditCardPaymentCompleted(JSONObject response) {
        Intent data = new Intent();
        data.putExtra("response", response.toString());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent on every onStart, including each return to this screen.
        AnalyticsHelper.sendScreenView("Alışverişi Tamamla – Yeni Kart");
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
}
