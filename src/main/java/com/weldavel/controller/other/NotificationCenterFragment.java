/*
 * Displays the latest push notifications in a RecyclerView. Each onResume clears MainActivity's
 * unread badges and requests up to five notifications. The response is turned into NamePair
 * entries (formatted date, message) for NotificationCenterAdapter, after which a second request
 * marks everything read. The loading dialog covers the first request and is dismissed in onFinish,
 * or in the catch when the request call itself throws. The go-home button calls backAndClear on
 * the activity.
 */
package com.weldavel.controller.other;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.weldavel.R;
import com.weldavel.model.NamePair;
import com.weldavel.adapter.NotificationCenterAdapter;
import com.weldavel.controller.MainActivity;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.NotificationCenterResponseHandler;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.views.LoadingDialog;

import timber.log.Timber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description
 * 
 * In Notification Center User can view last five notifications received from
 * server.
 * */

@SuppressLint("NewApi")
public class NotificationCenterFragment extends Fragment implements
		View.OnClickListener {

	ArrayList<NamePair> notifications;
	RecyclerView recyclerView;
	RecyclerView.Adapter adapter;
	MainActivity activity;
	LoadingDialog loadingDialog;
	private RecyclerView.LayoutManager layoutManager;
	private Button goHomeButton;

	public NotificationCenterFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View parentView = layoutInflater.inflate(
				R.layout.fragment_notification_center, parent, false);
		activity = (MainActivity) getActivity();
		loadingDialog = new LoadingDialog(activity);
		recyclerView = (RecyclerView) parentView
				.findViewById(R.id.notification_center_recyclerview);
		// setHasFixedSize tells the RecyclerView that its own size does not change when the
		// adapter's content changes.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(activity.getApplicationContext());
		recyclerView.setLayoutManager(layoutManager);
		goHomeButton = (Button) parentView
				.findViewById(R.id.notification_go_home);
		goHomeButton.setOnClickListener(this);	
		return parentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsHelper.sendScreenView("Bildirim Merkezi");
	}

	/**
	 * Called from onResume, so the list is fetched again every time the fragment comes back into
	 * view.
	 */
	public void loadNotifications() {
		loadingDialog.show();
		
		try {
			// load last five(5) notificaitons
			WeldavelClient.get(getActivity().getApplicationContext(),
					"/push-notifications?limit=5&offset=0", null,
					new NotificationCenterResponseHandler() {
						@Override
						public void handleNotifications(int resultCode,
								JSONArray response) {
							// Each response builds a fresh list and a fresh adapter, replacing
							// whatever was shown before.
							notifications = new ArrayList<NamePair>();
							for (int i = 0; i < response.length(); i++) {
								try {
									// Each element needs "requestedAt" (epoch milliseconds) and
									// "notificationMessage"; an element missing either throws
									// JSONException and is logged and skipped, so the list can
									// hold fewer entries than the response.
									notifications.add(new NamePair(
											formatDate(response.getJSONObject(i)
													.get("requestedAt")
													.toString()), response
													.getJSONObject(i)
													.get("notificationMessage")
													.toString()));
								} catch (JSONException e) {
									Timber.d(e,
											"getLastNotification JSONParse Exception");
								}
							}
							adapter = new NotificationCenterAdapter(
									notifications);
							recyclerView.setAdapter(adapter);
							// The read-all request is sent only after a successful response, never
							// from handleError.
							markAllAsRead();
						}

						@Override
						public void handleError(String errorMessage) {
							Timber.w("getLastNotifications method get request for notificationCenter with errorMessage %s",
											errorMessage);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// onFinish runs after both success and error, closing the dialog
							// opened in loadNotifications.
							loadingDialog.dismiss();
						}
					});
		} catch (Exception e) {
			Timber.d(e,
					"getLastNotifications method Client Exception");
			// Dismisses the dialog here too, since onFinish will not run if the request was never
			// sent.
			loadingDialog.dismiss();
		}
	}

	// this method converts timeinmilis to normal date
	final String formatDate(final String timeInMilis) {
		// Parses the string as a Long and formats it as epoch milliseconds with day, abbreviated
		// month and day of week in the "tr" locale and the device's default time zone;
		// SimpleDateFormat.format accepts a Number as milliseconds.
		String pattern = "dd MMM, E";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern,
				new Locale("tr"));
		return simpleDateFormat.format(Long.valueOf(timeInMilis));
	}

	// this method sets all unseen notifications seen
	final void markAllAsRead() {
		try {
			// The success response is ignored; only failures are logged.
			WeldavelClient.get(getActivity().getApplicationContext(),
					"/push-notifications/readAll", null,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable e, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, e,
									errorResponse);
							// The Throwable can be null in this callback, so it is checked before
							// logging.
							if (e != null)
								Timber.d(e,
										"setReadAll servisi erisim hatasi");
						}
					});
		} catch (Exception e) {
			Timber.d(e, "setReadAll Bluecrate Client Exception");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// reset labels
		activity.hideMenuIcons();
		activity.animateMenuItems();
		activity.notificationMenuImage.setVisibility(View.VISIBLE);
        activity.notificationMenuText.clearAnimation();
        activity.hamburgerInfo.setVisibility(View.GONE);
        activity.hamburgerInfo.setText("0");
        activity.drawerNotificationInfo.setVisibility(View.GONE);
        activity.drawerNotificationInfo.setText("0");
        activity.openBarEditText();
        loadNotifications();
		
	}

	@Override
	public void onClick(View v) {
		// Only the go-home button is handled; clicks from any other view are ignored.
		if(v.getId() == R.id.notification_go_home){
			activity.backAndClear();
		}
		
	}
}
