/*
 * Shows an invite page and a right-side drawer that holds a grid of share channels. On view
 * creation it requests the referral contents, and the response is stored in contentByChannel,
 * keyed by ShareTarget. The PAGE entry fills the page image and text, and the remaining entries,
 * filtered by which apps are installed, feed InviteGridAdapter. Tapping a grid cell calls a share
 * method chosen by the cell's target, and each of these builds and starts an Intent. Sliding the
 * drawer draws a downscaled snapshot of the drawer layout into a bitmap, and BlurAndDimView shows
 * it at the current slide offset.
 */
package com.weldavel.controller.other;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.plus.PlusShare;
import com.weldavel.R;
import com.weldavel.model.Referral;
import com.weldavel.model.ShareTarget;
import com.weldavel.controller.MainActivity;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.ReferralResponseHandler;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.tools.EmptyImageListener;
import com.weldavel.views.BlurAndDimView;
import com.weldavel.views.LoadingDialog;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({ "deprecation", "unused" })
public class InviteFragment extends Fragment {

	MainActivity mainActivity;
	Button inviteButton;
	DrawerLayout drawerLayout;
	ImageView pageImage;
	TextView pageText;
	GridView shareGrid;
	// contains how many channels are there to share
	public static final short[] CHANNEL_CODES = { 1, 2, 3, 4, 5, 6, 7, 8 };
	BlurAndDimView blurView;
	// Kept across showBlur calls so that drawViewToBitmap can draw into the same bitmap again; a
	// new one is only allocated when the scaled size changes.
	Bitmap blurredBitmap;
	// Opaque white fill painted under the snapshot, so transparent areas of the drawer layout come
	// out white in the bitmap.
	ColorDrawable dimDrawable;
	// Null until handleReferrals runs; getAvailableContents, bindPageContent and the grid click
	// listener all read it, so none of them may run before the response has arrived.
	HashMap<ShareTarget, Referral> contentByChannel;
	RelativeLayout rightMenu;
	LoadingDialog loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_invite, container,
				false);

		mainActivity = (MainActivity) getActivity();

		drawerLayout = (DrawerLayout) result.findViewById(R.id.invite_drawer);
		// The drawer's own scrim is made transparent; any visual change over the content while
		// sliding comes from blurView through applyBlur.
		drawerLayout.setScrimColor(Color.TRANSPARENT);
		drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// DrawerLayout reports slideOffset from 0 (closed) to 1 (fully open); every slide
				// event updates the blur with the new offset.
				applyBlur(slideOffset);
			}
		});

		pageImage = (ImageView) result.findViewById(R.id.invite_image);
		pageText = (TextView) result.findViewById(R.id.invite_text);

		inviteButton = (Button) result.findViewById(R.id.invite_invite);
		inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(Gravity.RIGHT);
			}
		});

		rightMenu = (RelativeLayout) result
				.findViewById(R.id.invite_right_menu);
		ViewGroup.LayoutParams layoutParams = rightMenu.getLayoutParams();
		DrawerLayout.LayoutParams newLayoutParams = (DrawerLayout.LayoutParams) layoutParams;
		// Sets the drawer to four fifths of the screen width, with integer division applied first:
		// 1080 / 5 = 216, times 4 = 864; for 1083 the remainder is dropped, giving 864 as well.
		newLayoutParams.width = getResources().getDisplayMetrics().widthPixels / 5 * 4;

		blurView = (BlurAndDimView) result.findViewById(R.id.invite_blurrer);
		rightMenu.setLayoutParams(newLayoutParams);
		dimDrawable = new ColorDrawable(Color.parseColor("#FFFFFF"));

		shareGrid = (GridView) result.findViewById(R.id.invite_grid);
		loadingDialog = new LoadingDialog(mainActivity);
		// Starts the request on every view creation; the loading dialog stays up until the
		// handler's onFinish.
		loadReferralContents();
		return result;
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsHelper.sendScreenView("Arkada\u015f\u0131n\u0131 Davet Et");
	}
	
	// Walks ShareTarget.values() in declaration order, so the grid order follows the enum order.
	// TWITTER, WHATSAPP, LINKEDIN and FACEBOOK are added only when their app package is installed,
	// PAGE is never added, and every other target is added unconditionally. contentByChannel must
	// already be set.
	final ArrayList<Referral> getAvailableContents() {
		ArrayList<Referral> contents = new ArrayList<Referral>();
		for (ShareTarget target : ShareTarget.values()) {
			switch (target) {
			case TWITTER:
				if (isAppInstalled("com.twitter.android"))
					contents.add(contentByChannel.get(target));
				break;
			case WHATSAPP:
				if (isAppInstalled("com.whatsapp"))
					contents.add(contentByChannel.get(target));
				break;
			case LINKEDIN:
				if (isAppInstalled("com.linkedin.android"))
					contents.add(contentByChannel.get(target));
				break;
			case FACEBOOK:
				// FACEBOOK is gated on the same package that shareViaMessenger targets.
				if (isAppInstalled("com.facebook.orca"))
					contents.add(contentByChannel.get(target));
				break;
			case PAGE:
				break;
			default:
				contents.add(contentByChannel.get(target));
				break;
			}
		}
		return contents;
	}

	final void closeDrawer() {
		drawerLayout.closeDrawer(Gravity.RIGHT);
	}

	// The snapshot is captured only when blurView reports it has no bitmap, so later slide events
	// only change the offset and do not redraw the layout.
	void applyBlur(final float offset) {
		if (!blurView.hasBitmap()) {
			showBlur();
		}

		blurView.setOffset(offset);
	}

	public void showBlur() {
		blurView.setVisibility(View.VISIBLE);

		// A downsample of 8 turns a 1080x1920 layout into a 135x240 bitmap, and the same factor is
		// passed to the blur view.
		blurredBitmap = drawViewToBitmap(blurredBitmap, drawerLayout,
				8, dimDrawable);
		blurView.showBlurred(blurredBitmap, 8);
	}

	public void hideBlur() {
		blurView.clearBlur();
		blurView.setVisibility(View.INVISIBLE);
	}

	private Bitmap drawViewToBitmap(Bitmap bitmap, View view, int downsample,
			Drawable background) {
		// Scaled sizes are truncated: a width of 1085 at 1/8 is 135.625, which becomes 135.
		float scaleFactor = 1 / (float) downsample;
		int width = view.getWidth();
		int height = view.getHeight();
		int scaledWidth = (int) (width * scaleFactor);
		int scaledHeight = (int) (height * scaleFactor);

		// Reuses the passed bitmap only when its size exactly matches the new scaled size, which
		// avoids an allocation on every capture.
		if (bitmap == null || bitmap.getWidth() != scaledWidth
				|| bitmap.getHeight() != scaledHeight) {
			bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight,
					Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);
		// The background is drawn before the canvas is scaled, with full-size bounds, so the
		// bitmap's own edges clip it and it covers the whole small bitmap.
		Rect dst = new Rect(0, 0, width, height);
		background.setBounds(dst);
		background.draw(canvas);

		if (downsample > 1) {
			// The scale must come before view.draw so that the full-size view is drawn into the
			// smaller bitmap instead of only its top-left corner.
			canvas.scale(1 / (float) downsample, 1 / (float) downsample);
		}

		view.draw(canvas);
		view.layout(0, 0, width, height);
		return bitmap;
	}

	private void loadReferralContents() {
		loadingDialog.show();
		WeldavelClient.get(mainActivity, "referral/all-contents", null,
				new ReferralResponseHandler() {
					@Override
					public void handleReferrals(
							HashMap<ShareTarget, Referral> map) {
						contentByChannel = map;
						// The handler stores the map first, because both bindPageContent and
						// getAvailableContents read it through contentByChannel.
						bindPageContent();
						shareGrid.setAdapter(new InviteGridAdapter(
								InviteFragment.this, mainActivity,
								getAvailableContents()));
						shareGrid
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									// Shares contents via Messenger, Whatsapp, twitter...
									@Override
									public void onItemClick(AdapterView<?> adapterView, View view,
											int position, long id) {
										// The adapter's contents is the same list that
										// getAvailableContents returned, so a position maps
										// directly to a Referral.
										InviteGridAdapter adapter = (InviteGridAdapter) adapterView.getAdapter();
										Referral content = adapter.contents.get(position);
										if (content.getTarget() == ShareTarget.PAGE)
											return;
										ShareTarget target = adapter.contents.get(position).getTarget();
										// The content is looked up again by target from the map,
										// which gives the entry the adapter was built from.
										Referral selectedContent = contentByChannel.get(target);
										// Targets with no case here, such as PAGE, do nothing when
										// tapped.
										switch (target) {
										case GOOGLEPLUS:
											shareViaGooglePlus(selectedContent);
											break;
										case FACEBOOK:
											shareViaMessenger(selectedContent);
											break;
										case WHATSAPP:
											shareViaWhatsApp(selectedContent);
											break;
										case TWITTER:
											shareViaTwitter(selectedContent);
											break;
										case LINKEDIN:
											shareViaLinkedIn(selectedContent);
											break;
										case SMS:
											shareViaSms(selectedContent);
											break;
										case EMAIL:
											shareViaEmail(selectedContent);
											break;
										case COPY:
											copyLink(selectedContent);
											break;
										}
									}
								});
					}

					@Override
					public void handleError(String errorMessage, Throwable error) {
						// On error contentByChannel stays null and the grid gets no adapter; only
						// a warning is logged.
						Timber.w("loadReferralContents method get request for referral/all-contents with error Message: %s", errorMessage);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after both success and error, so the dialog is hidden
						// either way.
						loadingDialog.hide();
					}
				});
	}

	final void bindPageContent() {
		Referral pageContent = contentByChannel.get(ShareTarget.PAGE);
		// Requires a PAGE entry in the map; when the image URL or the text is null, the view keeps
		// whatever it showed before.
		if (pageContent.getImageUrl() != null) {
			ImageLoader.getInstance().displayImage(pageContent.getImageUrl(),
					pageImage, new EmptyImageListener());
		}
		if (pageContent.getText() != null) {
			// The page text is treated as HTML and rendered as styled text.
			pageText.setText(Html.fromHtml(pageContent.getText()));
		}
	}

	// createIntentForPackage returns null when no matching activity exists; the resulting
	// exception, like any other here, is caught and ignored, so the tap has no effect. The text
	// and the link are separated by a newline.
	void shareViaMessenger(final Referral content) {
		try {
			String text = content.getText() + "\n" + content.getLink();
			Intent intent = createIntentForPackage("com.facebook.orca");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.putExtra(Intent.EXTRA_SUBJECT, content.getSubject());
			startActivity(intent);
		} catch (Exception ex) {
		}
	}

	/**
	 * Shares a referral content via WhatsApp *
	 */
	public void shareViaWhatsApp(final Referral content) {
		try {
			Intent waIntent = new Intent(Intent.ACTION_SEND);
			waIntent.setPackage("com.whatsapp");
			waIntent.setType("text/*");
			// WhatsApp gets the text and the link separated by a space, sent with ACTION_SEND and
			// the package set explicitly.
			String text = content.getText() + " " + content.getLink();
			waIntent.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(waIntent);
		} catch (Exception ex) {
		}
	}

	final void shareViaTwitter(final Referral content) {
		try {
			Intent twIntent = new Intent(Intent.ACTION_SEND);
			twIntent.setClassName("com.twitter.android",
					"com.twitter.android.composer.ComposerActivity");
			twIntent.setType("text/plain");
			// The text and the link are joined with no separator.
			String shareBody = content.getText() + content.getLink();
			twIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			// The explicit class name means the intent targets only that composer activity; if it
			// cannot be resolved, starting it throws and the catch ignores the failure.
			startActivity(Intent.createChooser(twIntent,
					"Twitter' da payla\u015f!!!"));
		} catch (Exception ex) {
		}
	}

	@SuppressLint("NewApi")
	final void shareViaSms(final Referral content) {
		try {
			// From API 19 the intent is routed to the default SMS app when one is reported; if
			// there is none, a plain ACTION_SEND lets the system resolve any handler. Older
			// versions open an sms: URI with the body in the "sms_body" extra.
			if (Build.VERSION.SDK_INT >= 19) {
				String defaultSmsPackageName = Telephony.Sms
						.getDefaultSmsPackage(mainActivity);
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, content.getText() + " "
						+ content.getLink());

				if (defaultSmsPackageName != null)
					sendIntent.setPackage(defaultSmsPackageName);

				startActivity(sendIntent);
			} else {
				Intent sendIntent = new Intent(
						android.content.Intent.ACTION_VIEW);
				sendIntent.setData(Uri.parse("sms:"));
				sendIntent.putExtra("sms_body", content.getText() + " "
						+ content.getLink());
				startActivity(sendIntent);
			}
		} catch (Exception e) {
			Timber.w("sendSms method Exception", e);
		}
	}

	final void shareViaEmail(final Referral content) {
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type narrows the handlers to mail apps.
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, content.getSubject());

			String emailBody = content.getText();
			// The body is built as HTML: the text, a line break, then the link wrapping the image
			// URL shown at 42x42. Html.fromHtml then converts it into styled text for EXTRA_TEXT.
			emailBody += "</br><a href=\"" + content.getLink() + "\">";
			emailBody += "<img src=\"" + content.getImageUrl()
					+ "\" height='42' width='42'></a>";
			emailIntent.putExtra(Intent.EXTRA_TEXT,
					android.text.Html.fromHtml("<html><body>" + emailBody
							+ "</body></html>"));
			startActivity(emailIntent);
		} catch (Exception e) {
			Timber.w("Share Email method Exception", e);
		}
	}

	final void copyLink(final Referral content) {
		try {
			// Below API 11 the legacy text ClipboardManager is used; otherwise the link is stored
			// as plain-text ClipData. The toast follows either path unless an exception is thrown.
			if (Build.VERSION.SDK_INT < 11) {
				android.text.ClipboardManager clipboard = (ClipboardManager) mainActivity
						.getSystemService(InviteFragment.this.mainActivity.CLIPBOARD_SERVICE);
				clipboard.setText(content.getLink());
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mainActivity
						.getSystemService(InviteFragment.this.mainActivity.CLIPBOARD_SERVICE);
				android.content.ClipData clip = android.content.ClipData
						.newPlainText("text label", content.getLink());
				clipboard.setPrimaryClip(clip);
			}
			Toast.makeText(mainActivity, "Link kopyaland\u0131", Toast.LENGTH_LONG)
					.show();
		} catch (Exception e) {
		}
	}

	final void shareViaLinkedIn(final Referral content) {
		try {
			Intent sharingIntent = createIntentForPackage("com.linkedin.android");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, content.getText() + " "
					+ content.getLink());
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, content.getSubject());
			startActivity(sharingIntent);
		} catch (Exception ex) {
		}
	}

	final void shareViaGooglePlus(final Referral content) {
		try {
			// PlusShare.Builder creates the share intent with the HTML-rendered text and the link
			// as the content URL; it is started for a result with request code 0.
			Intent shareIntent = new PlusShare.Builder(mainActivity).setText(
					Html.fromHtml(content.getText()))
					.setContentUrl(Uri.parse(content.getLink())).setType("text/plain")
					.getIntent();
			startActivityForResult(shareIntent, 0);

		} catch (Exception ex) {
		}
	}

	// Performs a linear scan over every installed application looking for an exact package-name
	// match; getAvailableContents calls it once for each gated target, so building the grid can
	// scan the list up to four times.
	public boolean isAppInstalled(String uri) {
		PackageManager pm = mainActivity.getPackageManager();
		boolean installed = false;
		List<ApplicationInfo> list = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : list) {
			if (packageInfo.packageName.equals(uri)) {
				installed = true;
				break;
			}
		}
		return installed;
	}

	// Queries activities that handle ACTION_SEND with text/plain and takes the first one whose
	// package name starts with the given string. Because the test is a prefix match, longer
	// package names that begin with it also match. It returns null when nothing matches.
	public Intent createIntentForPackage(final String packageName) {
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		Intent desiredIntent = null;
		PackageManager pm = mainActivity.getPackageManager();
		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		for (ResolveInfo ri : resInfo) {
			String currentPackageName = ri.activityInfo.packageName;
			if (currentPackageName != null
					&& currentPackageName.startsWith(packageName)) {
				ActivityInfo activity = ri.activityInfo;
				ComponentName name = new ComponentName(
						activity.applicationInfo.packageName, activity.name);
				// The returned intent is the query intent itself, pointed at the matched component
				// and flagged to start in a new task.
				desiredIntent = sendIntent;
				desiredIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				desiredIntent.setComponent(name);
				break;
			}
		}
		return desiredIntent;
	}
	
	@Override
	public void onResume() {
		// Each time the fragment resumes, it updates MainActivity's menu indicators and bar title
		// and closes the drawer, so the page always reappears with the drawer shut.
		mainActivity.hideMenuIcons();
		mainActivity.animateMenuItems();
		mainActivity.inviteMenuImage.setVisibility(View.VISIBLE);
		mainActivity.inviteMenuText.clearAnimation();
		mainActivity.openBarTextView("ARKADA\u015eINI DAVET ET");
		drawerLayout.closeDrawer(rightMenu);
		super.onResume();
	}
}
