package com.weldavel.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.weldavel.R;
import com.weldavel.tools.AnalyticsHelper;

/**
 * Shown after the checkout address step has posted the phone number to "checkout/phone". The
 * number is saved but unverified; continuing returns RESULT_OK (request 500) with the extras it was
 * given (flag, fromPoint, pointIndex), so the address step goes on with the form or the point it
 * came from. Back returns RESULT_CANCELED.
 */
public class UnverifiedPhoneActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unverified_phone);

        TextView title = (TextView) findViewById(R.id.unverified_phone_header).findViewById(R.id.title_Id);
        title.setText("TELEFON NUMARASI");

        ImageButton backButton = (ImageButton) findViewById(R.id.unverified_phone_header).findViewById(R.id.back_icon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives RESULT_CANCELED. The system back key does the
                // same.
                finish();
            }
        });

        Button continueButton = (Button) findViewById(R.id.unverified_phone_continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launching intent is returned as the result data, so flag, fromPoint and
                // pointIndex come back unchanged.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent on every onStart, including each return to this screen.
        AnalyticsHelper.sendScreenView("Telefon Numarası");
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
