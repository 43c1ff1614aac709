/*
 * Shows an information screen whose three paragraphs come from string resources rendered as HTML,
 * and closes when either of two close controls is tapped.
 */
package com.weldavel.controller.checkout;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.weldavel.R;

/**
 * <p>
 * Kredi kartının güvenli olarak saklanıp saklanmayacağını belirten aydınlatıcı metnin bulunduğu sayfa
 * </p>
 */
public class IyzicoAgreementActivity extends Activity {

    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iyzico_agreement);

        firstText = (TextView) findViewById(R.id.iyzico_agreement_firstText);
        // Html.fromHtml turns the markup stored in the resource into styled text, so tags appear
        // as formatting rather than as literal characters; the second and third paragraphs are
        // filled the same way.
        firstText.setText(Html.fromHtml(getResources().getString(R.string.card_save_first)));
        secondText = (TextView) findViewById(R.id.iyzico_agreement_secondText);
        secondText.setText(Html.fromHtml(getResources().getString(R.string.card_save_second)));
        thirdText = (TextView) findViewById(R.id.iyzico_agreement_thirdText);
        thirdText.setText(Html.fromHtml(getResources().getString(R.string.card_save_third)));

        // The close button and the close image both just finish the activity without setting a
        // result, returning to whatever screen started it.
        findViewById(R.id.iyzico_agreement_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.iyzico_agreement_close_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
