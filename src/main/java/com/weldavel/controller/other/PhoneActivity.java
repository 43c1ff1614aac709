/*
 * Collects a phone number and an SMS permission choice, then saves both to the server before
 * returning to the calling screen. The continue button runs validatePhone first and calls
 * savePhoneNumber only if it passes. The save strips formatting down to digits and posts the JSON.
 * On success it copies the formatted number into the session, sets result code 701 and finishes.
 */
package com.weldavel.controller.other;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.weldavel.R;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.network.WeldavelClient;
import com.weldavel.tools.PhoneNumberFormattingWatcher;

import util.log.Logger;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public class PhoneActivity extends Activity {
    EditText phoneInput;
    ImageView smsCheckIcon;
    /**
     * Starts false, so SMS permission is sent as false unless the check icon is tapped an odd
     * number of times.
     */
    boolean permitSms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);

        TextView title = (TextView) findViewById(R.id.phone_header).findViewById(R.id.title_Id);
        title.setText("TELEFON NUMARASI");

        ImageButton imageBack = (ImageButton) findViewById(R.id.phone_header).findViewById(R.id.back_icon);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button continueButton = (Button) findViewById(R.id.phone_continue_button);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // StringEntity can throw UnsupportedEncodingException while the request body
                    // is built, which is why savePhoneNumber declares it and this handler logs it.
                    if (validatePhone()) {
                        savePhoneNumber();
                    }
                } catch (UnsupportedEncodingException uee) {
                    Logger.log(uee, "onCreate Method UnsupportedEncodingException");
                }
            }
        });

        phoneInput = (EditText) findViewById(R.id.phone_number_edit_text);
        // Long-click is off, which stops the long-press text menu, so text only enters by typing
        // through the formatting watcher.
        phoneInput.setLongClickable(false);
        // The watcher formats the text as it is typed; validatePhone checks the formatted length,
        // and savePhoneNumber strips it back to digits.
        phoneInput.addTextChangedListener(new PhoneNumberFormattingWatcher());


        smsCheckIcon = (ImageView)findViewById(R.id.phone_sms_check);
        smsCheckIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(permitSms){
                    permitSms=false;
                    smsCheckIcon.setImageResource(R.drawable.unchecked);
                }else{
                    permitSms=true;
                    smsCheckIcon.setImageResource(R.drawable.checked);
                }
            }
        });
    }

    final void savePhoneNumber() throws UnsupportedEncodingException {
        JSONObject jsonParams = new JSONObject();

        try {
            // Removes every non-digit character, for instance a formatted (555) 123 45 67 is sent
            // as 5551234567.
            jsonParams.put("phoneNumber", phoneInput.getText().toString().replaceAll("[^0-9]",""));
            jsonParams.put("permitSms", permitSms);

            WeldavelClient.postJson(PhoneActivity.this, "checkout/phone", new StringEntity(jsonParams.toString()), new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Stores the formatted phone text through setPhoneNumber on the session; the
                    // session must be non-null here or this throws.
                    WeldavelApplication.getInstance().getSession().setPhoneNumber(phoneInput.getText().toString());
                    // Result code 701 lets the caller tell a saved number apart from a back-button
                    // finish, which leaves the default result.
                    setResult(701);
                    finish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // This failure path shows a toast and leaves the screen open for another try.
                    Toast.makeText(PhoneActivity.this.getApplication(), "Telefon kaydetme işlemi sırasında hata oluştu", Toast.LENGTH_LONG).show();
                }
            });
        } catch (JSONException e) {
            Logger.log(e, "savePhoneNumber Method JSONException");
        }
    }

    final boolean validatePhone() {
        boolean result = false;

        if (phoneInput.getText().toString() == null || phoneInput.getText().toString().length() == 0) {
            // Clearing and then requesting focus moves focus back to the field, so the error shows
            // on it.
            phoneInput.clearFocus();
            phoneInput.setError("Lütfen telefon numarası giriniz!");
            phoneInput.requestFocus();
        } else if (!phoneInput.getText().toString().equals("") && phoneInput.getText().length() < 15) {
            phoneInput.clearFocus();
            phoneInput.setError("Lütfen telefon  numarasını uygun formatta giriniz!");
            phoneInput.requestFocus();
        } else {
            result = true;
        }

        return result;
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
