/*
 * Startup screen that gates entry to the app. Each time it resumes, it asks the server for the
 * minimum supported version, then loads the category tree, then loads the current user if a
 * session cookie exists, and finally hands over to MainActivity. The static visible flag, true
 * between onStart and onStop, guards several response callbacks so a late reply does not open
 * dialogs or activities after the screen has stopped. When launched with a notificationId extra,
 * onCreate reports that notification as read, and openMain forwards any action extra.
 */
package com.weldavel.controller.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weldavel.R;
import com.weldavel.controller.MainActivity;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.model.CategoryNode;
import com.weldavel.model.UserSession;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.CategoryResponseHandler;
import com.weldavel.response.UserResponseHandler;
import com.weldavel.tools.WeldavelUtils;

import timber.log.Timber;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * This is the first initial activity and it decides what to do before
 * opening the next activity.
 * 
 */
public class SplashActivity extends Activity {

	/**
	 * Static, so it is shared by every instance of this activity; it is set to true in onStart and
	 * false in onStop.
	 */
	static boolean visible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		markNotificationRead();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only at creation, so coming back to this screen starts the
		// whole version, category and user chain again.
		checkMinVersion();
		Adjust.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		visible = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		visible = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
	}

	private void checkMinVersion() {
		WeldavelClient.get(SplashActivity.this, "min-version/ANDROID",
				new RequestParams(), new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (SplashActivity.visible) {
							try {
								// Integer.valueOf throws NumberFormatException when the version
								// field is absent or not numeric, and the catch below then
								// continues with loadCategories. Example: a server version of 42
								// with an installed versionCode of 40 shows the update dialog,
								// while a versionCode of 42 or more goes on to load categories.
								int min = Integer
										.valueOf(response.optString("version"));
								PackageInfo pInfo = getPackageManager()
										.getPackageInfo(getPackageName(), 0);
								int cur = pInfo.versionCode;
								if (cur < min) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											SplashActivity.this);
									// The dialog cannot be cancelled and both buttons finish the
									// activity, so an outdated install cannot get past this
									// screen. The update button opens the store listing before
									// finishing.
									builder.setTitle("Güncelleme")
											.setMessage(
													"Size daha iyi bir deneyim sunabilmek için uygulamamızda bazı iyileştirmeler yaptık. Uygulamayı kullanmaya devam edebilmek için lütfen en güncel versiyonu indiriniz.")
											.setPositiveButton(
													"Güncelle",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															WeldavelUtils
																	.openAppStore(SplashActivity.this);
															dialog.dismiss();
															finish();
														}
													})
											.setNegativeButton(
													"Vazgeç",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
															finish();
														}
													}).setCancelable(false);
									builder.show();
								} else {
									loadCategories();
								}
							} catch (Exception e) {
								Timber.d(e,
										"checkMinVersion method Ornekmarket Client Exception");
								loadCategories();
							}
						}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					if (throwable != null) {
						Timber.d(throwable,
								"checkMinVersion method get request for min-version/ANDROID");
					}
					if (errorResponse != null) {
						Timber.w("checkMinVersion method get request for min-version/ANDROID with error message: %s", errorResponse.toString());
					}
					// A failed version request does not block startup; the chain continues as if
					// the installed version were accepted.
					loadCategories();
				}
			});
	}

	/*
	 * Loads categories; on success loads the user if a session cookie exists,
	 * otherwise opens the home activity. On error shows a retry dialog
	 */
	final void loadCategories() {
		WeldavelClient.get(this, "categories", null,
				new CategoryResponseHandler() {
					@Override
					public void showCategories(CategoryNode rootNode) {
						// The tree is stored on the application singleton before any navigation
						// happens.
						WeldavelApplication.getInstance().setRootCategory(
								rootNode);
						if (WeldavelClient.hasSessionCookie()) {
							loadUser();
						} else {
							// Without a cookie, the user is marked logged out and MainActivity is
							// started here directly rather than through openMain, so no action
							// extra is forwarded on this path.
							WeldavelApplication.getInstance().getSession()
									.setLoggedIn(false);
							final Intent intent = new Intent(
									SplashActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						}
					}

					@Override
					public void showError(String errorMessage, Throwable throwable) {
						if (errorMessage != null) {
							Timber.w(
									"takeCategories method get request for categories with param error message: %s",
									errorMessage);
						}
						if (throwable != null) {
							Timber.d(throwable,
									"takeCategories method get request for categories");
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(
								SplashActivity.this);
						builder.setTitle("Bağlantı Sorunu")
								.setMessage(
										"Uygulama açılamadı. Lütfen tekrar deneyiniz.")
								.setPositiveButton("Tekrar Dene",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Retry repeats only the category request; the
												// version check is not run again.
												loadCategories();
											}
										});
						// Showing the dialog can throw, for example when the activity window is no
						// longer valid, and such a failure is only logged.
						try {
							builder.show();
						} catch (Exception e) {
							Timber.d(e,
									"onFailureResult alert exception");
						}
					}
				});
	}

	/*
	 * Loads the user and opens the home activity; on error the session is
	 * marked as logged out
	 */
	protected void loadUser() {
		WeldavelClient.get(this, "/users", null,
				new UserResponseHandler() {
					@Override
					public void showUser(UserSession user) {
						// Both outcomes open MainActivity and differ only in the logged-in flag,
						// so a failed user request still lets the app start, logged out.
						if (SplashActivity.visible) {
							WeldavelApplication.getInstance().getSession()
									.setLoggedIn(true);
							openMain();
						}
					}

					@Override
					public void showError(String errorMessage, Throwable throwable) {
						if (SplashActivity.visible) {
							WeldavelApplication.getInstance().getSession()
									.setLoggedIn(false);
							openMain();
						}
					}
				});
	}

	final void openMain() {
		final Intent intent = new Intent(this, MainActivity.class);
		// hasAction already confirmed that the extras bundle exists and holds a non-null action,
		// so reading it here cannot hit a null bundle.
		if (hasAction()) {
			final Bundle bdl = getIntent().getExtras();
			intent.putExtra("action", bdl.getString("action"));
		}
		startActivity(intent);
		finish();
	}

	private boolean hasAction() {
		final Bundle bdl = getIntent().getExtras();
		return bdl != null && bdl.getString("action") != null;
	}

	private boolean hasNotificationId() {
		final Bundle bdl = getIntent().getExtras();
		return bdl != null && bdl.getString("notificationId") != null;
	}
	
	private void markNotificationRead() {
		// Sent at most once per creation. The empty handler means the reply, success or failure,
		// is ignored and does not affect startup.
		if (hasNotificationId()) {
			final Bundle bdl = getIntent().getExtras();
			WeldavelClient.put(this, "push-notifications/read/" + bdl.getString("notificationId"), new RequestParams(), new JsonHttpResponseHandler() {
				
			});
		}
	}
}
