/*
 * Drives the first checkout step: the user either picks a saved address, fills a new-address form
 * with linked city, town, district and street spinners, or picks a delivery point, and the choice
 * is sent to the server before the activity shows the delivery step. onCreateView wires the views
 * and starts the delivery-point and saved-address requests, while initViews starts the city
 * request and, from the session, separate requests for the saved town, district and street lists.
 * restoreSelection waits until all four lists and the session flag are in before it preselects the
 * saved location. When the session has no phone number, savePhoneNumber posts one and opens a
 * verification screen, and onActivityResult then resumes the address form, the delivery point or
 * the checkout load according to the returned flag. All requests share the activity's loading
 * dialog, and the select and submit success handlers move the activity's step header to step two.
 */
package com.weldavel.controller.checkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weldavel.R;
import com.weldavel.adapter.LocationSpinnerAdapter;
import com.weldavel.controller.product.BasketActivity;
import com.weldavel.controller.InformationActivity;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.controller.UnverifiedPhoneActivity;
import com.weldavel.model.Address;
import com.weldavel.model.Checkout;
import com.weldavel.model.Option;
import com.weldavel.model.ProfileInfo;
import com.weldavel.model.UserSession;
import com.weldavel.network.WeldavelClient;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.tools.PhoneNumberFormattingWatcher;
import com.weldavel.tools.WeldavelUtils;

import util.log.Logger;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checkout step one. The user either picks a saved or new address or picks a delivery point, and
 * the two options are kept mutually exclusive. A successful choice moves the checkout to the
 * delivery step and marks step two as active.
 */
public class CheckoutAddressFragment extends Fragment implements View.OnClickListener,
        CheckoutPriceListener {

    /**
     * Opening the address option collapses the delivery-point container and clears
     * deliveryPointOptionSelected; opening the delivery-point option does the reverse, but only
     * once deliveryPointEnabled is true.
     */
    boolean addressOptionSelected = false;
    boolean deliveryPointOptionSelected = false;
    /**
     * Stays false until loadDeliveryPoints gets at least one point back; while it is false,
     * toggleDeliveryPointOption does not expand the delivery-point container or touch the address
     * option.
     */
    boolean deliveryPointEnabled = false;

    LinearLayout addressOption; // adres
    ImageView addressOptionCheck;
    LinearLayout addressOptionContainer;

    LinearLayout deliveryPointOption; // teslimat noktasi
    ImageView deliveryPointOptionCheck;
    /**
     * Children are added in this order: a title, the phone block when the session has no phone
     * number, a 1dp divider, then one row per delivery point.
     */
    LinearLayout deliveryPointContainer; // filled dynamically

    // noktaya gelsin seceneginde gosterilen telefon
    EditText pointPhoneInput;
    /**
     * pointPhoneInput, this button and the point SMS views are assigned only when the session had
     * no phone number when loadDeliveryPoints ran; selectDeliveryPointWithPhone reads
     * pointPhoneInput only in that same case.
     */
    ImageButton pointPhoneTipButton;
    /**
     * Created for each location search in startLocationUpdates; stopLocationUpdates cancels it and
     * sets it back to null.
     */
    Timer timer;
    /**
     * Grows with every reloadAddresses call and is never cleared; each address row keeps its own
     * index into this list.
     */
    ArrayList<ProfileInfo> addresses;
    /**
     * Filled in server order; the row click handlers and the pointIndex returned to
     * onActivityResult both index into this list.
     */
    ArrayList<Address> deliveryPoints;
    LinearLayout pointPhoneWrapper;
    View pointPhoneContainer; // the same block as pointPhoneWrapper

    // Data for Adres Ekle view
    String addressName;
    /**
     * addressName, siteName and addressNote are copied from the form by saveAddress and read later
     * by submitAddress, possibly after phone verification, so they hold the text as it was when
     * the save button was tapped.
     */
    String siteName;
    String addressNote;
    /**
     * Each option list gets a placeholder at index 0 from its populate method, so a spinner
     * position is also an index into its list.
     */
    ArrayList<Option> cities;
    ArrayList<Option> towns;
    ArrayList<Option> districts;
    ArrayList<Option> streets;
    /**
     * -1 means nothing chosen for city, town and district; the street placeholder uses 0 instead,
     * so selectedStreetId is 0 when no street is picked.
     */
    int selectedCityId = -1;
    int selectedTownId = -1;
    int selectedDistrictId = -1;
    int selectedStreetId = -1;
    /**
     * Each flag marks that its list has arrived; restoreSelection returns early until all four are
     * true and userLoaded is still set.
     */
    boolean citiesLoaded;
    boolean townsLoaded;
    boolean districtsLoaded;
    boolean streetsLoaded;

    /**
     * Filled only by the AtFirst loaders for the session's saved location; restoreSelection passes
     * them to the populate methods, which insert the placeholder into these same lists.
     */
    ArrayList<Option> initialDistricts = new ArrayList<>();
    ArrayList<Option> initialTowns = new ArrayList<>();
    ArrayList<Option> initialStreets = new ArrayList<>();
    /**
     * True while a saved location is still waiting to be restored; restoreSelection clears it
     * after its one full run, so later calls stop at its guard.
     */
    boolean userLoaded;
    /**
     * Gates the district and street listeners, so selections reported before restoreSelection has
     * run are not recorded.
     */
    boolean initialized = false;

    CheckoutActivity activity;
    View addAddressView; // yeni adres view

    TextView findLocationView;

    EditText addressNameInput;
    Spinner citySpinner;
    Spinner townSpinner;
    Spinner districtSpinner;
    Spinner streetSpinner;
    EditText siteInput;
    EditText descriptionInput;
    EditText phoneInput;
    LinearLayout phoneWrapper;
    LinearLayout tooltipLayout;
    ImageButton addressTipButton;
    ImageButton phoneTipButton;
    Button saveButton;

    TextView totalPriceView;
    TextView discountPriceView;
    TextView promotionTextView;

    private PhoneNumberFormattingWatcher pointPhoneWatcher;
    private PhoneNumberFormattingWatcher addressPhoneWatcher;

    /**
     * Obtained in initViews; stopLocationUpdates calls it even when no search was started, for
     * example from onDestroy.
     */
    LocationManager locationManager;
    LocationListener locationListener;

    /**
     * SMS consent flags, each flipped by its check image and sent as permitSms by savePhoneNumber
     * for the point phone or the address phone.
     */
    boolean pointPermitSms = false;
    boolean addressPermitSms = false;
    ImageView pointSmsCheck;
    ImageView addressSmsCheck;
    LinearLayout pointSmsWrapper;
    LinearLayout addressSmsWrapper;

    /**
     * Counter behind showLoading and hideLoading, used by the three AtFirst requests so the dialog
     * stays up until the last of them finishes.
     */
    private int loadingCount = 0;

    int cityIndex; // position of the chosen city
    int deliveryPointCount;
    int districtIndex;
    int itemCount;

    /**
     * Inflates the layout and caches the hosting CheckoutActivity before anything else, since
     * every helper below reads activity for its loading dialog, inflater and step header.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_checkout_address, container, false);
        activity = (CheckoutActivity) getActivity();

        addressOption = (LinearLayout) rootView.findViewById(R.id.checkout_address_fromAddress);
        addressOption.setOnClickListener(this);
        addressOptionCheck = (ImageView) rootView.findViewById(R.id.checkout_address_fromAddress_check);
        addressOptionContainer = (LinearLayout) rootView.findViewById(R.id.checkout_address_fromAddress_container);

        deliveryPointOption = (LinearLayout) rootView.findViewById(R.id.checkout_address_fromDeliveryPoint);
        deliveryPointOption.setOnClickListener(this);
        deliveryPointOptionCheck = (ImageView) rootView.findViewById(R.id.checkout_address_fromDeliveryPoint_check);
        deliveryPointContainer = (LinearLayout) rootView.findViewById(R.id.checkout_address_fromDeliveryPoint_container);
        addresses = new ArrayList<>();
        deliveryPoints = new ArrayList<>();
        // initViews has to run before loadDeliveryPoints: it looks up new_phone_number and
        // phone_sms_check across the whole root view, and once loadDeliveryPoints adds its
        // telephone block with the same ids inside deliveryPointContainer, a root-wide lookup
        // could match that block instead of the address form.
        initViews(rootView);
        // Both requests run at the same time and may finish in either order; reloadAddresses skips
        // showing the dialog when loadDeliveryPoints has already opened it.
        loadDeliveryPoints();
        reloadAddresses();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only the two option headers are registered with this listener in onCreateView; any other
        // id falls through the switch without effect.
        switch (v.getId()) {
            case R.id.checkout_address_fromAddress:
                toggleAddressOption();
                break;
            case R.id.checkout_address_fromDeliveryPoint:
                toggleDeliveryPointOption();
                break;
        }
    }

    /**
     * Closing collapses just the delivery-point container; opening also collapses and clears the
     * address option, so the two containers are not left expanded together.
     */
    final void toggleDeliveryPointOption() {
        if (deliveryPointOptionSelected) {
            WeldavelUtils.collapse(deliveryPointContainer);
            deliveryPointOptionCheck.setImageResource(R.drawable.unchecked);
        } else {
            if (deliveryPointEnabled) {
                WeldavelUtils.expand(deliveryPointContainer);
                deliveryPointOptionCheck.setImageResource(R.drawable.checked);

                WeldavelUtils.collapse(addressOptionContainer);
                addressOptionCheck.setImageResource(R.drawable.unchecked);
                addressOptionSelected = false;
            }
        }
        deliveryPointOptionSelected = !deliveryPointOptionSelected;
    }

    /**
     * Counterpart of toggleDeliveryPointOption with no enabled check, so the address list can be
     * opened whether or not saved addresses have loaded.
     */
    final void toggleAddressOption() {
        if (addressOptionSelected) {
            WeldavelUtils.collapse(addressOptionContainer);
            addressOptionCheck.setImageResource(R.drawable.unchecked);
        } else {
            WeldavelUtils.expand(addressOptionContainer);
            addressOptionCheck.setImageResource(R.drawable.checked);

            WeldavelUtils.collapse(deliveryPointContainer);
            deliveryPointOptionCheck.setImageResource(R.drawable.unchecked);
            deliveryPointOptionSelected = false;
        }
        addressOptionSelected = !addressOptionSelected;
    }

    /**
     * Rebuilds deliveryPointContainer and fills it with the delivery points the server returns for
     * the session's city; each row, when clicked, goes through selectDeliveryPointWithPhone.
     */
    private void loadDeliveryPoints() {
        activity.loadingDialog.show();
        // Clearing the container first keeps the title, phone block and rows from being added
        // twice if this runs again.
        deliveryPointContainer.removeAllViews();

        TextView tv = (TextView) activity.getLayoutInflater().inflate(R.layout.checkout_title_text, null);
        tv.setText("TESLİMAT NOKTASI\nADRESİ SEÇİNİZ:");
        deliveryPointContainer.addView(tv);

        // The phone block appears only for a user with no phone on the session, because such a
        // user has to pass through savePhoneNumber before a delivery point can be sent.
        if (WeldavelApplication.getInstance().getSession().getPhoneNumber() == null) {
            pointPhoneWrapper = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.telephone_container, null);
            deliveryPointContainer.addView(pointPhoneWrapper);
            pointPhoneContainer = pointPhoneWrapper;

            pointPhoneInput = (EditText) deliveryPointContainer.findViewById(R.id.new_phone_number);
            pointPhoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                }
            });
            pointPhoneWatcher = new PhoneNumberFormattingWatcher();

            // Turning off long press removes the text selection menu, so input reaches the field
            // by typing, where the formatting watcher sees each change.
            pointPhoneInput.setLongClickable(false);
            pointPhoneInput.addTextChangedListener(pointPhoneWatcher);

            pointPhoneTipButton = (ImageButton) deliveryPointContainer.findViewById(R.id.point_phone_tip);
            // The tip button shows or hides the point SMS consent block and swaps between the
            // tooltipbottom and tooltiptop drawables, which are loaded once when this listener is
            // created.
            pointPhoneTipButton.setOnClickListener(new View.OnClickListener() {
                final Drawable hiddenDrawable = getResources().getDrawable(R.drawable.tooltiptop);
                final Drawable visibleDrawable = getResources().getDrawable(R.drawable.tooltipbottom);

                public void onClick(View v) {
                    if (v.getId() == R.id.point_phone_tip) {
                        // pointSmsWrapper is assigned a few lines below; this read happens only on
                        // a click, after loadDeliveryPoints has finished setting it.
                        if (pointSmsWrapper.getVisibility() == View.GONE) {
                            pointSmsWrapper.setVisibility(View.VISIBLE);
                            // Clearing the background leaves only the image drawable visible on
                            // the button.
                            pointPhoneTipButton.setBackgroundResource(0);
                            pointPhoneTipButton.setImageDrawable(visibleDrawable);
                        } else {
                            pointSmsWrapper.setVisibility(View.GONE);
                            pointPhoneTipButton.setBackgroundResource(0);
                            pointPhoneTipButton.setImageDrawable(hiddenDrawable);
                        }
                    }
                }
            });

            pointSmsCheck = (ImageView) deliveryPointContainer.findViewById(R.id.phone_sms_check);
            pointSmsWrapper = (LinearLayout) deliveryPointContainer.findViewById(R.id.pointPermitSMSWrapper);

            pointSmsCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips pointPermitSms and shows the matching check image; the flag
                    // is what savePhoneNumber sends as permitSms for a delivery point.
                    if (pointPermitSms) {
                        ((ImageView) v).setImageResource(R.drawable.unchecked);
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.checked);
                    }
                    pointPermitSms = !pointPermitSms;
                }
            });
        }

        // A divider 1dp high separates the header part from the point rows; dpToPx converts the
        // height to pixels for this screen's density.
        View ruler = new View(activity);
        ruler.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1)));
        ruler.setBackgroundResource(R.color.divider);
        deliveryPointContainer.addView(ruler);

        int cityId = WeldavelApplication.getInstance().getSession().getCityId();
        // Points are requested for the city stored on the session; for example cityId 34 gives the
        // path delivery-points/34/.
        WeldavelClient.get(activity, "delivery-points/" + cityId + "/", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONObject dataItem;
                    JSONArray data = response.getJSONArray("data");

                    // deliveryPointCount also bounds the second loop, which reads
                    // deliveryPoints.get(i); that lines up with the rows only because
                    // deliveryPoints starts empty after onCreateView.
                    deliveryPointCount = data.length();
                    for (int i = 0; i < deliveryPointCount; i++) {
                        dataItem = data.getJSONObject(i);
                        Address address = new Address(dataItem);
                        deliveryPoints.add(address);
                    }
                    deliveryPointEnabled = deliveryPointCount > 0; // the option opens once points came back

                    // List delivery points
                    for (int i = 0; i < deliveryPointCount; i++) {
                        Address address = deliveryPoints.get(i);
                        LinearLayout addressItem = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.delivery_point_item, null);
                        // The loop index is copied into a final local so each row's click handler
                        // keeps its own position in deliveryPoints.
                        final int index = i;
                        addressItem.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Clicks go through the phone check first, so a user without a
                                // phone number is asked for one before the point is sent.
                                selectDeliveryPointWithPhone(index);
                            }
                        });

                        ImageView addressOptionCheck = (ImageView) addressItem.findViewById(R.id.checkout_deliveryPointapproval_icon);
                        addressOptionCheck.setImageResource(R.drawable.checked);

                        String strAddress = address.getDeliveryPointTooltip();

                        TextView tv = (TextView) addressItem.findViewById(R.id.address_item_text);
                        // The tooltip text is preferred; when it is null or empty the row falls
                        // back to the point's name with the Sipariş Gönder line under it.
                        if (strAddress != null && !strAddress.isEmpty()) {
                            tv.setText(strAddress);
                        } else {
                            tv.setText(address.getName() + "\nSipariş Gönder");
                        }
                        deliveryPointContainer.addView(addressItem);

                    }
                } catch (Exception e) {
                    // A parse error stops adding rows but still hides the loading dialog below.
                    // The failure path shows the server error and hides the dialog too.
                    Logger.error(e, "loadDeliveryPoints method JSONException");
                }
                activity.loadingDialog.hide();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorRes) {
                Logger.error(e, "loadDeliveryPoints Failure method Exception");
                activity.loadingDialog.hide();
                // On failure deliveryPointEnabled stays false, so the delivery-point option does
                // not open.
                activity.showError(errorRes);
            }
        });
    }

    // reload address data on address page
    final void reloadAddresses() {
        // The dialog is shown only if it is not already up, since loadDeliveryPoints may have
        // opened it just before in onCreateView.
        if (!(activity.loadingDialog.isShowing()))
            activity.loadingDialog.show();
        // Keeps the first child of the address container and removes every row added by earlier
        // loads, so a reload does not show the same addresses twice.
        addressOptionContainer.removeViews(1, addressOptionContainer.getChildCount() - 1);
        WeldavelClient.get(activity, "/users/addresses", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONObject dataItem;
                    JSONArray data = response;
                    int count = data.length();
                    for (int i = 0; i < count; i++) {
                        dataItem = data.getJSONObject(i);
                        ProfileInfo profileInfo = new ProfileInfo(dataItem);
                        LinearLayout addressItem = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.address_item, null);

                        TextView tv = (TextView) addressItem.findViewById(R.id.address_item_text);
                        // A row shows the address text, or the address id when the server sent no
                        // text.
                        if (profileInfo.getAddressText() != null) {
                            tv.setText(profileInfo.getAddressText());
                        } else {
                            tv.setText(profileInfo.getAddressId());
                        }
                        // Taking size() before add gives each row the position of its own
                        // ProfileInfo; since addresses is not cleared on reload, a second load of
                        // 3 addresses after a first load of 3 gives its rows the indexes 3, 4 and
                        // 5.
                        final int index = addresses.size();
                        addresses.add(profileInfo);
                        addressItem.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectAddress(index);
                            }
                        });

                        addressOptionContainer.addView(addressItem);
                    }

                } catch (Exception e) {
                    Logger.error(e, "reloadAddresses method Exception");
                }

                // Dismissed only if still showing, since another request sharing the dialog may
                // have closed it already.
                if (activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject responseString) {
                Logger.error(e, "reloadAddresses Failure method Exception");
                activity.loadingDialog.dismiss();
            }
        });
    }

    /**
     * Converts density-independent pixels to whole pixels using the display density; the cast
     * truncates, so 1dp becomes 2px at density 2.0 but 1px at density 1.5, where the raw value 1.5
     * drops to 1.
     */
    protected int dpToPx(int dp) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Sends the chosen saved address to the checkout. On success it refreshes the summary, marks
     * step two as active and shows the delivery step. A 601 status means the address is outside
     * the delivery area.
     */
    public void selectAddress(int index) {
        activity.loadingDialog.show();
        // deliveryPointSelected is false for a home address and true for a delivery point. The activity reads
        // it later in the checkout.
        activity.deliveryPointSelected = false;
        try {
            // An index out of range throws inside this try, which logs it and closes the loading
            // dialog instead of crashing the screen.
            String deliveryAddressId = addresses.get(index).getAddressId();
            String address = addresses.get(index).getAddressText();
            JSONObject object = new JSONObject();
            // The request body has a single addressId field; the address text goes only into the
            // analytics hit below.
            object.put("addressId", deliveryAddressId);


            AnalyticsHelper.sendCheckoutHit(WeldavelApplication.getInstance().getItemCache(), "Adres", address, 1);
            // The entity is encoded as UTF-8 explicitly, so any non-ASCII characters in the JSON
            // are sent intact.
            StringEntity entity = new StringEntity(object.toString(), "UTF-8");
            WeldavelClient.putJson(activity, "checkouts/addresses", entity, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The total price reload is started and the dialog closed before the header is
                    // moved to step two and the delivery step is shown; selectDeliveryPoint and
                    // submitAddress update the header the same way.
                    activity.loadTotalPrice();
                    activity.loadingDialog.dismiss();
                    activity.stepOne.setClickable(false);
                    activity.stepTwo.setClickable(true);
                    activity.stepOne.setBackgroundResource(R.drawable.checkout_box_radius);
                    activity.stepTwo.setBackgroundResource(R.drawable.checkout_box_activated_radius);
                    activity.stepThree.setBackgroundResource(R.drawable.checkout_box_radius);
                    activity.stepOneLabel.setVisibility(View.GONE);
                    activity.stepTwoLabel.setVisibility(View.VISIBLE);
                    activity.stepThreeLabel.setVisibility(View.GONE);
                    activity.showDeliveryStep(); // step two, as the step header now shows
                }

                // The loopj handler calls this overload when the error body parsed as JSON and the
                // String overload below when it did not; both treat status 601 the same way.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorRes) {
                    if (statusCode == 601) { // not deliverable
                        showNotDeliverableDialog();
                    } else {
                        activity.showError(errorRes);
                    }
                    activity.loadingDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorRes, Throwable e) {
                    Logger.error(e, "onFailure method");
                    if (statusCode == 601) { // not deliverable
                        showNotDeliverableDialog();
                    } else {
                        activity.showError(errorRes);
                    }
                    activity.loadingDialog.dismiss();
                }
            });
        } catch (Exception e) {
            Logger.error(e, "selectAddress method WeldavelClient Exception");
            try {
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
            } catch (Exception e2) {
                Logger.error(e2, "selectAddress method loadingDialog Exception");
            }
        }
    }

    /**
     * The message contains a tappable link that opens the service-area screen.
     * WeldavelUtils.enableLinks must run after dialog.show(), because the message TextView only
     * exists once the dialog is shown.
     */
    protected void showNotDeliverableDialog() {
        SpannableStringBuilder builder = new SpannableStringBuilder("Henüz bulunduğunuz bölgeye gönderim yapmıyoruz. Gönderim bölgelerimize ");
        // The link's Runnable calls openLocationAreas with this activity when the word is tapped.
        builder.append(WeldavelUtils.createLink("buradan", new Runnable() {
            @Override
            public void run() {
                WeldavelUtils.openLocationAreas(activity);
            }
        }));
        builder.append(" bakabilir, siparişinizi Ataşehir, İstanbul'daki teslimat noktamızdan kendiniz almayı seçebilirsiniz.");

        // The neutral button's listener is empty; AlertDialog closes itself on any button press,
        // so Tamam only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("İşleminiz tamamlanamadı")
                .setNeutralButton("Tamam", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setMessage(builder)
                .create();
        dialog.show();

        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        WeldavelUtils.enableLinks(messageView);
    }

    /**
     * Sends the chosen point's id in the URL with an empty body and, on success, moves the header
     * to step two as selectAddress does.
     */
    public void selectDeliveryPoint(int index) {
        activity.loadingDialog.show();
        // Set before the request is sent, so the flag reflects this choice even if the request
        // later fails.
        activity.deliveryPointSelected = true;
        try {
            // String.valueOf turns the numeric id into the path segment; for example id 12 gives
            // checkouts/delivery-points/12.
            final String deliveryPointId = String.valueOf(deliveryPoints.get(index).getId());

            AnalyticsHelper.sendCheckoutHit(WeldavelApplication.getInstance().getItemCache(), "Adres", deliveryPoints.get(index).getName(), 1);
            // An empty StringEntity is passed because the point is named in the path; its
            // constructor can throw, which the catch below handles by closing the dialog.
            WeldavelClient.putJson(activity, "checkouts/delivery-points/" + deliveryPointId, new StringEntity(""), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    activity.loadTotalPrice();
                    activity.loadingDialog.dismiss();
                    activity.stepOne.setClickable(false);
                    activity.stepTwo.setClickable(true);
                    activity.stepOne.setBackgroundResource(R.drawable.checkout_box_radius);
                    activity.stepTwo.setBackgroundResource(R.drawable.checkout_box_activated_radius);
                    activity.stepThree.setBackgroundResource(R.drawable.checkout_box_radius);
                    activity.stepOneLabel.setVisibility(View.GONE);
                    activity.stepTwoLabel.setVisibility(View.VISIBLE);
                    activity.stepThreeLabel.setVisibility(View.GONE);
                    activity.showDeliveryStep(); // step two, as the step header now shows
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorRes) {
                    // Status 601 maps to the not-deliverable dialog, as in selectAddress; other
                    // statuses show the server error.
                    if (statusCode == 601) { // not deliverable
                        showNotDeliverableDialog();
                    } else {
                        activity.showError(errorRes);
                    }
                    activity.loadingDialog.dismiss();
                }
            });
        } catch (Exception e) {
            Logger.error(e, "selectDeliveryPoint Exception");
            try {
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
            } catch (Exception e2) {
                Logger.error(e2, "selectDeliveryPoint loadingDialog Exception");
            }
        }
    }

    /**
     * Deletes a saved address; CheckoutAddressFragment$2 reloads the list afterwards.
     */
    void removeAddress(ProfileInfo address) {
        activity.loadingDialog.show();
        // The delete sends the address id with both billto and shipto set to true as request
        // parameters.
        RequestParams params = new RequestParams();
        params.add("addressId", address.getAddressId());
        params.add("billto", "true");
        params.add("shipto", "true");
        WeldavelClient.delete(activity, "users/addresses", params, new CheckoutAddressFragment$2(this, address.getAddressId()));
    }

    private void applyAddress(ProfileInfo address) {
        activity.loadingDialog.show();
        RequestParams params = new RequestParams();
        params.add("addressId", address.getAddressId());
        params.add("billto", "true");
        params.add("shipto", "true");
        final String addressId = address.getAddressId();
        WeldavelClient.delete(activity, "users/addresses", params, new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    activity.loadingDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    View view = activity.getLayoutInflater().inflate(R.layout.request_result, null);
                    builder.setView(view);
                    AlertDialog dialog = builder.create();
                    TextView messageView = (TextView) view.findViewById(R.id.result_message);
                    messageView.setText("Teşekkürler, Adresiniz onaylandı.");
                    view.findViewById(R.id.result_okButton).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            activity.loadTotalPrice();
                            activity.loadingDialog.dismiss();
                            activity.stepOne.setClickable(false);
                            activity.stepTwo.setClickable(true);
                            activity.stepOne.setBackgroundResource(R.drawable.checkout_box_radius);
                            activity.stepTwo.setBackgroundResource(R.drawable.checkout_box_activated_radius);
                            activity.stepThree.setBackgroundResource(R.drawable.checkout_box_radius);
                            activity.stepOneLabel.setVisibility(View.GONE);
                            activity.stepTwoLabel.setVisibility(View.VISIBLE);
                            activity.stepThreeLabel.setVisibility(View.GONE);
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    Logger.error(e, "applyAddress method JSONException");
                    activity.loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorRes) {
                Logger.error(e, "applyAddress method Failure");
                activity.showError(errorRes);
                activity.loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 500 is the phone verification started by savePhoneNumber. On OK the address
        // list is refreshed and the unavailable-product check then continues into loadCheckout,
        // or the verification screen hands back its flag and the form or the point goes on. A
        // result of 601 means the address could not be delivered to.
        if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
            reloadAddresses();
            // Missing result data gives flag 0, which falls through to the unavailable-product
            // check.
            int flag = data != null ? data.getIntExtra("flag", 0) : 0;
            if (flag == 1) {
                submitAddress();
            } else if (flag == 2) {
                // The phone has just gone through verification, so the point is sent directly
                // rather than through selectDeliveryPointWithPhone, which would read the point
                // phone field again.
                selectDeliveryPoint(data.getIntExtra("pointIndex", 0));
            } else {
                checkUnavailableProducts("checkCheckoutAddress", 0);
            }
        } else if (requestCode == 500 && resultCode == 601) {
            reloadAddresses();
            showNotDeliverableDialog();
        }
    }

    /**
     * Reads the checkout from the first element of data. If it has items, the user goes either to
     * InformationActivity (when the activity reports the checkout as finished) or to the delivery
     * step. An empty basket only shows an alert.
     */
    private void loadCheckout() {
        // Fetches the current checkout to decide between finishing the order flow, showing the
        // delivery step and warning about an empty basket.
        activity.loadingDialog.show();
        WeldavelClient.get(activity, "checkouts", null, new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    JSONObject dataItem;
                    JSONArray data = response.getJSONArray("data");
                    // Only the first element of data is read; an empty data array throws here and
                    // ends in the logging catch below.
                    dataItem = data.getJSONObject(0);

                    Checkout checkout = new Checkout(dataItem);
                    if (checkout.getItems() != null && checkout.getItems().size() > 0) {
                        // checkoutFinished is decided by the activity; when it is true
                        // InformationActivity is started and the checkout activity finished, so
                        // Back does not return to it.
                        if (activity.checkoutFinished()) {
                            Intent checkoutIntent = new Intent(activity, InformationActivity.class);
                            startActivity(checkoutIntent);
                            activity.finish();
                        } else {
                            activity.loadingDialog.dismiss();
                            activity.showDeliveryStep(); // step two, as the step header now shows
                        }
                    } else {
                        activity.loadingDialog.dismiss();
                        activity.showAlert("Dikkat!", "Alışveriş sepetinizde ürün bulunmamaktadır.", null);
                    }
                } catch (Exception e) {
                    Logger.error(e, "loadCheckout method JSONException");

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorRes) {
                Logger.error(throwable, "loadCheckout method Failure");
                activity.showError(errorRes);
                activity.loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorRes, Throwable throwable) {
                Logger.error(throwable, "loadCheckout method Failure");
                activity.showError(errorRes);
                activity.loadingDialog.dismiss();
            }
        });
    }

    // --------------- init views begin -------------------------
    private void initViews(View view) {
        // Finds and wires the new-address form, the spinner chain and the price labels, then
        // starts the city request and, when a session exists, the three requests for the saved
        // location.
        addAddressView = view.findViewById(R.id.checkout_address_add);

        findLocationView = (TextView) view.findViewById(R.id.address_findLocation);
        findLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts one location search; startLocationUpdates first checks that
                // location services are on.
                startLocationUpdates();
            }
        });

        addressNameInput = (EditText) view.findViewById(R.id.address_name);
        citySpinner = (Spinner) view.findViewById(R.id.address_city);
        townSpinner = (Spinner) view.findViewById(R.id.address_town);
        districtSpinner = (Spinner) view.findViewById(R.id.address_district);
        streetSpinner = (Spinner) view.findViewById(R.id.address_street);
        siteInput = (EditText) view.findViewById(R.id.address_site);
        descriptionInput = (EditText) view.findViewById(R.id.address_description);

        phoneInput = (EditText) view.findViewById(R.id.new_phone_number);
        addressPhoneWatcher = new PhoneNumberFormattingWatcher();

        phoneWrapper = (LinearLayout) view.findViewById(R.id.new_phone_wrapper);
        phoneInput.addTextChangedListener(addressPhoneWatcher);
        phoneInput.setLongClickable(false);

        addressSmsWrapper = (LinearLayout) view.findViewById(R.id.sms_check_wrapper);
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });
        // A user who already has a phone on the session sees neither the phone field nor the SMS
        // consent block; saveAddress then skips the phone step as well.
        if (WeldavelApplication.getInstance().getSession().getPhoneNumber() != null) {
            phoneWrapper.setVisibility(View.GONE);
            addressSmsWrapper.setVisibility(View.GONE);
        }

        addressSmsCheck = (ImageView) view.findViewById(R.id.phone_sms_check);

        // Each tap flips addressPermitSms and shows the matching check image; savePhoneNumber
        // sends this flag when the phone comes from the address form.
        addressSmsCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addressPermitSms) {
                    ((ImageView) v).setImageResource(R.drawable.unchecked);
                } else {
                    ((ImageView) v).setImageResource(R.drawable.checked);
                }
                addressPermitSms = !addressPermitSms;
            }

        });

        phoneTipButton = (ImageButton) view.findViewById(R.id.new_address_telephone_tip);

        // Same toggle as the point phone tip, here showing or hiding the address form's SMS
        // consent block.
        phoneTipButton.setOnClickListener(new View.OnClickListener() {
            final Drawable hiddenDrawable = getResources().getDrawable(R.drawable.tooltiptop);
            final Drawable visibleDrawable = getResources().getDrawable(R.drawable.tooltipbottom);

            public void onClick(View v) {
                if (v.getId() == R.id.new_address_telephone_tip) {

                    if (addressSmsWrapper.getVisibility() == View.GONE) {

                        addressSmsWrapper.setVisibility(View.VISIBLE);
                        phoneTipButton.setBackgroundResource(0);
                        phoneTipButton.setImageDrawable(visibleDrawable);
                    } else {
                        addressSmsWrapper.setVisibility(View.GONE);
                        phoneTipButton.setBackgroundResource(0);
                        phoneTipButton.setImageDrawable(hiddenDrawable);

                    }

                }

            }

        });
        addressTipButton = (ImageButton) view.findViewById(R.id.open_address_tip_before);
        tooltipLayout = (LinearLayout) view.findViewById(R.id.tooltip_linear);

        // Shows or hides the address tooltip block, swapping between the tooltipbottom and
        // tooltiptop drawables loaded when this listener is created.
        addressTipButton.setOnClickListener(new View.OnClickListener() {
            final Drawable hiddenDrawable = getResources().getDrawable(R.drawable.tooltiptop);
            final Drawable visibleDrawable = getResources().getDrawable(R.drawable.tooltipbottom);

            public void onClick(View v) {
                if (v.getId() == R.id.open_address_tip_before) {
                    if (tooltipLayout.getVisibility() == View.GONE) {

                        tooltipLayout.setVisibility(View.VISIBLE);
                        addressTipButton.setBackgroundResource(0);
                        addressTipButton.setImageDrawable(visibleDrawable);
                    } else {
                        tooltipLayout.setVisibility(View.GONE);
                        addressTipButton.setBackgroundResource(0);
                        addressTipButton.setImageDrawable(hiddenDrawable);
                    }

                }
            }

        });
        saveButton = (Button) view.findViewById(R.id.address_save);
        saveButton.setText("Bu Adrese Gönder");
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // saveAddress checks the form and either submits it or, for a user without a
                // phone, saves the number first.
                saveAddress();
            }
        });

        // selection listeners
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder sits at position 0 with id -1, so the position maps straight
                // into cities; the comparison below ignores a repeat of the current city, such as
                // the event fired after restoreSelection selects it.
                int cityId = cities.get(position).getOptionId();
                // A new city clears the town, district and street ids, empties and disables their
                // spinners, then loads towns; for example moving from city 34 to city 6 drops any
                // town chosen under 34 before the towns of 6 arrive.
                if (selectedCityId != cityId) {
                    selectedCityId = cityId;
                    selectedTownId = -1;
                    selectedDistrictId = -1;
                    selectedStreetId = -1;
                    townSpinner.setEnabled(false);
                    districtSpinner.setEnabled(false);
                    streetSpinner.setEnabled(false);

                    // The populate calls replace the lists with placeholder-only ones, so later
                    // selections on the lower spinners cannot index into the previous city's
                    // entries.
                    populateTownSpinner(new ArrayList<Option>());
                    populateDistrictSpinner(new ArrayList<Option>());
                    populateStreetSpinner(new ArrayList<Option>());

                    loadTowns(cityId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        townSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same chain one level down: a new town clears district and street and loads the
                // districts of that town.
                int townId = towns.get(position).getOptionId();
                if (selectedTownId != townId) {
                    selectedTownId = townId;
                    selectedDistrictId = -1;
                    selectedStreetId = -1;
                    districtSpinner.setEnabled(false);
                    streetSpinner.setEnabled(false);
                    populateDistrictSpinner(new ArrayList<Option>());
                    populateStreetSpinner(new ArrayList<Option>());
                    loadDistricts(townId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // District and street events reported before restoreSelection has set initialized
                // are ignored, so selections fired while the spinners are being filled do not
                // start street loads.
                if (initialized) {
                    int districtId = districts.get(position).getOptionId();
                    if (selectedDistrictId != districtId) {
                        selectedDistrictId = districtId;
                        selectedStreetId = -1;
                        streetSpinner.setEnabled(false);
                        populateStreetSpinner(new ArrayList<Option>());
                        loadStreets(districtId);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        streetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (initialized) {
                    // Choosing a street only records its id; there is no lower level to load.
                    selectedStreetId = streets.get(position).getOptionId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // city data
        populateCitySpinner(new ArrayList<Option>());
        // Every spinner starts with only its placeholder; the three lower ones stay disabled until
        // their parent's list arrives.
        populateTownSpinner(new ArrayList<Option>());
        townSpinner.setEnabled(false);
        populateDistrictSpinner(new ArrayList<Option>());
        districtSpinner.setEnabled(false);
        populateStreetSpinner(new ArrayList<Option>());
        streetSpinner.setEnabled(false);
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // loadCities and the AtFirst loaders run at the same time; whichever finishes last passes
        // all guards in restoreSelection.
        loadCities();

        //init if we already have default address
        if (WeldavelApplication.getInstance().getSession() != null) {
            userLoaded = true; // the session holds the saved location restoreSelection applies
            // The three lower lists are fetched for the saved city, town and district at once,
            // without waiting for the parent lists, and land in the initial lists instead of the
            // spinners.
            loadTownsAtFirst(WeldavelApplication.getInstance().getSession().getCityId());
            loadDistrictsAtFirst(WeldavelApplication.getInstance().getSession().getTownId());
            loadStreetsAtFirst(WeldavelApplication.getInstance().getSession().getDistrictId());
        }

        // price labels init
        totalPriceView = (TextView) view.findViewById(R.id.checkout_total_price_amount);
        // The total starts from the activity's current total; updateDiscountPrice,
        // updatePromotionPrice and resetPrices change it later.
        totalPriceView.setText(activity.getTotalPrice());
        discountPriceView = (TextView) view.findViewById(R.id.checkout_discount_price_amount);
        promotionTextView = (TextView) view.findViewById(R.id.checkout_promotion_coupon_text);
    }

    /**
     * A screen view is sent on every start, so each return to this screen is counted again.
     */
    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.sendScreenView("Alışverişi Tamamla - Adres Bilgileri");
    }

    // check location before starting location updates
    final void startLocationUpdates() {
        // With location services off the user is offered the system location settings, and no
        // search starts in this case.
        if (!(WeldavelUtils.isLocationEnabled(activity))) { // check if there is a location service
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case Dialog.BUTTON_POSITIVE: // yes
                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                    CheckoutActivity.CHECK_LOCATION_SERVICE_REQUEST_CODE);
                            break;
                        case Dialog.BUTTON_NEGATIVE: // no
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Konum Ayarlarınız Kapalı");
            builder.setMessage("Konum ayarlarınız açık olmadığı için bulunduğunuz yeri tespit edemiyoruz.\n\nKonum ayarlarını açmak ister misiniz?");
            builder.setPositiveButton("Evet", listener);
            builder.setNegativeButton("Hayır", listener);
            builder.show();
        } else {
            // With location on, a search runs until the first fix or until the timer fires,
            // whichever comes first; both paths call stopLocationUpdates.
            activity.loadingDialog.show();
            timer = new Timer();
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // The first fix ends the search at once: updates are removed and the timer
                    // cancelled, so the not-found message does not appear.
                    stopLocationUpdates();
                    activity.loadingDialog.dismiss();
                }

                @Override
                public void onStatusChanged(String s, int status, Bundle bundle) {
                }

                @Override
                public void onProviderEnabled(String s) {
                }

                @Override
                public void onProviderDisabled(String s) {
                }
            };

            // The network provider is preferred over GPS, and a minimum time and distance of 0 ask
            // for updates as often as they come; with neither provider enabled no updates are
            // requested and only the timer runs.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            }

            // The task runs after 15000 ms, that is 15 seconds, on the timer's own background
            // thread, so the message dialog is posted to the UI thread; a null getActivity() means
            // the fragment is detached and no message is shown.
            timer.schedule(new TimerTask() {
                public void run() {
                    stopLocationUpdates();
                    if (activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                    }
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            WeldavelUtils.showMessageDialog(activity, "Konum Bulunamadı!", "Lütfen konum verilerini manuel olarak girin.");
                        }
                    });
                }
            }, 15000);
        }
    }

    /**
     * The cart items are fetched on every resume, with the loading dialog up until the request
     * returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadShoppingCartItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A location search still running ends with the screen: no fix or timeout comes after it.
        stopLocationUpdates();
    }

    /**
     * removeUpdates throws for a null listener, for example when no search was ever started, so
     * the call is wrapped; setting the timer to null makes a repeated call skip the cancel.
     */
    final void stopLocationUpdates() {
        try {
            locationManager.removeUpdates(locationListener);
        } catch (Exception e) {
            Logger.error(e, "stopLocationUpdateAndTimer method locManager  Exception");
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    // -------------------------- Address related functions begin ---------------------------------
    // load cities
    private void loadCities() {
        // Fetches all cities, fills the city spinner and sets citiesLoaded before trying
        // restoreSelection; a parse error is logged and citiesLoaded stays false.
        try {
            activity.loadingDialog.show();
            WeldavelClient.get(activity, "locations/cities", null, new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    try {
                        // This local list hides the field of the same name; populateCitySpinner
                        // then stores it in the field after adding the placeholder.
                        ArrayList<Option> cities = new ArrayList<Option>();
                        JSONObject responseObject;
                        JSONArray data = response;
                        int count = data.length();
                        for (int i = 0; i < count; i++) {
                            responseObject = data.getJSONObject(i);
                            Option option = new Option(responseObject);
                            cities.add(option);
                        }
                        populateCitySpinner(cities);
                        citiesLoaded = true;
                        restoreSelection();
                    } catch (Exception e) {
                        Logger.error(e, "loadCities Success Json Exception");
                    }
                    activity.loadingDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable error) {
                    Logger.error(error, "loadCities method onFailure");
                    activity.loadingDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorRes) {
                    Logger.error(e, "loadCities method onFailure");
                    activity.loadingDialog.dismiss();
                }
            });
        } catch (Exception e) {
            Logger.error(e, "loadCities method  Exception");
            try {
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
            } catch (Exception e1) {
            }
        }
    }

    /**
     * The given list itself is changed and kept: the placeholder is inserted at index 0 and
     * selectedCityId reset, so [A, B] becomes [İl Seçiniz, A, B] and spinner position 2 means B.
     */
    protected void populateCitySpinner(ArrayList<Option> options) {
        cities = options;
        Option firstItem = new Option();
        firstItem.setOptionName("İl Seçiniz");
        firstItem.setOptionId(-1);
        cities.add(0, firstItem);
        selectedCityId = -1;
        LocationSpinnerAdapter adapter = new LocationSpinnerAdapter(activity, R.layout.spinner_form, cities);
        citySpinner.setAdapter(adapter);
    }

    // load towns for a city
    protected void loadTowns(int cityId) {
        // Called from the city listener; unlike loadTownsAtFirst it fills the town spinner
        // directly and enables it.
        try {
            activity.loadingDialog.show();
            WeldavelClient.get(activity, "locations/towns/" + cityId, null, new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    try {
                        ArrayList<Option> towns = new ArrayList<Option>();
                        JSONObject responseObject;
                        JSONArray data = response;
                        int count = data.length();
                        for (int i = 0; i < count; i++) {
                            responseObject = data.getJSONObject(i);
                            Option option = new Option(responseObject);
                            towns.add(option);
                        }
                        populateTownSpinner(towns);
                        townSpinner.setEnabled(true);
                        townsLoaded = true;
                        // This call completes the restore only on the first load; once
                        // restoreSelection has run, userLoaded is false and the call returns at
                        // its guard.
                        restoreSelection();
                    } catch (Exception e) {
                        Logger.error(e, "loadTowns method JSONException");
                    }
                    activity.loadingDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable error) {
                    Logger.error(error, "loadTowns method onFailure");
                    activity.loadingDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorRes) {
                    Logger.error(e, "loadTowns method onFailure");
                    activity.loadingDialog.dismiss();
                }
            });
        } catch (Exception e) {
            Logger.error(e, "loadTowns method WeldavelClient Exception");
            try {
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
            } catch (Exception e1) {
                Logger.error(e, "loadTowns method loadingDialog Exception");
            }
        }
    }

    /**
     * Works like populateCitySpinner one level down: the list gets the İlçe Seçiniz placeholder
     * with id -1 and selectedTownId is reset.
     */
    protected void populateTownSpinner(ArrayList<Option> options) {
        towns = options;
        Option firstItem = new Option();
        firstItem.setOptionName("İlçe Seçiniz");
        firstItem.setOptionId(-1);
        towns.add(0, firstItem);
        selectedTownId = -1;
        LocationSpinnerAdapter adapter = new LocationSpinnerAdapter(activity, R.layout.spinner_form, towns);
        townSpinner.setAdapter(adapter);
    }

    // load districts for a town
    protected void loadDistricts(int townId) {
        // The spinner is filled outside the try, so after a parse error it still shows the
        // districts read before the error, and the district spinner is enabled in that case too.
        try {
            activity.loadingDialog.show();
            WeldavelClient.get(activity, "locations/districts/" + townId, null, new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    ArrayList<Option> districts = new ArrayList<Option>();
                    try {
                        JSONObject responseObject;
                        JSONArray data = response;
                        Option option;
                        int count = data.length();
                        for (int i = 0; i < count; i++) {
                            responseObject = data.getJSONObject(i);
                            option = new Option(responseObject);
                            districts.add(option);
                        }

                    } catch (Exception e) {
                        Logger.error(e, "loadDistricts Success Json Exception");
                    }

                    populateDistrictSpinner(districts);
                    districtSpinner.setEnabled(true);
                    activity.loadingDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorRes) {
                    Logger.error(e, "loadDistricts Failure method Exception");
                    activity.loadingDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable error) {
                    Logger.error(error, "loadDistricts method onFailure");
                    activity.loadingDialog.dismiss();
                }
            });
        } catch (Exception e) {
            Logger.error(e, "loadDistricts method WeldavelClient Exception");
            try {
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
            } catch (Exception e1) {
                Logger.error(e, "loadDistricts method loadingDialog Exception");
            }
        }
    }

    /**
     * Works like populateCitySpinner for districts, with the Mahalle Seçiniz placeholder and id
     * -1.
     */
    protected void populateDistrictSpinner(ArrayList<Option> options) {
        districts = options;
        Option firstItem = new Option();
        firstItem.setOptionName("Mahalle Seçiniz");
        firstItem.setOptionId(-1);
        districts.add(0, firstItem);
        selectedDistrictId = -1;
        LocationSpinnerAdapter adapter = new LocationSpinnerAdapter(activity, R.layout.spinner_form, districts);
        districtSpinner.setAdapter(adapter);
    }

    // load streets for a district
    protected void loadStreets(int districtId) {
        // Fills and enables the street spinner for the chosen district; after a parse error the
        // spinner stays as the district listener left it, with only the placeholder and disabled.
        try {
            activity.loadingDialog.show();
            WeldavelClient.get(activity, "locations/streets/" + districtId, null, new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    try {
                        JSONObject responseObject;
                        JSONArray data = response;
                        Option option;
                        ArrayList<Option> streets = new ArrayList<Option>();
                        int count = data.length();
                        for (int i = 0; i < count; i++) {
                            responseObject = data.getJSONObject(i);
                            option = new Option(responseObject);
                            streets.add(option);
                        }
                        populateStreetSpinner(streets);
                        streetSpinner.setEnabled(true);
                    } catch (Exception e) {
                        Logger.error(e, "loadStreets method Success JSON Exception");
                    }
                    activity.loadingDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorRes) {
                    Logger.error(e, "loadStreets method Failure Exception");
                    activity.loadingDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable error) {
                    Logger.error(error, "loadStreets method onFailure");
                    activity.loadingDialog.dismiss();
                }
            });
        } catch (Exception e) {
            Logger.error(e, "loadStreets method WeldavelClient Exception");
            try {
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
            } catch (Exception e1) {
                Logger.error(e, "loadStreets method loadingDialog Exception");
            }
        }
    }

    // populate streets spinner with given data
    protected void populateStreetSpinner(ArrayList<Option> options) {
        // The street placeholder uses id 0 rather than -1 and selectedStreetId is reset to 0, so
        // an address can be saved without a street and then sends streetId 0.
        streets = options;
        Option firstItem = new Option();
        firstItem.setOptionName("Cadde/Sokak Seçiniz");
        firstItem.setOptionId(0);
        streets.add(0, firstItem);
        selectedStreetId = 0;
        LocationSpinnerAdapter adapter = new LocationSpinnerAdapter(activity, R.layout.spinner_form, streets);
        streetSpinner.setAdapter(adapter);
    }

    // save address on api
    final void saveAddress() {
        // Reads the form into fields, then checks city, town, district and site in that order and
        // shows a toast for the first one missing; the street is not checked.
        addressName = addressNameInput.getText().toString();
        siteName = siteInput.getText().toString();
        addressNote = descriptionInput.getText().toString();

        // Clearing the field errors removes markers left from an earlier attempt; this method
        // itself reports problems by toast.
        addressNameInput.setError(null);
        siteInput.setError(null);

        // An empty name falls back to Ev Adresim, so the name is never sent empty.
        if (addressName == null || addressName.length() == 0) {
            addressName = "Ev Adresim";
        }

        if (selectedCityId == -1) {
            Toast.makeText(activity, "Lütfen ilinizi seçiniz!", Toast.LENGTH_SHORT).show();
        } else if (selectedTownId == -1) {
            Toast.makeText(activity, "Lütfen ilçenizi seçiniz!", Toast.LENGTH_SHORT).show();
        } else if (selectedDistrictId == -1) {
            Toast.makeText(activity, "Lütfen mahallenizi seçiniz!", Toast.LENGTH_SHORT).show();
        } else if (siteName == null || siteName.length() == 0) {
            Toast.makeText(activity, "Lütfen Bina ve Daire No giriniz!", Toast.LENGTH_SHORT).show();
        } else {
            if (WeldavelApplication.getInstance().getSession().getPhoneNumber() == null) {
                // The length test counts the text exactly as the formatting watcher left it in the
                // field, so 15 characters is the shortest entry accepted here; savePhoneNumber
                // later keeps only the digits.
                if (phoneInput.getText().toString().length() < 15) {
                    Toast.makeText(activity, "Lütfen Telefon numaranızı kontrol ediniz.", Toast.LENGTH_SHORT).show();
                } else {
                    // After verification onActivityResult sees flag 1 and calls submitAddress with
                    // the fields read at the top of this method.
                    savePhoneNumber(1, phoneInput.getText().toString(), 0, addressPermitSms);
                }
            } else {
                // With a phone already on the session the address is posted straight away.
                submitAddress();
            }
        }
    }

    // Saves the phone number, then opens phone verification; flag 1 comes from the address form, 2 from a delivery point
    private void savePhoneNumber(int flag, String phoneNumber, final int pointIndex, boolean checkSms) {
        activity.loadingDialog.show();
        JSONObject object = new JSONObject();
        try {
            // All non-digits are stripped, so a formatted entry such as 0 (532) 111 is sent as
            // 0532111.
            object.put("phoneNumber", phoneNumber.replaceAll("[^0-9]", ""));
            object.put("permitSms", checkSms);

            WeldavelClient.postJson(getActivity(), "checkout/phone", new StringEntity(object.toString()), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    activity.loadingDialog.hide();
                    // The session is marked as having an unverified phone before the verification
                    // screen opens.
                    WeldavelApplication.getInstance().getSession().setUnverifiedPhone(true);
                    Intent verify = new Intent(activity, UnverifiedPhoneActivity.class);

                    // Both branches use request code 500, which onActivityResult matches; flag and
                    // pointIndex are sent as extras so the result can name the action to resume,
                    // and any other flag opens no screen.
                    if (flag == 1) {
                        verify.putExtra("flag", 1);
                        verify.putExtra("fromPoint", false);
                        startActivityForResult(verify, 500);
                    } else if (flag == 2) {
                        verify.putExtra("flag", 2);
                        verify.putExtra("fromPoint", true);
                        verify.putExtra("pointIndex", pointIndex);
                        startActivityForResult(verify, 500);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Logger.error(throwable, "savePhoneNumber Method onFailure");
                    activity.loadingDialog.hide();
                    activity.showError(errorResponse);
                }
            });
        } catch (Exception e) {
            Logger.error(e, "savePhoneNumber Method JSONException");
            activity.loadingDialog.hide();
        }

    }

    /**
     * Posts the new address and selects it in one call. On success the steps move to delivery
     * before the confirmation alert is shown, and the loading dialog stays open until that alert
     * is dismissed.
     */
    final void submitAddress() {
        try {
            activity.loadingDialog.show();
            activity.deliveryPointSelected = false; // a home address, as in selectAddress

            JSONObject object = new JSONObject();
            object.put("addrName", addressName);
            // cityId goes out as a string, while the town, district and street ids go out as
            // numbers.
            object.put("cityId", String.valueOf(selectedCityId));
            object.put("townId", selectedTownId);
            object.put("districtId", selectedDistrictId);
            // streetId is 0 when no street was chosen, as set by populateStreetSpinner.
            object.put("streetId", selectedStreetId);
            object.put("addrNote", addressNote);

            // saveAddress already rejects an empty site and is the only place that stores
            // siteName, so on that path the field is always present.
            if (siteName != null && siteName.length() > 0) {
                object.put("siteName", siteName);
            }

            StringEntity entity = new StringEntity(object.toString(), "UTF-8");
            WeldavelClient.postJson(activity, "checkouts/addresses", entity, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    activity.stepOne.setClickable(false);
                    activity.stepTwo.setClickable(true);
                    activity.stepOne.setBackgroundResource(R.drawable.checkout_box_radius);
                    activity.stepTwo.setBackgroundResource(R.drawable.checkout_box_activated_radius);
                    activity.stepThree.setBackgroundResource(R.drawable.checkout_box_radius);
                    activity.stepOneLabel.setVisibility(View.GONE);
                    activity.stepTwoLabel.setVisibility(View.VISIBLE);
                    activity.stepThreeLabel.setVisibility(View.GONE);
                    activity.showDeliveryStep(); // step two, as the step header now shows
                    activity.showAlert("Tamamlandı!", "Adresiniz kaydedildi ve seçildi.", new AlertDialog.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            activity.loadingDialog.dismiss();
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorRes) {
                    if (statusCode == 601) { // not deliverable
                        activity.loadingDialog.dismiss();
                        showNotDeliverableDialog();
                    } else {
                        activity.loadingDialog.dismiss();
                        activity.showError(errorRes);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable error) {
                    if (statusCode == 601) { // not deliverable
                        activity.loadingDialog.dismiss();
                        showNotDeliverableDialog();
                    } else {
                        activity.loadingDialog.dismiss();
                        activity.showError(errorResponse);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(e, "sendRequest method Weldavel Client Exception");
            try {
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
            } catch (Exception e2) {
                Logger.error(e2, "sendRequest method loadingDialog Exception");
            }
        }
    }

    // restores the user's saved location once all initial lists are loaded
    final void restoreSelection() {
        // Runs through only on the call where the last of the four lists has arrived and
        // userLoaded is still true; earlier calls return at a guard.
        if (!citiesLoaded) return;
        if (!townsLoaded) return;
        if (!districtsLoaded) return;
        if (!streetsLoaded) return;
        if (!userLoaded) return;
        initialized = true;

        UserSession userSession = WeldavelApplication.getInstance().getSession();
        // Each level is selected only if the level above matched; for example a saved town missing
        // from initialTowns leaves districts and streets at their placeholders.
        if (selectSpinnerItem(userSession.getCityId(), cities, citySpinner)) {
            // selectedCityId is set after the spinner selection, so when the city listener reports
            // that selection it finds no change and keeps the restored towns instead of reloading
            // them.
            selectedCityId = userSession.getCityId();
            if (initialTowns.size() > 0) {
                townSpinner.setEnabled(true);
                // populateTownSpinner inserts the placeholder into initialTowns itself, so the
                // index selectSpinnerItem finds in that list matches the spinner position; the
                // same holds for districts below.
                populateTownSpinner(initialTowns);
                if (selectSpinnerItem(userSession.getTownId(), initialTowns, townSpinner)) {
                    selectedTownId = userSession.getTownId();
                    districtSpinner.setEnabled(true);
                    if (initialDistricts.size() > 0) {
                        populateDistrictSpinner(initialDistricts);
                        if (selectSpinnerItem(userSession.getDistrictId(), initialDistricts, districtSpinner)) {
                            selectedDistrictId = userSession.getDistrictId();
                            streetSpinner.setEnabled(true);
                            if (initialStreets.size() > 0) {
                                populateStreetSpinner(initialStreets);
                            }
                        }
                    }
                }
            }
        }
        // Clearing userLoaded stops later restoreSelection calls from loadCities or loadTowns,
        // which would otherwise insert a second placeholder into the initial lists.
        userLoaded = false;
        districtSpinner.post(new Runnable() {
            public void run() {
                initialized = true;
            }
        });
    }

    // select data on spinner by given id
    private boolean selectSpinnerItem(int id, ArrayList<Option> source, Spinner spinner) {
        // Selects the first option whose id equals the given one, without animation, and returns
        // true; a null list or no match returns false and leaves the spinner unchanged.
        if (source == null) return false;
        int count = source.size();
        for (int i = 0; i < count; i++) {
            if (source.get(i).getOptionId() == id) {
                spinner.setSelection(i, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the dialog only when the count goes from 0 to 1; for example three AtFirst requests
     * raise the count to 3 with a single show.
     */
    private void showLoading() {
        loadingCount++;
        if (loadingCount == 1) {
            activity.loadingDialog.show();
        }
    }

    /**
     * Dismisses once the count reaches 0 or below, so with three requests only the third
     * completion closes the dialog; the below-zero case is covered as well.
     */
    final void hideLoading() {
        loadingCount--;
        if (loadingCount <= 0) {
            try {
                activity.loadingDialog.dismiss();
            } catch (Exception e) {
                Logger.error(e, "decLoadingCount method Exception");
            }
        }
    }

    // load districts data for a town at the very first time
    protected void loadDistrictsAtFirst(int townId) {
        // Fills initialDistricts rather than the spinner and sets districtsLoaded; success, parse
        // error, either failure and the outer catch each call hideLoading once, matching the
        // showLoading above.
        try {
            showLoading();
            WeldavelClient.get(activity, "locations/districts/" + townId, null, new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    try {
                        JSONObject responseObject;
                        JSONArray data = response;
                        Option option;
                        int count = data.length();
                        for (int i = 0; i < count; i++) {
                            responseObject = data.getJSONObject(i);
                            option = new Option(responseObject);
                            initialDistricts.add(option);
                        }
                        districtsLoaded = true;
                        restoreSelection();
                        hideLoading();
                    } catch (Exception e) {
                        Logger.error(e, "loadDistrictsAtFirst method Success JSONException");
                        hideLoading();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable error) {
                    hideLoading();
                    Logger.error(error, "loadDistrictsAtFirst method onFailure");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorRes) {
                    Logger.error(e, "loadDistrictsAtFirst Failure method Exception");
                    hideLoading();
                }
            });
        } catch (Exception e) {
            Logger.error(e, "loadDistrictsAtFirst method WeldavelClient Exception");
            hideLoading();
        }
    }

    // load towns data for a city at the very first time
    protected void loadTownsAtFirst(int cityId) {
        // Same pattern for the towns of the saved city: initialTowns is filled, townsLoaded set
        // and each path calls hideLoading once.
        try {
            showLoading();
            WeldavelClient.get(activity, "locations/towns/" + cityId, null, new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    try {
                        JSONObject responseObject;
                        JSONArray data = response;
                        Option option;
                        int count = data.length();
                        for (int i = 0; i < count; i++) {
                            responseObject = data.getJSONObject(i);
                            option = new Option(responseObject);
                            initialTowns.add(option);
                        }
                        townsLoaded = true;
                        restoreSelection();
                        hideLoading();
                    } catch (Exception e) {
                        Logger.error(e, "loadTownsAtFirst method Success JSONException");
                        hideLoading();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                    Logger.error(throwable, "loadTownsAtFirst Failure method Exception");
                    hideLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorRes) {
                    Logger.error(e, "loadTownsAtFirst Failure method Exception");
                    hideLoading();
                }
            });
        } catch (Exception e) {
            Logger.error(e, "loadTownsAtFirst WeldavelClient Exception");
            hideLoading();
        }
    }

    // load streets data for a district at the very first time
    protected void loadStreetsAtFirst(int districtId) {
        // Same pattern for the streets of the saved district: initialStreets is filled,
        // streetsLoaded set and each path calls hideLoading once.
        try {
            showLoading();
            WeldavelClient.get(activity, "locations/streets/" + districtId, null, new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    try {
                        JSONObject responseObject;
                        JSONArray data = response;
                        Option option;
                        int count = data.length();
                        for (int i = 0; i < count; i++) {
                            responseObject = data.getJSONObject(i);
                            option = new Option(responseObject);
                            initialStreets.add(option);
                        }
                        streetsLoaded = true;
                        restoreSelection();
                        hideLoading();
                    } catch (Exception e) {
                        Logger.error(e, "loadStreetsAtFirst method Success JSON Exception");
                        hideLoading();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorRes) {
                    Logger.error(e, "loadStreetsAtFirst method Failure method");
                    hideLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable error) {
                    Logger.error(error, "loadStreetsAtFirst method Failure method");
                    hideLoading();
                }
            });
        } catch (Exception e) {
            Logger.error(e, "loadStreetsAtFirst method WeldavelClient Exception");
            hideLoading();
        }
    }
    // --------------- address ----------------............................... end

    @Override
    public void updateDiscountPrice() {
        // Acts only when the activity has a discount with both a total and a discounted total; for
        // example 120.00 and 100.00 show 120.00 TL struck through and 100.00 TL beside it.
        if (activity.getDiscount() == null) return;
        if (activity.getDiscount().getTotalPrice() == null) return;
        if (activity.getDiscount().getDiscountedTotalPrice() == null) return;
        discountPriceView.setVisibility(View.VISIBLE);
        SpannableString string = new SpannableString(activity.getDiscount().getTotalPrice() + " TL");
        // The strikethrough spans the whole text, the TL suffix included.
        string.setSpan(new StrikethroughSpan(), 0, string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        totalPriceView.setText(string);
        discountPriceView.setText(activity.getDiscount().getDiscountedTotalPrice() + " TL");
    }

    @Override
    public void updatePromotionPrice() {
        // For a PROMOTION_PRODUCT discount the plain total is shown without strikethrough, the
        // promotion text appears and the discounted price is hidden; other discount types change
        // nothing.
        if (activity.getDiscount() == null) return;
        if (activity.getDiscount().getTotalPrice() == null) return;
        if (activity.getDiscount().getDiscountType() == null) return;
        if (activity.getDiscount().getDiscountType().equals("PROMOTION_PRODUCT")) {
            totalPriceView.setText(activity.getDiscount().getTotalPrice() + "TL");
            promotionTextView.setVisibility(View.VISIBLE);
            discountPriceView.setVisibility(View.GONE);
        }

    }

    @Override
    public void resetPrices() {
        // Restores the state set up in initViews: total from the activity, discount and promotion
        // labels hidden.
        totalPriceView.setText(activity.getTotalPrice());
        discountPriceView.setVisibility(View.GONE);
        promotionTextView.setVisibility(View.GONE);
    }


    /**
     * When this fragment is reported visible and onCreateView has already set activity, the header
     * goes back to step one with neither step button clickable; the null check covers calls that
     * arrive before onCreateView.
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        if (isVisibleToUser && activity != null) {
            activity.stepOne.setClickable(false);
            activity.stepTwo.setClickable(false);
            activity.stepOne.setBackgroundResource(R.drawable.checkout_box_activated_radius);
            activity.stepTwo.setBackgroundResource(R.drawable.checkout_box_radius);
            activity.stepThree.setBackgroundResource(R.drawable.checkout_box_radius);
            activity.stepOneLabel.setVisibility(View.VISIBLE);
            activity.stepTwoLabel.setVisibility(View.GONE);
            activity.stepThreeLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server which cart products became unavailable, then either shows the basket dialog
     * or continues with callerMethod through performPendingAction; a parse error, a request
     * failure or an exception before sending also continues with performPendingAction.
     */
    final void checkUnavailableProducts(final String callerMethod, final int pointIndex) {
        try {
            activity.loadingDialog.show();
            WeldavelClient.get(getActivity(), "/shopping-carts/check-unavailable-products", null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // response data holds unavailableProds and previousUnavailableProds

                    try {
                        String unavailableProds = "";
                        String previousUnavailableProds = "";
                        boolean flag = true;
                        JSONArray unavailableProdsArray = null;
                        JSONArray previousUnavailableProdsArray = null;
                        // getJSONObject and getJSONArray throw when a key is missing, which leads
                        // to the catch and so to performPendingAction.
                        JSONObject data = response.getJSONObject("data");

                        if (data != null) {
                            unavailableProdsArray = data.getJSONArray("unavailableProds");
                            previousUnavailableProdsArray = data.getJSONArray("previousUnavailableProds");
                            if (unavailableProdsArray.length() > 0) {
                                JSONObject item = null;
                                flag = false;
                                for (int i = 0; i < unavailableProdsArray.length(); i++) {
                                    item = (JSONObject) unavailableProdsArray.get(i);
                                    // Each name is added after a newline, so products A and B
                                    // become two lines that the dialog places under its sentence.
                                    unavailableProds = unavailableProds + "\n" + item.getString("productName");
                                }
                            }
                            if (previousUnavailableProdsArray.length() > 0) {
                                JSONObject prvItem = null;
                                for (int j = 0; j < previousUnavailableProdsArray.length(); j++) {
                                    prvItem = (JSONObject) previousUnavailableProdsArray.get(j);
                                    previousUnavailableProds = previousUnavailableProds + "\n" + prvItem.getString("productName");
                                }
                            }
                            // A non-empty previous list takes priority and is shown when it
                            // differs from the current one; the comparison is on the joined
                            // strings, so the same names in another order count as different.
                            if (previousUnavailableProds.length() > 0) {
                                if (!unavailableProds.equals(previousUnavailableProds)) {
                                    showBasketUpdateDialog(getActivity(), false, previousUnavailableProds, 0, 7, callerMethod, pointIndex);
                                }
                            } else if (unavailableProds.length() > 0 && !flag) {
                                showBasketUpdateDialog(getActivity(), false, unavailableProds, 0, 7, callerMethod, pointIndex);
                            } else if (unavailableProds.length() > 0 && flag) {
                                showBasketUpdateDialog(getActivity(), false, unavailableProds, 0, 2, callerMethod, pointIndex);
                            } else {
                                performPendingAction(callerMethod, pointIndex);
                            }
                        }

                    } catch (Exception e) {
                        Logger.debug("Check unavailable products service Exception", e);
                        performPendingAction(callerMethod, pointIndex);
                    }


                    activity.loadingDialog.hide();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Logger.debug("in Basket check-unavailable-products service Exception", throwable);
                    activity.loadingDialog.hide();
                    performPendingAction(callerMethod, pointIndex);
                }
            });
        } catch (Exception e) {
            Logger.debug("in Basket check-unavailable-products service Exception", e);
            activity.loadingDialog.hide();
            performPendingAction(callerMethod, pointIndex);

        }
    }

    /**
     * Maps the caller name back to the action to resume; pointIndex is the address index for
     * selectAddress and the delivery-point index for selectDeliveryPoint, and an unknown name does
     * nothing.
     */
    public void performPendingAction(String callerMethod, int pointIndex) {
        switch (callerMethod) {
            case "selectAddress":
                selectAddress(pointIndex);
                break;
            case "checkCheckoutAddress":
                loadCheckout();
                break;
            case "selectDeliveryPoint":
                selectDeliveryPointWithPhone(pointIndex);
                break;
        }
    }

    /**
     * Users without a phone on the session must enter one in the point phone field, which
     * loadDeliveryPoints created for that case; the number then goes to savePhoneNumber with flag
     * 2 and this point's index.
     */
    private void selectDeliveryPointWithPhone(int pointIndex) {

        if (WeldavelApplication.getInstance().getSession().getPhoneNumber() == null) {
            if (pointPhoneInput.getText().toString().length() < 15) {
                Toast.makeText(activity, "Lütfen Telefon numaranızı kontrol ediniz.", Toast.LENGTH_SHORT).show();
            } else {
                savePhoneNumber(2, pointPhoneInput.getText().toString(), pointIndex, pointPermitSms);
            }
        } else {
            selectDeliveryPoint(pointIndex);
        }
    }

    /**
     * Builds the basket alert: the intro sentence appears only when showTitle is true and the
     * unavailable-product sentence only when message is non-empty, so showTitle false with an
     * empty message leaves just the title.
     */
    public void showBasketUpdateDialog(Context context, boolean showTitle, String message, int flag, int dialogType, final String callerMethod, final int pointIndex) {
        try {

            WeldavelApplication.getInstance().setSyncing(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Sepetiniz güncellendi");

            String textToShow = "Sepetinize daha önce eklemiş olduğunuz ürünleri de getirdik. \n";

            if (!showTitle) {
                textToShow = "";
            }

            if (message.length() > 0) {
                textToShow = textToShow + "Aşağıdaki ürünler taze bittiği için sepetinizden çıkarmak zorunda kaldık:"
                        + message + "\n"
                        + "Tekrar kontrol edebilirsiniz.";
            }

            builder.setMessage(textToShow);
            // Only dialogType 1 offers the basket button and the continue button, which resumes
            // callerMethod; any other type gets a single Tamam button that just closes the alert.
            if (dialogType == 1) {
                builder.setNegativeButton("Sepetime dön", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent basketIntent = new Intent(activity, BasketActivity.class);
                        startActivity(basketIntent);
                    }
                });

                builder.setPositiveButton("Siparişe devam et", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        performPendingAction(callerMethod, pointIndex);
                    }
                });
            } else {
                builder.setPositiveButton("Tamam", null);
            }
            builder.show();
        } catch (Exception e) {
            Logger.error(e, "showBasketUpdateMessage method Builder Exception");
        }
    }

    // Reloads the shopping cart items whenever the fragment resumes
    public void loadShoppingCartItems() {
        activity.loadingDialog.show();
        WeldavelClient.get(getActivity(), "shopping-carts/items", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int responseCode, Header[] headers, JSONObject jsonObject) {
                // Success and both failure overloads end by hiding the loading dialog shown at the
                // start of this method.
                activity.loadingDialog.hide();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                Logger.debug("loadShoppingCartItems service Failure", throwable);
                activity.loadingDialog.hide();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Logger.debug("loadShoppingCartItems service Failure", throwable);
                activity.loadingDialog.hide();
            }
        });
    }
}
