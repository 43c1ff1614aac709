/*
 * Runs a sign-up screen: it builds a form whose city, town and district spinners are filled from
 * server lists, checks the entries in a fixed order and posts them as JSON to create an account,
 * either plainly or with a Facebook token attached. Choosing a city loads its towns, and choosing
 * a town loads its districts. Choosing a district asks the server whether delivery is offered
 * there, and that answer later picks the text of the welcome dialog. Once the city list arrives, a
 * one-shot location fix is sent to the server to be matched to places, and the reply preselects
 * all three spinners while their selection callbacks are muted. After the welcome dialog is
 * confirmed, or after a Facebook login that leaves a session cookie, the screen reloads the user
 * record and finishes with RESULT_OK.
 */
package com.weldavel.controller.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weldavel.R;
import com.weldavel.adapter.LocationSpinnerAdapter;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.model.Option;
import com.weldavel.model.UserSession;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.CategoriesResponseHandler;
import com.weldavel.response.FacebookResponseHandler;
import com.weldavel.response.UserResponseHandler;
import com.weldavel.tools.ActionClickableSpan;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.tools.CatalogJsonParser;
import com.weldavel.tools.ClickAction;
import com.weldavel.tools.FacebookEvents;
import com.weldavel.tools.PushRegistration;
import com.weldavel.tools.WeldavelUtils;
import com.weldavel.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the close, Facebook, both check and register views; onClick
 * dispatches on the view id.
 */
public class RegisterActivity extends Activity implements OnClickListener 
{
	FacebookEvents sessionTracker;
	PushRegistration pushRegistration;
	/**
	 * Obtained in onResume rather than onCreate, so it exists only once the screen has resumed;
	 * onFacebookClick and onActivityResult both rely on it.
	 */
	com.sromku.simple.fb.SimpleFacebook facebook;
	
	/**
	 * Shared by every request: loadCities and findLocation go through the loadingCount counter,
	 * while the town, district, availability, Facebook, register and user requests show and
	 * dismiss it directly.
	 */
	LoadingDialog loadingDialog;

	ImageButton closeButton;

	RelativeLayout facebookLayout;
	/**
	 * Set from the fb intent extras or from the profile step of an in-screen Facebook login, and
	 * sent only when isFacebookSignup is true.
	 */
	String facebookToken;
	String facebookExpire;

	EditText nameField;
	EditText lastNameField;
	Spinner districtSpinner;
	Spinner townSpinner;
	Spinner citySpinner;
	/**
	 * Each id is -1 while nothing is chosen: every list keeps a placeholder with id -1 at index 0,
	 * and the set methods reset the matching id to -1 whenever they replace a list.
	 */
	int districtId = -1;
	int townId = -1;
	int cityId = -1;
	/**
	 * Each list holds exactly the rows its spinner shows, so a spinner position indexes straight
	 * into it.
	 */
	ArrayList<Option> districts;
	ArrayList<Option> towns;
	ArrayList<Option> cities;

	TextView notAvailableText;
	EditText emailField;
	EditText passwordField;

	LinearLayout policyLayout;
	ImageButton policyCheck;
	TextView policyText;

	LinearLayout emailPermitLayout;
	ImageButton emailPermitCheck;
	TextView emailPermitText;

	Button registerButton;

	String firstName;
	String lastName;
	String email;
	String password;
	/**
	 * Flipped by the check image buttons; registration is refused while policyAccepted is false,
	 * whereas permitEmail is only sent along.
	 */
	boolean policyAccepted = false;
	boolean permitEmail = false;
	/**
	 * Set only when the screen is opened with the fb extra; it picks the Facebook or Email label
	 * of the membership analytics event.
	 */
	boolean cameFromFacebook = false;

	/**
	 * Starts true and changes only when an availability check succeeds; a failed check leaves the
	 * previous value, which then chooses the welcome dialog text.
	 */
	boolean serviceAvailable = true;
	/**
	 * When true, the register request goes to users/facebook and carries the Facebook token and
	 * expiry.
	 */
	boolean isFacebookSignup = false;

	TextView loginLinkText;
	/**
	 * True while geocoded choices are applied to the spinners, so their listeners do not treat
	 * those programmatic selections as user picks.
	 */
	boolean suppressSelectionEvents = false;
	LocationManager locationManager;
	LocationListener locationListener;
	Timer locationTimer;
	/**
	 * Counts loads started through showLoading that have not yet called hideLoading; the dialog
	 * shows on the step from 0 to 1 and hides when the count falls to 0 or below.
	 */
	private int loadingCount=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		// Wires the views, gives each spinner a placeholder-only list, builds the linked texts,
		// applies any Facebook prefill extras and only then starts loading the cities.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		pushRegistration = new PushRegistration(this);
		sessionTracker = new FacebookEvents(this);

		
		loadingDialog = new LoadingDialog(this);
		closeButton = (ImageButton) findViewById(R.id.register_close);
		closeButton.setOnClickListener(this);

		facebookLayout = (RelativeLayout) findViewById(R.id.register_facebook);
		facebookLayout.setOnClickListener(this);

		nameField = (EditText) findViewById(R.id.register_name);
		lastNameField = (EditText) findViewById(R.id.register_lastname);

		citySpinner = (Spinner) findViewById(R.id.register_city);
		// Shows only the placeholder until loadCities replaces the list.
		setCities(new ArrayList<Option>());
		citySpinner.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
			{
				if(!suppressSelectionEvents)
				{
					// Picking the placeholder at position 0 stores -1 and loads nothing; any other
					// row enables the town spinner and fetches its towns. In both cases the
					// district list is reset and disabled, because districts of an earlier town no
					// longer apply.
					cityId = cities.get(position).getOptionId();
					if (position == 0) 
						{ /* Do Nothing */ }
					else 
					{
						townSpinner.setEnabled(true);
						loadTowns(cities.get(position));
					}
					setDistricts(new ArrayList<Option>());
					districtSpinner.setEnabled(false);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		
		townSpinner = (Spinner) findViewById(R.id.register_town);
		townSpinner.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
			{
				if(!suppressSelectionEvents)
				{
					// Same pattern one level down: a real town enables the district spinner and
					// loads its districts, while the placeholder only stores -1.
					townId = towns.get(position).getOptionId();	
					if (position == 0) 
						{ /* Do Nothing */ }
					else 
					{
						districtSpinner.setEnabled(true);
						loadDistricts(towns.get(position));
					}					
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		// Starts disabled with only the placeholder; the city listener or the geocode reply
		// enables it.
		setTowns(new ArrayList<Option>());
		townSpinner.setEnabled(false);
		
		districtSpinner = (Spinner) findViewById(R.id.register_district);
		districtSpinner.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
			{
				if(!suppressSelectionEvents)
				{
					districtId = districts.get(position).getOptionId();
					// Only a real district triggers the server availability check; the placeholder
					// row does not.
					if(districtId != -1)
						checkServiceAvailability();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		setDistricts(new ArrayList<Option>());
		districtSpinner.setEnabled(false);
		
		notAvailableText = (TextView) findViewById(R.id.register_notAvailable);

		notAvailableText.setText("Henüz bulunduğunuz bölgeye gönderim yapmıyoruz. Gönderim bölgelerimize ");
		// The middle word becomes a link that opens the FAQ screen, flagged as opened from
		// registration.
		SpannableString districtLink = WeldavelUtils.createClickableText("buradan", new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,FaqActivity.class);
				intent.putExtra("fromRegister", true);
				startActivity(intent);
			}
		});
		notAvailableText.append(districtLink);
		notAvailableText.append(" bakabilir, siparişinizi Ataşehir, İstanbul'daki teslimat noktamızdan kendiniz almayı seçebilirsiniz.");
		WeldavelUtils.enableLinkClicks(notAvailableText);

		policyLayout = (LinearLayout) findViewById(R.id.register_policy_layout);
		policyCheck = (ImageButton) findViewById(R.id.register_policy_check);
		policyCheck.setOnClickListener(this);
		// Both agreement links get this green tint over their whole text, from index 0 to the
		// length of the link string.
		int linkColor = Color.rgb(98, 166, 10);
		policyText = (TextView) findViewById(R.id.register_policy_text);
		String membershipLink = "Kullanıcı Sözleşmesini";
		// Each agreement link opens DialogActivity with a title and a relative url path naming the
		// agreement page.
		SpannableString membershipSpan = WeldavelUtils.createClickableText(membershipLink, new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
				intent.putExtra("title", "Kullanıcı Sözleşmesi");
				intent.putExtra("fromRegister", true);
				intent.putExtra("url", "agreement/membership");
				startActivity(intent);
			}
		});
		membershipSpan.setSpan(new ForegroundColorSpan(linkColor), 0, membershipLink.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		policyText.setText(membershipSpan);
		policyText.append(" ve ");
		String privacyLink = "Gizlilik Politikasını";
		SpannableString privacySpan = WeldavelUtils.createClickableText(privacyLink, new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
				intent.putExtra("title", "Gizlilik Politikası");
				intent.putExtra("fromRegister", true);
				intent.putExtra("url", "agreement/privacy");
				startActivity(intent);
			}
		});
		privacySpan.setSpan(new ForegroundColorSpan(linkColor), 0, privacyLink.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		policyText.append(privacySpan);
		policyText.append(" okudum ve kabul ediyorum.");
		WeldavelUtils.enableLinkClicks(policyText);

		emailPermitLayout = (LinearLayout) findViewById(R.id.register_emailPermit_layout);
		emailPermitCheck = (ImageButton) findViewById(R.id.register_emailPermit_check);
		emailPermitCheck.setOnClickListener(this);
		emailPermitText = (TextView) findViewById(R.id.register_emailPermit_text);

		emailField = (EditText) findViewById(R.id.register_email);
		passwordField = (EditText) findViewById(R.id.register_password);

		registerButton = (Button) findViewById(R.id.register_register);
		registerButton.setOnClickListener(this);
		// prefill the form when opened for a Facebook signup
		
		if(getIntent() != null && getIntent().getBooleanExtra("fb", false))
		{
			// The token and expiry are kept for the users/facebook request, while email and names
			// only prefill fields the user can still edit.
			isFacebookSignup = true;
			if(getIntent().hasExtra("facebookToken"))
				facebookToken = getIntent().getStringExtra("facebookToken");
			if(getIntent().hasExtra("facebookExpire"))
				facebookExpire = getIntent().getStringExtra("facebookExpire");
			if(getIntent().hasExtra("email"))
				emailField.setText( getIntent().getStringExtra("email"));
			if(getIntent().hasExtra("name"))
				nameField.setText(getIntent().getStringExtra("name"));
			if(getIntent().hasExtra("lastname"))
				lastNameField.setText(getIntent().getStringExtra("lastname"));
			
			cameFromFacebook = true;
		}
		SpannableStringBuilder spannable = new SpannableStringBuilder("Zaten üyeyseniz giriş yapın");
		// Offset 16 is where giriş yapın begins, after the 15 characters of Zaten üyeyseniz and
		// one space, so only those two words are clickable; tapping them finishes this screen.
		spannable.setSpan(new ActionClickableSpan(
				new ClickAction() { @Override public void execute() { finish(); } }
				), 16, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		loginLinkText = (TextView) findViewById(R.id.register_login_link_text);
		WeldavelUtils.enableLinkClicks(loginLinkText);
		loginLinkText.setText(spannable);
		loginLinkText.setLinkTextColor(getResources().getColor(R.color.text_link));

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Cities load last, after every spinner exists, because a successful load also starts
		// findLocation, which touches all three spinners.
		loadCities();
	}


	/**
	 * Puts the placeholder at index 0 of the given list itself, so the caller's list is changed
	 * and becomes the shown list, and townId returns to -1 whatever was chosen before. Example: a
	 * server list of 3 towns becomes 4 rows, with positions 1 to 3 being the towns.
	 */
	protected void setTowns(ArrayList<Option> result) 
	{
		towns = result;
		Option option = new Option();
		option.setOptionName("İlçe Seçiniz");
		option.setOptionId(-1);
		towns.add(0, option);
		townId = -1;

		LocationSpinnerAdapter spinnerAdapter = new LocationSpinnerAdapter(this, R.layout.spinner_form, result);
		townSpinner.setAdapter(spinnerAdapter);
	}
	/**
	 * Fetches the towns of the given city id; only the option's id is used, which is why
	 * findLocation can pass a bare Option. On failure a toast appears and the spinner keeps its
	 * current list, and onFinish closes the dialog either way.
	 */
	protected void loadTowns(Option option) 
	{
		try
		{
			loadingDialog.show();
			WeldavelClient.get(this, "locations/towns/" + option.getOptionId(), null, new CategoriesResponseHandler() 
			{
				@Override	
				public void handleCategories(ArrayList<Option> result) 
				{
					setTowns(result);
				}
				@Override	
				public void handleError(String errorMessage, Throwable e) 
				{
					Toast.makeText(RegisterActivity.this, "İlçe seçenekleri yüklenemedi!", Toast.LENGTH_SHORT).show();
				}
				@Override	
				public void onFinish() 
				{
					super.onFinish();
					loadingDialog.dismiss();
				}
			});
		}
		catch(Exception e)
		{
			// Only exceptions thrown while starting the request land here; the dialog is closed
			// because the handler's onFinish may never run.
			timber.log.Timber.d(e, "loadTowns WeldavelClient Exception");
			if(loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
	}	
	/**
	 * Same placeholder rule as setTowns, applied to the city list and cityId.
	 */
	protected void setCities(ArrayList<Option> result) 
	{
		cities = result;
		Option option = new Option();
		option.setOptionName("İl Seçiniz");
		option.setOptionId(-1);
		cities.add(0, option);
		cityId = -1;

		LocationSpinnerAdapter spinnerAdapter = new LocationSpinnerAdapter(this, R.layout.spinner_form, result);
		citySpinner.setAdapter(spinnerAdapter);
	}
	/**
	 * Uses the loading counter instead of the dialog directly so the dialog can stay open across
	 * the handoff to findLocation. When handleCategories runs before onFinish, the count goes 1,
	 * then 2, then back to 1, and the dialog stays up until the location lookup gives back its
	 * count.
	 */
	final void loadCities() 
	{
		try
		{
			showLoading();
			WeldavelClient.get(this, "locations/cities", null, new CategoriesResponseHandler() 
			{
				@Override	
				public void handleCategories(ArrayList<Option> result) 
				{
					setCities(result);
					// The location lookup starts only after the cities exist, since its reply is
					// matched against the city list.
					findLocation();
				}
				@Override	
				public void handleError(String errorMessage, Throwable e) 
				{
					Toast.makeText(RegisterActivity.this, "İl seçenekleri yüklenemedi!", Toast.LENGTH_SHORT).show();
				}
				@Override	
				public void onFinish() 
				{
					super.onFinish();
					hideLoading();
				}
			});
		}
		catch(Exception e)
		{
			timber.log.Timber.d(e, "loadCities method Weldavel Client Exception");
			if(loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
	}
	/**
	 * Same placeholder rule for districts; districtId returns to -1.
	 */
	protected void setDistricts(ArrayList<Option> result) 
	{
		districts = result;
		Option option = new Option();
		option.setOptionName("Mahalle Seçiniz");
		option.setOptionId(-1);
		districts.add(0, option);
		districtId = -1;
		
		LocationSpinnerAdapter spinnerAdapter = new LocationSpinnerAdapter(this, R.layout.spinner_form, result);
		districtSpinner.setAdapter(spinnerAdapter);
	}
	/**
	 * Mirrors loadTowns for a town id; on failure a toast appears and the district list stays as
	 * it was.
	 */
	private void loadDistricts(Option option) 
	{
		try
		{
			loadingDialog.show();
			WeldavelClient.get(this, "locations/districts/" + option.getOptionId(), null, new CategoriesResponseHandler() 
			{
				@Override	
				public void handleCategories(ArrayList<Option> result) 
				{
					setDistricts(result);
				}
				@Override	
				public void handleError(String errorMessage, Throwable e) 
				{
					Toast.makeText(RegisterActivity.this, "Mahalle seçenekleri yüklenemedi!", Toast.LENGTH_SHORT).show();
				}
				@Override	
				public void onFinish() 
				{
					super.onFinish();
					loadingDialog.dismiss();
				}
			});
		}
		catch(Exception e)
		{
			timber.log.Timber.d(e, "loadDistricts method  Weldavel Client Exception");
			if(loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
	}

	/**
	 * Sends the three current ids as query parameters. On success the reply's result flag, read as
	 * false when absent, sets serviceAvailable; a failure is only logged, so serviceAvailable
	 * keeps its previous value. validateForm does not wait for this answer, so registration can be
	 * sent while it is still pending.
	 */
	final void checkServiceAvailability() 
	{
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.add("cityId", String.valueOf(cityId));
		params.add("townId", String.valueOf(townId));
		params.add("districtId", String.valueOf(districtId));
		WeldavelClient.get(this, "locations/is-service-available", params, new JsonHttpResponseHandler() 
		{
			@Override	
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) 
			{
				boolean result = json.optBoolean("result", false);
				if(result)
					setServiceAvailable(true);
				else
					setServiceAvailable(false);
			}
			@Override	
			public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) 
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if(throwable!=null)		timber.log.Timber.d(throwable, "checkAvailability method get request for locations/is-service-available");
				if(errorResponse!=null)	timber.log.Timber.w("checkAvailability method get request for locations/is-service-available with errorMessage: %s", errorResponse.toString());
			}
			@Override
			public void onFinish() 
			{
				if(loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
			}
		});
	}	 
	protected void setServiceAvailable(boolean result) 
	{
		serviceAvailable = result;
	}

	/**
	 * Tracking runs before validation so that field completion is reported even when validation
	 * stops at the first error.
	 */
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.register_close:
			onBackPressed();
			break;

		case R.id.register_facebook:
			onFacebookClick();
			break;

		case R.id.register_policy_check:
			togglePolicy();
			break;

		case R.id.register_emailPermit_check:
			toggleEmailPermit();
			break;

		case R.id.register_register:
			trackFormFields();
			validateForm();
			break;
			
		default: 
			break;
		}
	}
	/**
	 * Sends one Form Alanları event per form field, labelled Skipped or Completed: text fields
	 * count as skipped when empty, spinners when their id is still -1, and the policy when it is
	 * unchecked. It reads the name and email fields itself, but the password comes from the value
	 * validateForm last stored.
	 */
	private void trackFormFields() 
	{
		firstName = nameField.getText().toString();
		lastName = lastNameField.getText().toString();
		email = emailField.getText().toString();

		// track first name field
		com.google.android.gms.analytics.HitBuilders.EventBuilder eventBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Form Alanları").setAction("Name");
		if(firstName == null || firstName.length() == 0)
			eventBuilder.setLabel("Skipped");
		else
			eventBuilder.setLabel("Completed");
		WeldavelApplication.getInstance().getTracker().send(eventBuilder.build());

		// track last name field
		eventBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Form Alanları").setAction("LastName");
		if(lastName == null || lastName.length() == 0)
			eventBuilder.setLabel("Skipped");
		else
			eventBuilder.setLabel("Completed");
		WeldavelApplication.getInstance().getTracker().send(eventBuilder.build());

		// track city field
		eventBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Form Alanları").setAction("City");
		if(cityId == -1)
			eventBuilder.setLabel("Skipped");
		else
			eventBuilder.setLabel("Completed");
		WeldavelApplication.getInstance().getTracker().send(eventBuilder.build());

		// track town field
		eventBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Form Alanları").setAction("Town");
		if(townId == -1)
			eventBuilder.setLabel("Skipped");
		else
			eventBuilder.setLabel("Completed");
		WeldavelApplication.getInstance().getTracker().send(eventBuilder.build());

		// track district field
		eventBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Form Alanları").setAction("District");
		if(districtId == -1)
			eventBuilder.setLabel("Skipped");
		else
			eventBuilder.setLabel("Completed");
		WeldavelApplication.getInstance().getTracker().send(eventBuilder.build());

		// track email field
		eventBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Form Alanları").setAction("Email");
		if(email == null || email.length() == 0)
			eventBuilder.setLabel("Skipped");
		else
			eventBuilder.setLabel("Completed");
		WeldavelApplication.getInstance().getTracker().send(eventBuilder.build());

		// track password field
		eventBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Form Alanları").setAction("Password");
		if(password == null || password.length() == 0)
			eventBuilder.setLabel("Skipped");
		else
			eventBuilder.setLabel("Completed");
		WeldavelApplication.getInstance().getTracker().send(eventBuilder.build());

		// track policy field
		eventBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Form Alanları").setAction("Policy");
		if(!policyAccepted)
			eventBuilder.setLabel("Skipped");
		else
			eventBuilder.setLabel("Completed");
		WeldavelApplication.getInstance().getTracker().send(eventBuilder.build());
	}	private void onFacebookClick() 
	{
		// Logs in through SimpleFacebook, then posts the token and its expiry in epoch
		// milliseconds to connect/facebook. showDone with a session cookie logs the user in, marks
		// syncing when the item cache is not empty, and finishes through loadUserInfo; showProfile
		// instead fills the form and switches the later register call to users/facebook. A failed
		// or throwing Facebook login does nothing.
		facebook.login(new com.sromku.simple.fb.listeners.OnLoginListener() {
			@Override
			public void onLogin(String accessToken, List<com.sromku.simple.fb.Permission> acceptedPermissions, List<com.sromku.simple.fb.Permission> declinedPermissions) 
			{
				loadingDialog.show();
				RequestParams params = new RequestParams();
				params.add("token", facebook.getAccessToken().getToken());
				params.add("expire", String.valueOf(facebook.getAccessToken().getExpires().getTime()));
				WeldavelClient.post(RegisterActivity.this, "connect/facebook", params, new FacebookResponseHandler()
				{
					@Override
					public void showDone() 
					{
						if(WeldavelClient.hasSessionCookie()) 
						{
							WeldavelApplication.getInstance().getSession().setLoggedIn(true);
							if(WeldavelApplication.getInstance().getItemCache().size() >0)
								WeldavelApplication.getInstance().setSyncing(true);
							
							Toast.makeText(RegisterActivity.this, "Giriş yapıldı.", Toast.LENGTH_SHORT).show();
							AnalyticsHelper.sendEvent("Giriş Yap", "Facebook", String.valueOf(WeldavelApplication.getInstance().getSession().getUserId()), null, null);
							
							loadUserInfo(RESULT_OK);
						}
						else
						{
							// Without a session cookie the user is not marked logged in; only the
							// dialog closes and the form stays.
							if(loadingDialog != null && loadingDialog.isShowing())
								loadingDialog.dismiss();
						}
					}
					@Override
					public void showProfile(String userEmail,String userFirstName,String userLastName) 
					{
						// Keeps the token and expiry so sendRegisterRequest sends them;
						// cameFromFacebook is left as it was.
						isFacebookSignup = true;
						facebookToken = facebook.getAccessToken().getToken();
						facebookExpire = String.valueOf(facebook.getAccessToken().getExpires().getTime());

						emailField.setText(userEmail);
						nameField.setText(userFirstName);
						lastNameField.setText(userLastName);

						if(loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
					}
					@Override
					public void showError(String errorMessage,Throwable e) 
					{
						if(errorMessage!=null)
							timber.log.Timber.w("Post request for connect/facebook with message: %s", errorMessage);

						if(loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
					}
				});
			}
			@Override	public void onFail(String reason) { }
			@Override	public void onException(Throwable throwable) { }
		});
	}


	/**
	 * Keeps the check image and policyAccepted in step; each tap flips both.
	 */
	private void togglePolicy() 
	{
		if(policyAccepted) 
		{
			policyCheck.setImageResource(R.drawable.unchecked);
			policyAccepted = false;
		}
		else
		{
			policyCheck.setImageResource(R.drawable.checked);
			policyAccepted = true;
		}
	}
	/**
	 * Same toggle for the e-mail permission, which is sent as permitEmail.
	 */
	private void toggleEmailPermit() 
	{
		if(permitEmail) 
		{
			emailPermitCheck.setImageResource(R.drawable.unchecked);
			permitEmail = false;
		}
		else
		{
			emailPermitCheck.setImageResource(R.drawable.checked);
			permitEmail = true;
		}
	}	private void validateForm() 
	{
		// Reads all four text fields, then checks them in form order and stops at the first
		// failure, so only one message shows at a time.
		firstName = nameField.getText().toString();
		lastName = lastNameField.getText().toString();
		email = emailField.getText().toString();
		password = passwordField.getText().toString();

		// Errors from an earlier attempt are cleared first, so only the current failure is marked.
		nameField.setError(null);
		lastNameField.setError(null);
		emailField.setError(null);
		passwordField.setError(null);
		// First name
		if(firstName == null || firstName.length()==0) 
		{
			nameField.setError("Lütfen isminizi giriniz.");
			// Clearing and then requesting focus moves the cursor to the failing field, where its
			// error is shown.
			nameField.clearFocus();
			nameField.requestFocus();
			return;
		}
		//last name
		if(lastName == null || lastName.length()==0) 
		{			
			lastNameField.setError("Lütfen soyisminizi giriniz");
			lastNameField.clearFocus();
			lastNameField.requestFocus();
			return;
		}

		// Spinner choices are checked through their ids, because the placeholder row leaves -1.
		if(cityId == -1) 
		{			
			Toast.makeText(this, "Lütfen ilinizi seçiniz.", Toast.LENGTH_SHORT).show();
			return;
		}
		if(townId == -1) 
		{			
			Toast.makeText(this, "Lütfen ilçenizi seçiniz", Toast.LENGTH_SHORT).show();
			return;
		}
		if(districtId == -1) 
		{			
			Toast.makeText(this, "Lütfen mahallenizi seçiniz", Toast.LENGTH_SHORT).show();
			return;
		}

		// Email
		if(email == null || email.length()==0) 
		{			
			emailField.setError("Lütfen e-postanızı giriniz.");
			emailField.clearFocus();
			emailField.requestFocus();
			return;
		}
		if (!WeldavelUtils.isValidEmail(email)) 
		{			
			emailField.setError("Lütfen geçerli bir e-posta adresi giriniz.");
			emailField.clearFocus();
			emailField.requestFocus();
			return;
		}
		
		// Password
		if(password == null || password.length()==0) 
		{			
			passwordField.setError("Lütfen şifrenizi giriniz.");
			passwordField.clearFocus();
			passwordField.requestFocus();
			return;
		}
		// Five characters fail here and six pass; only the length is checked.
		if(password.length()<6) 
		{			
			passwordField.setError("Şifreniz minimum 6 karakter olmalıdır.");
			passwordField.clearFocus();
			passwordField.requestFocus();
			return;
		}

		// The e-mail permission is optional; among the checkboxes only the policy blocks
		// registration.
		if(!policyAccepted) 
		{			
			Toast.makeText(this, "Lütfen kullanıcı sözleşmesini onaylayınız.", Toast.LENGTH_SHORT).show();
			return;
		}
		sendRegisterRequest();
	}	private void sendRegisterRequest() 
	{
		// Builds the JSON body from the values validateForm stored, with permitEmail always
		// present as true or false.
		try
		{
			loadingDialog.show();

			String url = "users";
			JSONObject json = new JSONObject();
			json.put("firstName", firstName);
			json.put("lastName", lastName);
			json.put("cityId", cityId);
			json.put("townId", townId);
			json.put("districtId", districtId);
			json.put("email", email);
			json.put("password", password);
			if(permitEmail) 
				json.put("permitEmail", true);
			else
				json.put("permitEmail", false);
			
			// A Facebook signup goes to users/facebook with the token fields added; otherwise the
			// plain users path is used.
			if(isFacebookSignup)
			{
				json.put("facebookToken",  facebookToken);
				json.put("facebookExpire",  facebookExpire);
				url = "users/facebook";
			}
			// The JSON text is encoded as UTF-8, so non-ASCII letters in names and e-mails are
			// sent in that encoding.
			StringEntity entity = new StringEntity(json.toString(), "UTF-8");
			WeldavelClient.postJson(this, url, entity, new UserResponseHandler() 
			{
				@Override	public void showError(String errorMessage,Throwable e) 
				{
					// The server's message is shown as it is, and the form stays for another try.
					Toast.makeText(RegisterActivity.this, errorMessage, Toast.LENGTH_LONG).show();
					if(loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();
				}
				@Override	public void showUser(UserSession session)
				{
					// Registration analytics and push registration run as soon as the user record
					// returns, before the session cookie check.
					sessionTracker.logCompleteRegistration();
					AdjustEvent event = new AdjustEvent(getResources().getString(R.string.adjust_event_uyelik_token));
					Adjust.trackEvent(event);
					pushRegistration.register();
					
					// Without a session cookie no dialog appears and the screen stays open;
					// onFinish still closes the loading dialog.
					if(WeldavelClient.hasSessionCookie()) 
					{
						WeldavelApplication.getInstance().getSession().setLoggedIn(true);
						AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
						// The availability answer picks the dialog. When service is unavailable,
						// cityId 34 gets the text offering pickup from the delivery point with a
						// shopping button, and any other city a notice with a Tamam button; when
						// available, the plain shopping dialog is shown. Every button leads to
						// membershipClickListener, which ends the screen.
						if(!serviceAvailable)
						{
							switch(cityId)
							{
								case 34:
									builder.setTitle("50 TL değerinde TazePara kazandınız!");
									builder.setMessage("Mobil uygulamamızdan üye olarak 50 TL değerinde Tazepara indirimi kazandınız.\n" +
											" Henüz bulunduğunuz bölgeye teslimat yapamıyoruz ama siparişinizi Ataşehir Teslimat Noktası’ndan " +
											"teslim alabilir veya başka bir bölgeye sipariş verebilirsiniz. " +
											"Tazepara indiriminizi ilk siparişinizden itibaren sepet tutarınızın %20'si kadar kullanabilirsiniz.");
									builder.setPositiveButton("Alışverişe Başla", membershipClickListener(session));
									break;
								default:								
									builder.setTitle("Yakında size de geleceğiz!");
									builder.setMessage("Mobil uygulamamızdan üye olarak 50 TL değerinde Tazepara indirimi kazandınız.\n" +
											" Maalesef bulunduğunuz bölgeye henüz teslimat yapamıyoruz. Fakat teslimat bölgelerimiz hızla genişliyor; bölgenize teslimat yapmaya başladığımızda ilk size haber vereceğiz! " );
									builder.setPositiveButton("Tamam", membershipClickListener(session));
									break;
							}
							builder.show();
						}
						else
						{
							builder.setTitle("50 TL değerinde TazePara kazandınız!");
							builder.setMessage("Mobil uygulamamızdan üye olarak 50 TL değerinde Tazepara indirimi kazandınız.\n" +
									" Tazepara indiriminizi ilk siparişinizden itibaren sepet tutarınızın %20'si kadar kullanabilirsiniz.");
							builder.setPositiveButton("Alışverişe Başla", membershipClickListener(session));
							builder.show();
						}
					}
				}
				@Override public void onFinish() 
				{
					super.onFinish();
					if(loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();
				}
			});
		}
		catch(Exception e)
		{
			// Failures while building the JSON or starting the request are logged; the dialog
			// closes and the form stays.
			timber.log.Timber.d(e, "sendRegisterRequest method Weldavel Client Exception");
			if(loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
	}
	/**
	 * Sends the membership event labelled Facebook or Email with the new user id, then reloads the
	 * user and finishes; session is final so the anonymous listener can read it.
	 */
	private DialogInterface.OnClickListener membershipClickListener(final UserSession session) 
	{
		return new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				AnalyticsHelper.sendEvent("Membership", (cameFromFacebook) ? "Facebook" : "Email", String.valueOf(session.getUserId()), null, null);
				loadUserInfo(RESULT_OK);
				WeldavelApplication.getInstance().setTrackerUserId();
			}
		};
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Takes the SimpleFacebook instance bound to this activity on every resume, and pairs the
		// Facebook and Adjust session calls with those in onPause.
		facebook = com.sromku.simple.fb.SimpleFacebook.getInstance(this);
		
		sessionTracker.logActivateApp();
		Adjust.onResume();
	}
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		// Results go to SimpleFacebook first so that a login started by onFacebookClick can
		// complete and reach its listener.
		facebook.onActivityResult(requestCode, resultCode, intent);
		super.onActivityResult(requestCode, resultCode, intent);
    }
	/**
	 * The screen always finishes when the request completes, whether it succeeded or failed, with
	 * the given result code. If sending fails, RESULT_OK is set directly.
	 */
	protected void loadUserInfo(final int resultCode) 
	{
		try
		{
			loadingDialog.show();
			WeldavelClient.get(this, "/users", null, new UserResponseHandler() 
			{
				@Override public void showUser(UserSession session) 
				{
					// The fetched record is not used here; the request's onFinish is what ends the
					// screen.
					Log.i("login get user info", "ok");
				}
				@Override public void showError(String errorMessage,Throwable e) 
				{
					if(errorMessage!=null)		timber.log.Timber.w("loadUserInfo method get request for /users with errorMessage: %s", errorMessage);
				}
				@Override public void onFinish() 
				{
					super.onFinish();
					if(loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();
					// The code passed in, RESULT_OK at both call sites, is set just before
					// finishing.
					setResult(resultCode);
					finish();
				}
			});
		}
		catch(Exception e)
		{
			timber.log.Timber.d(e, "loadUserInfo method Weldavel Client Exception");
			if(loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
			setResult(RESULT_OK);
			finish();
		}
	}
	 @Override
    public void onBackPressed() 
    {
        super.onBackPressed();
        // This clears the application-wide checkout-after-login flag when the screen is closed with back or the
        // close button.
        WeldavelApplication.getInstance().setCheckoutAfterLogin(false);
    }
	final void findLocation() 
	{
		// Takes one loading count. It is given back at once when location services are off;
		// otherwise the geocode reply, its failure or the timer gives it back.
		showLoading();
		if (!WeldavelUtils.isLocationServiceEnabled(this)) 
			hideLoading();
		else 
		{
			locationTimer = new Timer();
			locationListener = new LocationListener() 
			{
				@Override
				public void onLocationChanged(final Location location) 
				{
					Log.i("location", location.getLatitude() + ", " + location.getLongitude());
					// Stopping at the first fix makes the lookup one-shot and cancels the timer,
					// so the timer's hideLoading does not run as well.
					stopLocationUpdates();
					try 
					{
						RequestParams params = new RequestParams();
						params.put("latitude", location.getLatitude());
						params.put("longitude", location.getLongitude());

						WeldavelClient.get(RegisterActivity.this, "users/addresses-geocode", params, new JsonHttpResponseHandler() 
						{
							@Override	
							public void onSuccess(int statusCode, Header[] headers, JSONObject json) 
							{
								super.onSuccess(statusCode, headers, json);
								// Set before any setSelection or setAdapter call below, so the
								// spinner listeners ignore the selections made here and do not
								// reload lists or reset ids.
								suppressSelectionEvents = true;
								int selectedCity = json.optInt("selectedCity", -1);
								int selectedTown = json.optInt("selectedTown", -1);
								int selectedDistrict = json.optInt("selectedDistrict", -1);

								// Each level applies only for a positive id, and a missing value
								// reads as -1 and skips it. Example: selectedCity 6 with a towns
								// array of three yields four town rows, and a selectedTown found
								// at position 2 is selected there.
								if(selectedCity > 0) 
								{
									cityId = selectedCity;
									for(int i=0; i<cities.size(); i++) 
									{
										if(cities.get(i).getOptionId() == cityId) 
										{
											citySpinner.setSelection(i, false);
											break;
										}
									}
									
									// Town rows come from the reply when present; otherwise they
									// are requested with a bare Option holding only the city id.
									JSONArray fetchedTowns = json.optJSONArray("towns");
									if(fetchedTowns != null) 
									{
										towns = CatalogJsonParser.parseCategories(fetchedTowns);
										// setTowns resets townId, so the town id from the reply is
										// assigned afterwards, in the next block.
										setTowns(towns);
									}
									else 
									{
										Option option = new Option();
										option.setOptionId(cityId);
										loadTowns(option);
									}
								}
								if(selectedTown > 0) 
								{
									townId = selectedTown;
									
									for(int i=0; i<towns.size(); i++) 
									{
										if(towns.get(i).getOptionId() == townId) 
										{
											townSpinner.setSelection(i, false);
											townSpinner.setEnabled(true);
											break;
										}
									}
									
									JSONArray fetchedDistricts = json.optJSONArray("districts");
									if(fetchedDistricts != null) 
									{
										districts = CatalogJsonParser.parseCategories(fetchedDistricts);
										// As with towns, districtId is set only after setDistricts
										// has reset it.
										setDistricts(districts);
									}
									else 
									{
										Option option = new Option();
										option.setOptionId(townId);
										loadDistricts(option);
									}
								}
								if(selectedDistrict > 0) 
								{
									districtId = selectedDistrict;
									for(int i=0; i<districts.size(); i++) 
									{
										if(districts.get(i).getOptionId() == districtId) 
										{
											districtSpinner.setSelection(i, false);
											districtSpinner.setEnabled(true);
											break;
										}
									}
								}
								
								// re-enable selection handling once the queued selection events have run
								districtSpinner.post(new Runnable() 
								{
									@Override
									public void run() 
									{
										suppressSelectionEvents = false;
									}
								});

								// Gives back the count taken at the start of findLocation.
								hideLoading();
							}
							@Override	
							public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) 
							{
								super.onFailure(statusCode, headers, throwable, errorResponse);
								hideLoading();
							}
						});
					} 
					catch (Exception e) 
					{
						// Failures while building or starting the geocode request are logged and
						// the dialog is closed.
						timber.log.Timber.d(e, "findLocation method Location Exception");
						if(loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
					}
				}
				@Override	public void onProviderDisabled(String provider) {}
				@Override	public void onProviderEnabled(String provider) {}
				@Override	public void onStatusChanged(String provider, int status, Bundle extras) {}
			};

			// The network provider is preferred over GPS. With neither enabled, no updates are
			// requested and only the timer ends the wait. A minimum time and distance of 0 ask for
			// every update, but the listener stops after the first.
			if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
			else if( locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) )
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

			// This fallback runs once after 15000 ms (15 s) unless stopLocationUpdates cancels the
			// timer first. It runs on the Timer's own thread, so it posts to the main thread, where
			// it releases one loading count and stops listening for a location; the cities already
			// loaded and any city chosen stay.
			locationTimer.schedule( new TimerTask() 
			{
				@Override
				public void run() 
				{
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							hideLoading();
							stopLocationUpdates();
						}
					});
				}
			} , 15000);
		}
	}	
	final void stopLocationUpdates() 
	{
		// Wrapped so that a failure, such as when onDestroy runs before findLocation created a
		// listener, is only logged.
		try{locationManager.removeUpdates(locationListener);}
		catch(Exception e) {timber.log.Timber.d(e, "stopLocationUpdateAndTimer method location Manager Exception");}
		if(locationTimer!= null)
		{
			// The timer is cancelled, purged and nulled, so a repeated call skips this block and a
			// later findLocation builds a new Timer.
			locationTimer.cancel();
			locationTimer.purge();
			locationTimer = null;
		}
	}
	private void showLoading() 
	{
		// Only the first outstanding load shows the dialog; later ones only add to the count.
		loadingCount++;
		if(loadingCount == 1 && loadingDialog != null && !loadingDialog.isShowing()) 
			loadingDialog.show();
	}
	final void hideLoading() 
	{
		// The dialog hides once the count reaches 0 or less. For example, after two showLoading
		// calls the first hideLoading leaves the count at 1 and the dialog open.
		loadingCount--;
		if(loadingCount <= 0 && loadingDialog != null && loadingDialog.isShowing()) 
			loadingDialog.dismiss();
	}
	@Override
	protected void onDestroy() 
	{
		// A lookup still waiting for a fix stops with the screen.
		stopLocationUpdates();
		super.onDestroy();
	}
	@Override
	protected void onPause() 
	{
		// Logs deactivation before the superclass pause and tells Adjust the activity paused,
		// matching the calls in onResume.
		sessionTracker.logDeactivateApp();
		super.onPause();
		Adjust.onPause();
	}
}
