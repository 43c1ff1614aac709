/*
 * Sends the current Facebook access token to the server and closes with the outcome. onCreate sets
 * up the header and calls connectFacebook at once. That method reads the token and its expiry from
 * SimpleFacebook, shows the loading dialog and posts both values. Either success callback goes
 * through connected(), while showError dismisses the dialog, shows a toast and finishes without a
 * result.
 */
package com.weldavel.controller.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.loopj.android.http.RequestParams;
import com.sromku.simple.fb.SimpleFacebook;
import com.weldavel.R;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.FacebookResponseHandler;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.views.LoadingDialog;

import util.log.Logger;

/**
 * Connects the signed-in Facebook account to the user's account (request 500 from the profile,
 * extra "user"). It posts the Facebook token and its expiry in ms to "connect/facebook"; on success
 * it returns RESULT_OK, on failure RESULT_CANCELED, each after a toast.
 */
public class FacebookActivity extends Activity {

    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook);
        loadingDialog = new LoadingDialog(this);

        TextView title = (TextView) findViewById(R.id.facebook_header).findViewById(R.id.title_Id);
        title.setText("FACEBOOK");

        ImageButton backButton = (ImageButton) findViewById(R.id.facebook_header).findViewById(R.id.back_icon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        connectFacebook();
    }

    final void connectFacebook() {
        SimpleFacebook facebook = SimpleFacebook.getInstance(this);
        RequestParams params = new RequestParams();
        // getAccessToken() is read with no null check, so the SimpleFacebook session must already
        // hold a token when this screen opens.
        params.add("token", facebook.getAccessToken().getToken());
        // The expiry is sent as epoch milliseconds from Date.getTime(); for example, a token
        // expiring 3600000 ms after 1700000000000 is sent as "1700003600000".
        params.add("expire", String.valueOf(facebook.getAccessToken().getExpires().getTime()));

        loadingDialog.show();
        WeldavelClient.post(this, "connect/facebook", params, new FacebookResponseHandler() {
            @Override
            public void showDone() {
                connected();
            }

            // A 200 with profile data also means the account is now connected.
            @Override
            public void showProfile(String email, String firstName, String lastName) {
                connected();
            }

            @Override
            public void showError(String errorMessage, Throwable error) {
                if (error != null) {
                    Logger.error(error, "connectFacebook method post request for connect/facebook");
                }
                // Finishing without setResult gives the caller RESULT_CANCELED.
                loadingDialog.dismiss();
                Toast.makeText(FacebookActivity.this, "Facebook bağlantısı sırasında hata oluştu!", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Shared end of both success callbacks: closes the dialog, confirms with a toast and returns
     * RESULT_OK.
     */
    final void connected() {
        loadingDialog.dismiss();
        Toast.makeText(this, "Facebook başarıyla bağlandı!", Toast.LENGTH_SHORT).show();
        // setResult comes before finish, so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.sendScreenView("Facebook");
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
