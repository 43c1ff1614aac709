/*
 * Screen that asks for an email address and requests a password reminder for it. The address must
 * be non-empty and pass the email format check before anything is sent, and it goes to the server
 * as a JSON body under the key result. The server's result text is shown in a toast on success
 * and, when a body comes back, on failure. Only success closes the screen.
 */
package com.weldavel.controller.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.weldavel.R;
import com.weldavel.network.WeldavelClient;
import com.weldavel.tools.WeldavelUtils;
import com.weldavel.views.LoadingDialog;
import util.log.Logger;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class LostPasswordActivity extends Activity implements OnClickListener {
	LoadingDialog loadingDialog;
	ImageButton closeButton;
	EditText emailEdit;
	Button sendButton;

	String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lost_password);

		loadingDialog = new LoadingDialog(this);

		closeButton = (ImageButton) findViewById(R.id.lostPassword_close);
		closeButton.setOnClickListener(this);

		emailEdit = (EditText) findViewById(R.id.lostPassword_email);
		sendButton = (Button) findViewById(R.id.lostPassword_send);
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lostPassword_close:
			onBackPressed();
			break;
		case R.id.lostPassword_send:
			submitEmail();
			break;
		}
	}

	private void submitEmail() {
		email = emailEdit.getText().toString();

		// Empty input is rejected before the format check, so each case shows its own message and
		// no request is made.
		if (email == null || email.length() == 0) {
			emailEdit.setError("Lütfen e-posta adresinizi giriniz!");
			emailEdit.requestFocus();
		} else if (!WeldavelUtils.isValidEmail(email)) {
			emailEdit.setError("Lütfen geçerli bir e-posta adresinizi giriniz!");
			emailEdit.requestFocus();
		} else {
			// The dialog is shown only once input is accepted. It is dismissed in onFinish, or in
			// the catch if the request cannot be started.
			loadingDialog.show();

			try {
				JSONObject json = new JSONObject();
				json.put("result", email);
				WeldavelClient.postJson(this, "remindpassword", new StringEntity(json.toString(), "UTF-8"),
						new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								// optString returns an empty string when result is absent, so the
								// toast may have no text; the screen closes either way.
								String result = response.optString("result");
								Toast.makeText(LostPasswordActivity.this, result, Toast.LENGTH_LONG).show();
								finish();
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
								super.onFailure(statusCode, headers, error, response);
								if (error != null) Logger.error(error, "send method post request for remindpassword");
								// Without a response body the user sees no message: the error is
								// only logged and the screen stays open.
								if (response != null) {
									Logger.warn("send method post request for remindpassword with error message: %s",
											response.toString());
									String result = response.optString("result");
									Toast.makeText(LostPasswordActivity.this, result, Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFinish() {
								super.onFinish();

								if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
							}
						});
			} catch (Exception e) {
				Logger.error(e, "send method Weldavel Client Error");

				if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Adjust.onResume();
	}

	@Override
	protected void onPause() {
		// Here Adjust.onPause runs before super.onPause, the reverse of the order used on the
		// other screens.
		Adjust.onPause();
		super.onPause();
	}
}
