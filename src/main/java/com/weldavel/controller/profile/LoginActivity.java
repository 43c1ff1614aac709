/*
 * Sign-in screen offering email and password login or login through a Facebook account. Both paths
 * end in loadUserInfo, which fetches the user from the server. Its showUser runs completeLogin to
 * mark the session logged in and start syncing and push registration, and its onFinish sets the
 * activity result and finishes. When the Facebook connect call returns profile data, the register
 * screen opens prefilled; the plain register link opens it too. Both launches use request code
 * 101, and a RESULT_OK from it finishes this screen with RESULT_OK as well.
 */
package com.weldavel.controller.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.loopj.android.http.RequestParams;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.weldavel.R;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.controller.other.RegisterActivity;
import com.weldavel.model.UserSession;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.FacebookResponseHandler;
import com.weldavel.response.LoginResponseHandler;
import com.weldavel.response.UserResponseHandler;
import com.weldavel.tools.ActionClickableSpan;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.tools.ClickAction;
import com.weldavel.tools.PushRegistration;
import com.weldavel.tools.WeldavelUtils;
import com.weldavel.views.LoadingDialog;
import util.log.Logger;

import org.json.JSONObject;
import org.apache.http.entity.StringEntity;

import java.util.List;

public class LoginActivity extends Activity implements OnClickListener {
	LoadingDialog loadingDialog;
	ImageButton closeButton;
	RelativeLayout facebookButton;
	EditText emailEdit;
	EditText passwordEdit;
	Button loginButton;
	TextView registerLinkText;
	TextView passwordLinkText;

	/**
	 * Copied from the edit fields in attemptLogin and read by requestLogin to build the body.
	 */
	String email;
	String password;

	/**
	 * Fetched again in onResume and given every activity result, so its login flow can complete.
	 */
	SimpleFacebook facebookHelper;
	PushRegistration pushRegistration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		loadingDialog = new LoadingDialog(this);

		closeButton = (ImageButton) findViewById(R.id.login_close);
		closeButton.setOnClickListener(this);

		facebookButton = (RelativeLayout) findViewById(R.id.login_facebook);
		facebookButton.setOnClickListener(this);

		emailEdit = (EditText) findViewById(R.id.login_email);
		passwordEdit = (EditText) findViewById(R.id.login_password);

		loginButton = (Button) findViewById(R.id.login_login);
		loginButton.setOnClickListener(this);

		// A Facebook session left from earlier is logged out on entry, so the Facebook button
		// starts from a logged-out state.
		facebookHelper = SimpleFacebook.getInstance(this);
		if (facebookHelper.isLogin())
			facebookHelper.logout(new OnLogoutListener() {
				@Override
				public void onLogout() {
					Logger.debug("onCreate Method facebook logout %s", "success");
				}
			});

		registerLinkText = (TextView) findViewById(R.id.login_register_link_text);
		SpannableStringBuilder registerLink = new SpannableStringBuilder("Henüz üye değilseniz üye olun");
		// The clickable span starts at index 21 and covers the last two words of the sentence, so
		// only they open registration.
		registerLink.setSpan(new ActionClickableSpan(new ClickAction() {
			@Override
			public void execute() {
				openRegister();
			}
		}), 21, registerLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		registerLinkText.setText(registerLink);
		registerLinkText.setLinkTextColor(getResources().getColor(R.color.text_link));
		WeldavelUtils.enableLinkClicks(registerLinkText);

		passwordLinkText = (TextView) findViewById(R.id.login_password_link_text);
		SpannableStringBuilder lostPasswordLink = new SpannableStringBuilder("Şifremi Unuttum");
		lostPasswordLink.setSpan(new ActionClickableSpan(new ClickAction() {
			@Override
			public void execute() {
				openLostPassword();
			}
		}), 0, lostPasswordLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		passwordLinkText.setText(lostPasswordLink);
		passwordLinkText.setLinkTextColor(getResources().getColor(R.color.text_link));
		WeldavelUtils.enableLinkClicks(passwordLinkText);

		pushRegistration = new PushRegistration(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_close:
			onBackPressed();
			break;
		case R.id.login_facebook:
			loginWithFacebook();
			break;
		case R.id.login_login:
			attemptLogin();
			break;
		}
	}

	private void attemptLogin() {
		email = emailEdit.getText().toString();
		password = passwordEdit.getText().toString();

		// Errors from an earlier attempt are cleared first, so only the current problem is marked.
		emailEdit.setError(null);
		passwordEdit.setError(null);

		// Email is checked before password, so with both empty only the email field is marked.
		if (email == null || email.length() == 0) {
			emailEdit.setError("Lütfen e-postanızı giriniz.");
			emailEdit.clearFocus();
			emailEdit.requestFocus();
		} else if (password == null || password.length() == 0) {
			passwordEdit.setError("Lütfen şifrenizi giriniz.");
			passwordEdit.clearFocus();
			passwordEdit.requestFocus();
		} else {
			requestLogin();
		}
	}

	private void requestLogin() {
		loadingDialog.show();

		try {
			JSONObject json = new JSONObject();
			// The email is sent under the key username, with the password, as a UTF-8 JSON body.
			json.put("username", email);
			json.put("password", password);

			StringEntity entity = new StringEntity(json.toString(), "UTF-8");

			Logger.debug("requestLogin method entity %s", entity.getContent().toString());

			WeldavelClient.postJson(this, "login", entity, new LoginResponseHandler() {

				@Override
				public void onLoginSuccess() {
					Logger.debug("requestLogin login %s", "logged");
					loadUserInfo(false);
				}

				@Override
				public void handleError(String message, Throwable exception) {
					// On failure the dialog is dismissed and the screen stays open.
					Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();

					if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
				}
			});
		} catch (Exception e) {
			Logger.error(e, "requestLogin method Weldavel Client Exception");

			if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
		}
	}

	/**
	 * Called from showUser once the user record has loaded. It sends a login analytics event
	 * labelled Facebook or Email with the session's user id, marks the session logged in, flags
	 * the app as syncing and stores a clone of the item cache as it stood at login. It then
	 * registers for push and sets the tracker's user id.
	 */
	final void completeLogin(boolean isFacebook) {
		if (isFacebook)
			AnalyticsHelper.sendEvent("Giriş Yap", "Facebook",
					String.valueOf(WeldavelApplication.getInstance().getSession().getUserId()), null, null);
		else
			AnalyticsHelper.sendEvent("Giriş Yap", "Email",
					String.valueOf(WeldavelApplication.getInstance().getSession().getUserId()), null, null);

		WeldavelApplication.getInstance().getSession().setLoggedIn(true);
		WeldavelApplication.getInstance().setSyncing(true);
		WeldavelApplication.getInstance().setItemCacheAtLogin(WeldavelApplication.getInstance().getItemCache().clone());
		pushRegistration.register();

		WeldavelApplication.getInstance().setTrackerUserId();
	}

	/**
	 * Shared by both login paths; isFacebook only selects the analytics label. The screen is
	 * finished in onFinish rather than in showUser, so it closes after an error too, and such an
	 * error is only logged.
	 */
	protected void loadUserInfo(final boolean isFacebook) {
		try {
			WeldavelClient.get(this, "/users", null, new UserResponseHandler() {
				@Override
				public void showUser(UserSession user) {
					completeLogin(isFacebook);
					Logger.info("login get user info ok");
				}

				@Override
				public void showError(String errorMessage, Throwable exception) {
					if (errorMessage != null) Logger.warn("loadUserInfo method get request for users with error message: %s",
							errorMessage);
					if (exception != null) Logger.error(exception, "loadUserInfo method get request for users");
				}

				@Override
				public void onFinish() {
					super.onFinish();

					// When the caller passed a RedirectedReferral extra, its int value becomes the
					// result code instead of RESULT_OK; if that extra is not an int, getIntExtra
					// gives 0.
					if (getIntent().hasExtra("RedirectedReferral")) setResult(getIntent().getIntExtra("RedirectedReferral",
							0));
					else setResult(RESULT_OK);

					if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
					finish();
				}
			});
		} catch (Exception e) {
			Logger.error(e, "loadUserInfo method Weldavel Client Exception");

			if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();

			// If the request cannot even be started, the screen still closes with RESULT_OK.
			setResult(RESULT_OK);
			finish();
		}
	}

	final void openLostPassword() {
		Intent intent = new Intent(this, LostPasswordActivity.class);
		startActivity(intent);
	}

	final void openRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);
		// Request code 101 is matched in onActivityResult, so a successful registration also
		// closes this screen.
		startActivityForResult(intent, 101);
	}

	private void loginWithFacebook() {
		facebookHelper.login(new OnLoginListener() {
			@Override
			public void onLogin(String accessToken, List<Permission> accepted, List<Permission> declined) {
				// The dialog is shown only after the Facebook login succeeds, so onException and
				// onFail have no dialog to dismiss.
				loadingDialog.show();

				RequestParams params = new RequestParams();
				// Token and expiry are read from the helper's stored access token rather than the
				// accessToken argument. The expiry is sent as the string form of its getTime value
				// in milliseconds.
				params.add("token", facebookHelper.getAccessToken().getToken());
				params.add("expire", String.valueOf(facebookHelper.getAccessToken().getExpires().getTime()));

				WeldavelClient.post(LoginActivity.this, "connect/facebook", params, new FacebookResponseHandler() {

					@Override
					public void showDone() {
						loadUserInfo(true);
					}

					@Override
					public void showProfile(String email, String firstName, String lastName) {
						registerWithFacebook(email, firstName, lastName);
						if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
					}

					@Override
					public void showError(String errorMessage, Throwable exception) {
						if (exception != null) Logger
								.error(exception, "facebookLogin method post requst for connect/facebook");
						if (errorMessage != null) Logger
								.warn("facebookLogin method post requst for connect/facebook with error message: %s", errorMessage);

						if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
					}
				});
			}

			@Override
			public void onException(Throwable error) {
				Logger.error(error, "facebook onException");
			}

			@Override
			public void onFail(String reason) {
				Logger.info("facebook on Fail message: %s", reason);
			}
		});
	}

	final void registerWithFacebook(String email, String firstName, String lastName) {
		Intent intent = new Intent(this, RegisterActivity.class);
		intent.putExtra("fb", true);
		// The token and expiry are passed in the same string form as in the connect request.
		intent.putExtra("facebookToken", facebookHelper.getAccessToken().getToken());
		intent.putExtra("facebookExpire", String.valueOf(facebookHelper.getAccessToken().getExpires().getTime()));
		intent.putExtra("email", email);
		intent.putExtra("name", firstName);
		intent.putExtra("lastname", lastName);
		startActivityForResult(intent, 101);
	}

	@Override
	protected void onResume() {
		super.onResume();

		facebookHelper = SimpleFacebook.getInstance(this);

		Adjust.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the Facebook helper first; only request 101 with RESULT_OK is
		// handled here.
		facebookHelper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears the app-wide checkout-after-login flag whenever the screen is left via back. The close button
		// routes here too.
		WeldavelApplication.getInstance().setCheckoutAfterLogin(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
	}
}
