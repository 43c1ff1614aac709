/*
 * Shows an agreement or information text, fetched from the server as HTML, in a WebView on a
 * dialog-style screen. onCreate reads the intent extras, sets the title and calls one of four
 * loaders. Each loader shows loadingDialog, sends a GET through WeldavelClient, passes a non-null
 * result field to showResult, toasts on failure and dismisses the dialog in onFinish. A one-shot
 * layout listener sizes the WebView to fill the space between the title and close bars.
 */
package com.weldavel.controller.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weldavel.R;
import com.weldavel.network.WeldavelClient;
import com.weldavel.views.LoadingDialog;
import timber.log.Timber;

import org.apache.http.Header;
import org.json.JSONObject;

public class DialogActivity extends Activity {

	WebView webView;
	private TextView titleText;
	/**
	 * Sent as the agreementType parameter; it stays -1, and so is sent as "-1", when the intent
	 * has no agreementType extra.
	 */
	private int agreementType = -1;
	private boolean isAgreement = false;
    public LoadingDialog loadingDialog;
	
	/**
	 * Renders the response's result string as UTF-8 HTML. KitKat and later use loadDataWithBaseURL
	 * with no base URL, and older versions use loadData. Every caller checks that result is not
	 * null before calling.
	 */
	private void showResult(WebView webView,JSONObject response)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			webView.loadDataWithBaseURL(null,response.optString("result"), "text/html; charset=utf-8", "UTF-8", null);
		}
		else
		{
			webView.loadData(response.optString("result"), "text/html; charset=utf-8", "UTF-8");
		}
		webView.invalidate();
	}
	
	View mainLayout;
	View titleLayout;
	View closeLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		mainLayout = findViewById(R.id.dialog_main_layout);
		titleLayout = findViewById(R.id.dialog_title_layout);
		closeLayout = findViewById(R.id.dialog_close_layout);

        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed on the first call so the height is set only once. The listener fires
				// during layout after onCreate returns, so webView is already assigned even though
				// it is looked up further down.
				mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Example: a 1200 pixel main layout with a 150 pixel title bar and a 100 pixel
				// close bar leaves 950 pixels for the WebView.
				webView.getLayoutParams().height = mainLayout.getHeight() - (closeLayout.getHeight() + titleLayout.getHeight());
				webView.requestLayout();
			}
		});
		loadingDialog = new LoadingDialog(this);
		webView = (WebView)findViewById(R.id.dialog_web);
		titleText = (TextView) findViewById(R.id.dialog_title_text);
		
		findViewById(R.id.dialog_close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.dialog_close_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setDefaultFontSize(14);
		
		Intent i = getIntent();
		// Without fromRegister, the choice runs in order. An isStaticAggrement extra with any
		// value loads the static selling agreement. Otherwise isAgreement true loads the typed
		// agreement, and anything else loads the prerequisite form; both of these send
		// agreementType.
		if(i != null && !i.hasExtra("fromRegister"))
		{
			if(i.hasExtra("isAgreement") && i.getBooleanExtra("isAgreement", false))
			{
				isAgreement = true;
			}
			if(i.hasExtra("agreementType"))
			{
				agreementType = i.getIntExtra("agreementType",-1);
			}
			if(i.hasExtra("isStaticAggrement"))
			{
				titleText.setText("Ön Bilgilendirme Formu ve Mesafeli Satış Sözleşmesi");
				loadSellingAgreement();	
			}
			else if(isAgreement)
			{
				titleText.setText("Mesafeli Satış Sözleşmesi");
				loadAgreementType("Mesafeli Satış Sözleşmesi",agreementType);
			}
			else
			{
				titleText.setText("Ön Bilgilendirme Formu");
				loadPrerequisite(agreementType);
			}
		}
		else if(i != null && i.hasExtra("fromRegister"))
		{
			// Reads the extra from the bundle as a boolean, so a non-boolean value counts as false
			// and falls through to the static selling agreement.
			if(i.getExtras().getBoolean("fromRegister"))
			{
				// The caller supplies both the request path in url and the title to show.
				loadPage(i.getStringExtra("url"));
				titleText.setText(i.getStringExtra("title"));
			}
			else
			{
				titleText.setText("Ön Bilgilendirme Formu ve Mesafeli Satış Sözleşmesi");
				loadSellingAgreement();
			}
		}
	}
	
	/**
	 * Requests the given path with no parameters. The failure toast uses a fixed agreement
	 * message, not the page title.
	 */
	protected void loadPage(String url) {
		loadingDialog.show();
		WeldavelClient.get(this, url, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A success whose result is missing or JSON null leaves the WebView unchanged; the
				// dialog is still dismissed in onFinish.
				if (!response.isNull("result"))
				{
					showResult(webView,response);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(DialogActivity.this, "Sözleşme yüklenemedi!", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish() {
				super.onFinish();
                // onFinish runs after either success or failure, and the isShowing check skips
                // dismissing a dialog that is already gone.
                if(loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
			}
		});
	}
	
	/**
	 * pageTitle is used only in the failure toast; agreementCode is sent as a string query
	 * parameter.
	 */
	protected void loadAgreementType(final String pageTitle,int agreementCode) {
		loadingDialog.show();
		Timber.d("loadAgreement method agreementType: %s",String.valueOf(agreementCode));
		RequestParams params = new RequestParams();
		params.add("agreementType", String.valueOf(agreementCode));
		WeldavelClient.get(this, "agreement/dynamic-selling-with-type", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (!response.isNull("result"))
				{
					showResult(webView,response);
				}
			}
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(DialogActivity.this, pageTitle + " yüklenemedi!", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish() {
				super.onFinish();
                if(loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
			}
		});
	}
	
	/**
	 * Takes no parameters, so the same selling agreement loads whatever agreementType holds.
	 */
	protected void loadSellingAgreement() {
		loadingDialog.show();
		WeldavelClient.get(this, "/agreement/selling", null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (!response.isNull("result"))
				{
					showResult(webView,response);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(DialogActivity.this, "Mesafeli Satış Sözleşmesi yüklenemedi!", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish() {
				super.onFinish();
                if(loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
			}
		});
	}
	
	/**
	 * Sends agreementCode the same way as loadAgreementType, but to the prerequisite endpoint.
	 */
	protected void loadPrerequisite(int agreementCode) {
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.add("agreementType", String.valueOf(agreementCode));
		WeldavelClient.get(this, "/agreement/prerequisite", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (!response.isNull("result"))
				{
					showResult(webView,response);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(DialogActivity.this, "Ön Bilgilendirme Formu yüklenemedi!", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish() {
				super.onFinish();
                if(loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
			}
		});
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Forwards resume and pause to the Adjust SDK for session tracking.
		Adjust.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
	}
}
