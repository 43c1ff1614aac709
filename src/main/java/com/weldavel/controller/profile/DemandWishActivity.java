/*
 * Screen where the user enters a name, an email and a free-text list of wanted products, and sends
 * them to the server as a suggestion. onCreate wires the close and send buttons, sets the header
 * and prefills the name and email fields from the session when the user is logged in. Sending
 * validates the input, shows the loading dialog, posts a JSON body and reports the outcome in a
 * toast. The dialog is dismissed in onFinish, or in the catch when the request cannot be started.
 */
package com.weldavel.controller.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.weldavel.R;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.model.UserSession;
import com.weldavel.network.WeldavelClient;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.views.LoadingDialog;
import util.log.Logger;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemandWishActivity extends Activity {

	private TextView headerText;
	private ImageButton closeButton;
	private View sendButton;
	private EditText nameEdit;
	private EditText surnameEdit;
	private EditText emailEdit;
	private EditText messageEdit;
	/**
	 * Package-visible and shared between sendSuggestion and its response callbacks, which dismiss
	 * it when the request ends.
	 */
	LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demand_wish);

		nameEdit = (EditText) findViewById(R.id.demand_wish_name_edit);
		surnameEdit = (EditText) findViewById(R.id.demand_wish_surname_edit);
		emailEdit = (EditText) findViewById(R.id.demand_wish_email_edit);
		messageEdit = (EditText) findViewById(R.id.demand_wish_message_edit);
		closeButton = (ImageButton) findViewById(R.id.demand_wish_close_button);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				finish();
			}
		});

		sendButton = findViewById(R.id.demand_wish_send_button);
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				sendSuggestion();
			}
		});
		headerText = (TextView) findViewById(R.id.demand_wish_header_text);
		headerText.setText("SİZ İSTEYİN BİZ GETİRELİM");

		loadingDialog = new LoadingDialog(this);

		prefillFields();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.sendScreenView("Siz İsteyin Biz Getirelim");
	}

	/**
	 * Fills fields only for a logged-in session; with no session or a logged-out one the fields
	 * keep their layout defaults.
	 */
	private void prefillFields() {
		UserSession session = WeldavelApplication.getInstance().getSession();
		if (session != null && session.isLoggedIn()) {
			nameEdit.setText(session.getFirstName());
			surnameEdit.setText(session.getLastName());
			emailEdit.setText(session.getEmail());
		}
	}

	/**
	 * Returns without a request when validation fails, leaving the error on the first empty field.
	 */
	final void sendSuggestion() {
		if (!validateInput())
			return;

		loadingDialog.show();

		try {
			// The body is encoded as UTF-8 so non-ASCII characters in names or the message are
			// kept. A JSONException while building it, or an exception from the client, ends in
			// the catch below.
			WeldavelClient.postJson(this, "products/suggestion-v2", new StringEntity(buildSuggestionJson().toString(),
					"UTF-8"), new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// The screen stays open after success and the fields are not cleared.
					Toast.makeText(DemandWishActivity.this, "Öneriniz başarıyla iletildi. Teşekkür ederiz.",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
					super.onFailure(statusCode, headers, error, response);

					// Shows the message of the first entry in the server's errors array when there
					// is one. A missing body, a missing array or a null message falls back to the
					// generic toast. An empty array makes getJSONObject(0) throw, and the catch
					// then shows the same generic toast.
					JSONArray errors = response != null ? response.optJSONArray("errors") : null;
					try {
						if (errors != null && errors.getJSONObject(0) != null && !errors.getJSONObject(0).isNull("message")) {
							Toast.makeText(DemandWishActivity.this, errors.getJSONObject(0).optString("message"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(DemandWishActivity.this, "Öneriniz gönderilirken bir hata ile karşılaşıldı!",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(DemandWishActivity.this, "Öneriniz gönderilirken bir hata ile karşılaşıldı!",
								Toast.LENGTH_SHORT).show();
						Logger.error(e, "sendSuggestion method JSONException");
					}

					if (error != null) Logger.error(error, "sendSuggestion method JSONException");
				}

				@Override
				public void onFinish() {
					super.onFinish();

					if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
				}

			});
		} catch (Exception ex) {
			Logger.error(ex, "sendSuggestion method WeldavelClient Exception");

			if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
		}
	}

	private JSONObject buildSuggestionJson() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("email", emailEdit.getText().toString());
		json.put("firstName", nameEdit.getText().toString());
		json.put("lastName", surnameEdit.getText().toString());
		json.put("suggestion", messageEdit.getText().toString());

		return json;
	}

	/**
	 * Requires only a non-empty email and message; name fields may stay empty and the email format
	 * is not checked. Example: with email and message both empty, only the email error is set,
	 * because the message check is in the else branch.
	 */
	private boolean validateInput() {
		if (emailEdit.getText().toString().isEmpty()) {
			emailEdit.setError("Email boş olamaz.");
			emailEdit.requestFocus();
		} else if (messageEdit.getText().toString().isEmpty()) {
			messageEdit.setError("İstediğiniz ürünler boş olamaz");
			messageEdit.requestFocus();
		} else {
			return true;
		}
		return false;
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
