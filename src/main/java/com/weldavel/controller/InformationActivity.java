/*
 * Screen that only shows a fixed notice under the title "BİLGİ". The header back icon and the OK
 * button share one listener that finishes it without setResult, so the caller always gets
 * RESULT_CANCELED. onStart reports the screen view, and onResume and onPause forward to Adjust.
 */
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
 * Opened by the checkout address step, in place of the payment step, when the checkout is already
 * finished. It only tells the user so; both buttons close it.
 */
public class InformationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        TextView title = (TextView) findViewById(R.id.information_header).findViewById(R.id.title_Id);
        title.setText("BİLGİ");

        // One listener instance serves both buttons, so either way out behaves the same.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        ImageButton backButton = (ImageButton) findViewById(R.id.information_header).findViewById(R.id.back_icon);
        backButton.setOnClickListener(close);
        Button okButton = (Button) findViewById(R.id.information_ok_button);
        okButton.setOnClickListener(close);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.sendScreenView("Bilgi");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adjust.onResume and Adjust.onPause are paired with the activity's own resume and pause,
        // so the SDK sees each foreground period.
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }
}
