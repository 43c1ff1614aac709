/*
 * Collects a delivery address through four chained dropdowns (city, town, district, street) plus
 * free-text fields, and posts it to the backend. Picking a real entry at one level fetches the
 * next level's options through a load method, whose result goes to the matching set method; the
 * set method prepends a placeholder and resets that level's selected id, and picking a higher
 * level also empties the lower lists. A location fix can fill every level at once from a geocode
 * response, with ignoreSelection muting the spinner listeners while they are moved in code. Saving
 * validates the choices, posts the phone number first when the session has none, then posts the
 * address to a checkout or user endpoint chosen by the isCheckout extra. One shared loading dialog
 * is shown before each request and dismissed when that request finishes.
 */
package com.weldavel.controller.checkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weldavel.R;
import com.weldavel.adapter.LocationSpinnerAdapter;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.model.Option;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.CategoriesResponseHandler;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.tools.CatalogJsonParser;
import com.weldavel.tools.PhoneNumberFormattingWatcher;
import com.weldavel.tools.WeldavelUtils;
import com.weldavel.views.LoadingDialog;
import util.log.Logger;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clicks on the header image, the locate text and the save button all arrive at the single onClick
 * below and are told apart by view id; every other view gets its own anonymous listener.
 */
public class AddressActivity extends Activity implements View.OnClickListener {
    ImageButton headerImage;
    TextView headerTitle;
    Spinner citySpinner, townSpinner, districtSpinner, streetSpinner;
    EditText nameInput, siteInput, descriptionInput, phoneNumberInput;
    LinearLayout phoneWrapper, smsCheckWrapper, tooltipContainer;
    PhoneNumberFormattingWatcher phoneWatcher;
    TextView findLocationButton, tipContent;
    ImageButton beforeTipButton, telephoneTipButton;
    ImageView smsCheckImage;
    /**
     * The overlay that shows a tip; tapping anywhere on it hides it again.
     */
    public FrameLayout tooltipFrame;
    /**
     * Moved vertically in the tip handlers so the overlay's marker lines up with whichever tip
     * button was tapped.
     */
    public ImageButton afterTipButton;
    Button saveButton;

    /**
     * Each list backs its spinner's adapter and, after a set method runs, holds the placeholder at
     * index 0, so a spinner position is also an index into its list.
     */
    ArrayList<Option> cities, towns, districts, streets;
    /**
     * -1 means nothing chosen for city, town and district, and saveAddress refuses to save while
     * any of them is -1. The street id starts at -1 here, but setStreets runs during initViews and
     * resets it to 0.
     */
    int selectedCityId = -1, selectedTownId = -1, selectedDistrictId = -1, selectedStreetId = -1;
    String addressName, siteName, addressNote;
    /**
     * While true, every spinner listener returns without loading or clearing anything. Only the
     * geocode success handler sets it, and a runnable posted at the end of that handler clears it.
     */
    boolean ignoreSelection;
    /**
     * Read from the launching intent; it changes the save button label, the endpoint in
     * sendAddress and what happens when that post fails.
     */
    boolean isCheckout;
    /**
     * Toggled by the check image and sent with the phone number as permitSMS.
     */
    boolean permitSms;

    LoadingDialog loadingDialog;

    /**
     * Created for each location search and cancelled, purged and nulled by stopLocationUpdates, so
     * a non-null value means a timeout is still pending.
     */
    Timer locationTimer;
    LocationManager locationManager;
    LocationListener locationListener;
    /**
     * Spinner positions of the current city, town and district; sendAddress reads them to look up
     * the option names for its analytics event.
     */
    int cityIndex, townIndex, districtIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flags are reset before initViews, which may then overwrite isCheckout from the
        // intent.
        ignoreSelection = false;
        isCheckout = false;
        permitSms = false;
        // initViews inflates the layout, wires the listeners and starts the city request, so
        // everything on this screen depends on it running here.
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_address);
        // Without an intent or without the extra, isCheckout keeps the false set in onCreate.
        if (getIntent() != null) {
            if (getIntent().hasExtra("isCheckout")) {
                isCheckout = getIntent().getBooleanExtra("isCheckout", false);
            }
        }

        loadingDialog = new LoadingDialog(this);
        // Both header views are looked up inside the included title layout rather than across the
        // whole activity.
        headerTitle = (TextView) findViewById(R.id.address_title).findViewById(R.id.header_addressTitle);
        headerTitle.setText("ADRES BİLGİLERİ");
        headerImage = (ImageButton) findViewById(R.id.address_title).findViewById(R.id.header_addressImage);
        headerImage.setOnClickListener(this);
        beforeTipButton = (ImageButton) findViewById(R.id.open_address_tip_before);
        afterTipButton = (ImageButton) findViewById(R.id.open_address_tip_after);
        tipContent = (TextView) findViewById(R.id.tip_content);
        findLocationButton = (TextView) findViewById(R.id.address_findLocation);
        findLocationButton.setOnClickListener(this);

        nameInput = (EditText) findViewById(R.id.address_name);
        citySpinner = (Spinner) findViewById(R.id.address_city);
        tooltipContainer = (LinearLayout) findViewById(R.id.tooltip_linear);
        tooltipFrame = (FrameLayout) findViewById(R.id.close_activity_address_tooltip);
        tooltipFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tooltipFrame.setVisibility(View.GONE);
            }
        });
        beforeTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLocationInWindow fills [x, y] with the button's window position; only y is
                // used.
                int[] coordinates = new int[2];
                beforeTipButton.getLocationInWindow(coordinates);

                // alter this to fit your needs
                int margin = (int) (25 * getResources().getDisplayMetrics().density);

                // The cast works only while afterTipButton sits in a parent whose layout params
                // carry margins. The top margin is y minus 25 dp: at density 2 and y = 600 the
                // margin is 50 px and topMargin becomes 550.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) afterTipButton.getLayoutParams();
                layoutParams.topMargin = coordinates[1] - margin;
                tipContent.setText("Teslimat bölgelerimiz hızla genişliyor! Şimdilik sadece İstanbul, Ankara, Bursa ve Kocaeli illerine teslimat yapabiliyoruz.");
                afterTipButton.setLayoutParams(layoutParams);
                tooltipFrame.setVisibility(View.VISIBLE);
            }
        });
        telephoneTipButton = (ImageButton) findViewById(R.id.new_address_telephone_tip);
        telephoneTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] coordinates = new int[2];
                telephoneTipButton.getLocationInWindow(coordinates);

                // alter this to fit your needs
                int margin = (int) (25 * getResources().getDisplayMetrics().density);

                // Uses the same positioning as the delivery-area tip, with different text; text
                // and margin are applied before the overlay is shown.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) afterTipButton.getLayoutParams();
                tipContent.setText("Siparişinizi en iyi şekilde teslim edebilmemiz için bir defaya mahsus telefon numaranızı giriniz.");
                layoutParams.topMargin = coordinates[1] - margin;
                afterTipButton.setLayoutParams(layoutParams);
                tooltipFrame.setVisibility(View.VISIBLE);
            }
        });
        townSpinner = (Spinner) findViewById(R.id.address_town);
        districtSpinner = (Spinner) findViewById(R.id.address_district);
        streetSpinner = (Spinner) findViewById(R.id.address_street);
        siteInput = (EditText) findViewById(R.id.address_site);
        descriptionInput = (EditText) findViewById(R.id.address_description);
        saveButton = (Button) findViewById(R.id.address_save);
        phoneNumberInput = (EditText) findViewById(R.id.new_phone_number);
        phoneWatcher = new PhoneNumberFormattingWatcher();
        // Long press is turned off on this field, so its text-selection menu is not offered.
        phoneNumberInput.setLongClickable(false);
        phoneNumberInput.addTextChangedListener(phoneWatcher);
        // An empty field gets a leading "0" on focus, with the cursor after it, so the formatting
        // watcher always starts from the national prefix. The hint is only restored on focus loss.
        phoneNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (phoneNumberInput.getText().toString().length() == 0) {
                        phoneNumberInput.setText("0");
                        phoneNumberInput.setSelection(1);
                    }
                } else {
                    phoneNumberInput.setHint("Telefon numaranızı giriniz");
                }
            }
        });
        // The phone row and the SMS consent row are hidden together when the session already holds
        // a number.
        phoneWrapper = (LinearLayout) findViewById(R.id.new_phone_wrapper);
        smsCheckWrapper = (LinearLayout) findViewById(R.id.sms_check_wrapper);
        smsCheckImage = (ImageView) findViewById(R.id.phone_sms_check);
        smsCheckImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the checkbox image are switched in the same branch so the picture
                // always matches what will be sent.
                if (permitSms) {
                    permitSms = false;
                    smsCheckImage.setImageResource(R.drawable.unchecked);
                } else {
                    permitSms = true;
                    smsCheckImage.setImageResource(R.drawable.checked);
                }
            }
        });

        // With a stored number, saveAddress goes straight to sendAddress and the phone field is
        // neither checked nor sent.
        if (WeldavelApplication.getInstance().getSession().getPhoneNumber() != null) {
            phoneWrapper.setVisibility(View.GONE);
            smsCheckWrapper.setVisibility(View.GONE);
        }

        // At checkout the button sends the order to this address; otherwise it keeps its layout
        // label.
        if (isCheckout) {
            saveButton.setText("Bu Adrese Gönder");
        }
        saveButton.setOnClickListener(this);

        // The city list must be loaded before this can fire with a real position, because the
        // position indexes into cities.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!ignoreSelection) {
                    // Position 0 is the placeholder, so towns are enabled and fetched only for a
                    // real city. The id, -1 for the placeholder, is still recorded below.
                    if (position != 0) {
                        townSpinner.setEnabled(true);
                        loadTowns(cities.get(position).getOptionId());
                    }

                    // The city id and position are recorded before the lower levels are reset, so
                    // whatever was chosen further down is dropped on any city change.
                    selectedCityId = cities.get(position).getOptionId();
                    cityIndex = position;
                    // setDistricts and setStreets also reset selectedDistrictId to -1 and
                    // selectedStreetId to 0, so a stale district cannot be saved under a new city.
                    setDistricts(new ArrayList<Option>());
                    districtSpinner.setEnabled(false);
                    setStreets(new ArrayList<Option>());
                    streetSpinner.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        // Works like the city listener one level down: a real town fetches districts, and any town
        // change clears the street list.
        townSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!ignoreSelection) {
                    if (position != 0) {
                        districtSpinner.setEnabled(true);
                        loadDistricts(towns.get(position).getOptionId());
                    }
                    selectedTownId = towns.get(position).getOptionId();
                    townIndex = position;
                    // Districts are not cleared here; loadDistricts replaces them when its
                    // response arrives.
                    setStreets(new ArrayList<Option>());
                    streetSpinner.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // A real district enables the street spinner and fetches its streets; the placeholder only
        // records -1.
        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!ignoreSelection) {
                    if (position != 0) {
                        streetSpinner.setEnabled(true);
                        loadStreets(districts.get(position).getOptionId());
                    }
                    selectedDistrictId = districts.get(position).getOptionId();
                    districtIndex = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The street is optional, so no validation reads this id; the placeholder at index 0
        // carries id 0.
        streetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!ignoreSelection) {
                    selectedStreetId = streets.get(position).getOptionId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // set screen for citySpinner loading
        setCities(new ArrayList<Option>());
        // Each lower spinner starts with only its placeholder and stays disabled until the level
        // above it picks a real entry or the geocode response fills it.
        setTowns(new ArrayList<Option>());
        townSpinner.setEnabled(false);
        setDistricts(new ArrayList<Option>());
        districtSpinner.setEnabled(false);
        setStreets(new ArrayList<Option>());
        streetSpinner.setEnabled(false);

        // Fetched once here; findLocation and stopLocationUpdates both rely on it being set.
        locationManager = (LocationManager) AddressActivity.this.getSystemService(Context.LOCATION_SERVICE);
        // lets make cities request
        loadCities();
    }

    @Override
    public void onClick(View view) {
        // Only the three views registered with this activity as their listener reach this switch.
        switch (view.getId()) {
            case R.id.header_addressImage:
                finish();
                break;
            case R.id.address_findLocation:
                findLocation();
                break;
            case R.id.address_save:
                saveAddress();
                break;
        }
    }

    /**
     * With location services off, asks whether to open the system settings and does nothing more.
     * Otherwise shows the loading dialog, listens on the network provider (or on GPS if network is
     * off) with no minimum time or distance, and starts a 15-second timeout. If neither provider
     * is enabled, no updates are requested and only the timeout ends the search.
     */
    private void findLocation() {
        if (!WeldavelUtils.isLocationServiceEnabled(this)) {
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int button) {
                    switch (button) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            // Opens the system location settings screen; nothing here restarts the
                            // search afterwards, so the user taps the locate text again.
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            };
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Konum Ayarlarınız Kapalı");
            builder.setMessage("Konum ayarlarınız açık olmadığı için bulunduğunuz yeri tespit edemiyoruz.\n\nKonum ayarlarını açmak ister misiniz?");
            builder.setPositiveButton("Evet", listener);
            builder.setNegativeButton("Hayır", listener);
            builder.show();
        } else {
            loadingDialog.show();
            locationTimer = new Timer();
            // Built anew for each search and kept in a field so stopLocationUpdates can unregister
            // it.
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Logger.debug("location: %s", (location.getLatitude() + ", " + location.getLongitude()));
                    // Stopping first makes only the first fix send a geocode request, and
                    // cancelling the timer here keeps the timeout dialog from appearing after a
                    // fix.
                    stopLocationUpdates();
                    try {
                        // The coordinates are sent as query parameters to the geocode endpoint,
                        // which answers with ids for each level and, optionally, the option lists
                        // for the lower levels.
                        RequestParams params = new RequestParams();
                        params.put("latitude", location.getLatitude());
                        params.put("longitude", location.getLongitude());
                        WeldavelClient.get(AddressActivity.this, "users/addresses-geocode", params, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                // Set before any setSelection or set method call, so the listeners
                                // do not fire loads that would replace the lists being filled in
                                // here.
                                ignoreSelection = true;
                                // optInt returns -1 for a missing key. Each level is applied only
                                // when its id is positive, and each check is independent of the
                                // ones above it.
                                int selectedCity = response.optInt("selectedCity", -1);
                                int selectedTown = response.optInt("selectedTown", -1);
                                int selectedDistrict = response.optInt("selectedDistrict", -1);
                                int selectedStreet = response.optInt("selectedStreet", -1);
                                if (selectedCity > 0) {
                                    selectedCityId = selectedCity;
                                    // Linear search by id; when the id is not in the list, the
                                    // spinner and cityIndex stay as they were but selectedCityId
                                    // still takes the new id.
                                    for (int i = 0; i < cities.size(); i++) {
                                        if (cities.get(i).getOptionId() == selectedCityId) {
                                            citySpinner.setSelection(i, false);
                                            cityIndex = i;
                                            break;
                                        }
                                    }
                                    // Using the towns sent with the response avoids a second
                                    // request. setTowns resets selectedTownId to -1, which the
                                    // next block overwrites when selectedTown is positive: for a
                                    // response with selectedCity 34, selectedTown 5 and a towns
                                    // array, the city spinner moves to the entry with id 34, the
                                    // towns are replaced, and selectedTownId ends as 5.
                                    JSONArray cityTowns = response.optJSONArray("towns");
                                    if (cityTowns != null) {
                                        towns = CatalogJsonParser.parseCategories(cityTowns);
                                        setTowns(towns);
                                    } else {
                                        loadTowns(selectedCityId);
                                    }
                                    townSpinner.setEnabled(true);
                                }

                                // Towns are searched in the list held at this point, which is the
                                // one just parsed from the response when it carried towns.
                                if (selectedTown > 0) {
                                    selectedTownId = selectedTown;
                                    for (int i = 0; i < towns.size(); i++) {
                                        if (towns.get(i).getOptionId() == selectedTownId) {
                                            townSpinner.setSelection(i, false);
                                            townSpinner.setEnabled(true);
                                            townIndex = i;
                                            break;
                                        }
                                    }
                                    // The district list comes from the response when present,
                                    // otherwise a separate request is made for the chosen town.
                                    JSONArray townDistricts = response.optJSONArray("districts");
                                    if (townDistricts != null) {
                                        districts = CatalogJsonParser.parseCategories(townDistricts);
                                        setDistricts(districts);
                                    } else {
                                        loadDistricts(selectedTownId);
                                    }
                                    districtSpinner.setEnabled(true);
                                }

                                // Same pattern for districts; setStreets here resets
                                // selectedStreetId to 0 before the street block below can set it.
                                if (selectedDistrict > 0) {
                                    selectedDistrictId = selectedDistrict;
                                    for (int i = 0; i < districts.size(); i++) {
                                        if (districts.get(i).getOptionId() == selectedDistrictId) {
                                            districtSpinner.setSelection(i, false);
                                            districtSpinner.setEnabled(true);
                                            districtIndex = i;
                                            break;
                                        }
                                    }
                                    JSONArray districtStreets = response.optJSONArray("streets");
                                    if (districtStreets != null) {
                                        streets = CatalogJsonParser.parseCategories(districtStreets);
                                        setStreets(streets);
                                    } else {
                                        loadStreets(selectedDistrictId);
                                    }
                                    streetSpinner.setEnabled(true);
                                }

                                // The street has no list below it, so only the selection is
                                // applied and no position is stored.
                                if (selectedStreet > 0) {
                                    selectedStreetId = selectedStreet;
                                    for (int i = 0; i < streets.size(); i++) {
                                        if (streets.get(i).getOptionId() == selectedStreetId) {
                                            streetSpinner.setSelection(i, false);
                                            streetSpinner.setEnabled(true);
                                            break;
                                        }
                                    }
                                }
                                // Clearing the flag in a runnable posted to the street spinner
                                // defers it until this handler has returned, so selection
                                // callbacks already queued by the calls above still see it set.
                                streetSpinner.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ignoreSelection = false;
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                // The failure dialog only offers an OK button; the selections
                                // already on screen are left untouched.
                                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int button) {
                                        switch (button) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                };
                                final AlertDialog.Builder builder = new AlertDialog.Builder(AddressActivity.this);
                                builder.setTitle("Konumunuz Bulunamadı");
                                builder.setMessage("Bulunduğunuz konum geçerli bir adres döndürmedi.");
                                builder.setPositiveButton("Tamam", listener);
                                builder.show();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // Runs after success or failure, so the dialog shown when the
                                // search started is dismissed either way.
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    } catch (Exception e) {
                        // An exception while building or sending the request is logged and closes
                        // the loading dialog, since onFinish would not run for a request never
                        // sent.
                        Logger.error(e, "locationListener Exception");
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }

                // The remaining callbacks are no-ops; only the first fix matters to this search.
                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }
            };

            // Network location is tried first and GPS only when network is disabled; zero minimum
            // time and distance ask for updates as soon as they are available.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            }

            // Fires after 15000 ms on the Timer's own thread unless a fix cancels it first. The
            // alert is built inside runOnUiThread because dialogs have to be shown from the UI
            // thread.
            locationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A failure while dismissing is logged so the updates below still get stopped.
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        Logger.error(e, "stopLocationUpdateAndTimer method locationManager action Exception");
                    }
                    // Cancelling a Timer from inside its own task lets the current run finish and
                    // ensures it is the last one.
                    stopLocationUpdates();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int button) {
                                    switch (button) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            };
                            final AlertDialog.Builder builder = new AlertDialog.Builder(AddressActivity.this);
                            builder.setTitle("Konumunuz Bulunamadı");
                            builder.setMessage("Cihazınızın konum bulma servisi, bulunduğunuz konumu tespit edemedi.");
                            builder.setPositiveButton("Tamam", listener);
                            builder.show();
                        }
                    });
                }
            }, 15 * 1000);
        }
    }

    /**
     * Safe to call more than once: removeUpdates errors are logged and ignored, and nulling the
     * timer makes later calls skip the cancel. Called on the first fix, on timeout and at destroy.
     */
    final void stopLocationUpdates() {
        // Release location service
        try {
            // At destroy without any search, locationListener is still null; any exception from
            // removeUpdates stops in this catch.
            locationManager.removeUpdates(locationListener);
        } catch (Exception e) {
            Logger.error(e, "stopLocationUpdateAndTimer method locationManager action Exception");
        }

        // Release timer
        if (locationTimer != null) {
            locationTimer.cancel();
            // A cancelled Timer cannot take new tasks, which is why the field is nulled and
            // findLocation creates a fresh one each time.
            locationTimer.purge();
            locationTimer = null;
        }
    }

    /**
     * The first failing check shows a toast and ends the save: city, then town, then district,
     * then the building field; the street and the note are never checked. Only after all pass does
     * it choose between saving the phone number first or sending the address directly.
     */
    private void saveAddress() {
        addressName = nameInput.getText().toString();
        siteName = siteInput.getText().toString();
        addressNote = descriptionInput.getText().toString();
        nameInput.setError(null);
        siteInput.setError(null);
        // An empty name falls back to a default label so the address is always sent with a name.
        if (addressName == null || addressName.length() == 0) {
            addressName = "Ev Adresim";
        }
        // addressNote is optional
        if (selectedCityId == -1) {
            // validate citySelection
            Toast.makeText(this, "Lütfen ilinizi seçiniz!", Toast.LENGTH_SHORT).show();
        } else if (selectedTownId == -1) {
            // validate townSelection
            Toast.makeText(this, "Lütfen ilçenizi seçiniz!", Toast.LENGTH_SHORT).show();
        } else if (selectedDistrictId == -1) {
            // validate districtSelection
            Toast.makeText(this, "Lütfen mahallenizi seçiniz!", Toast.LENGTH_SHORT).show();
        } else if (siteName == null || siteName.length() == 0) {
            // siteName cannot be empty
            Toast.makeText(this, "Lütfen Bina ve Daire No giriniz!", Toast.LENGTH_SHORT).show();
        } else {
            // The phone step runs only when the session has no number; it is then mandatory before
            // the address is sent.
            if (WeldavelApplication.getInstance().getSession().getPhoneNumber() == null) {
                // The length counts every character in the field, including any formatting the
                // watcher shows, so fewer than 15 characters is treated as an incomplete number.
                if (phoneNumberInput.getText().toString().length() < 15) {
                    Toast.makeText(getApplicationContext(), "Lütfen Telefon numaranızı kontrol ediniz.", Toast.LENGTH_SHORT).show();
                } else {
                    // The text is passed as shown; savePhoneNumber strips it to digits for the
                    // request.
                    savePhoneNumber(phoneNumberInput.getText().toString());
                }
            } else {
                sendAddress();
            }
        }
    }

    /**
     * Posts the number and SMS consent, then on success continues to sendAddress; on failure the
     * address is not sent and the user stays on the form.
     */
    private void savePhoneNumber(final String phone) {
        loadingDialog.show();
        JSONObject rawPhone = new JSONObject();
        try {
            // Everything but digits is removed, so "0 (532) 123 45 67" would be sent as
            // "05321234567".
            rawPhone.put("phoneNumber", phone.replaceAll("[^0-9]", ""));
            rawPhone.put("permitSMS", permitSms);
            WeldavelClient.postJson(getApplicationContext(), "checkout/phone", new StringEntity(rawPhone.toString()), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The session keeps the text as entered, not the stripped digits, and later
                    // visits hide the phone row because of it.
                    WeldavelApplication.getInstance().getSession().setPhoneNumber(phone);
                    phoneWrapper.setVisibility(View.GONE);
                    // The dialog is hidden rather than dismissed because sendAddress shows it
                    // again at once.
                    loadingDialog.hide();
                    sendAddress();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // The loading dialog is hidden here; onFinish is not overridden in this
                    // handler.
                    Toast.makeText(getApplicationContext(), "Telefon kaydetme işlemi sırasında hata oluştu", Toast.LENGTH_LONG).show();
                    loadingDialog.hide();
                }
            });
        } catch (Exception e) {
            Logger.error(e, "savePhoneNumber Method JSONException");
            loadingDialog.hide();
        }
    }

    /**
     * Reads addressName, siteName and addressNote from fields that saveAddress fills, so it must
     * run after saveAddress.
     */
    final void sendAddress() {
        try {
            loadingDialog.show();
            JSONObject rawAddress = new JSONObject();

            // add new address
            rawAddress.put("addrName", addressName);
            // The city id goes out as a string while town, district and street go out as numbers.
            rawAddress.put("cityId", String.valueOf(selectedCityId));
            rawAddress.put("townId", selectedTownId);
            rawAddress.put("districtId", selectedDistrictId);
            // 0 when no street was picked, because setStreets makes 0 its placeholder id.
            rawAddress.put("streetId", selectedStreetId);
            rawAddress.put("addrNote", addressNote);
            // saveAddress has already refused an empty building field, so this branch holds on
            // every path through it.
            if (siteName != null && siteName.length() > 0) {
                rawAddress.put("siteName", siteName);
            }

            StringEntity addressEntity = new StringEntity(rawAddress.toString(), "UTF-8");
            // The checkout endpoint is used when the screen was opened with isCheckout, the user
            // address endpoint otherwise.
            final String path = isCheckout ? "checkouts/addresses" : "users/addresses";
            WeldavelClient.postJson(AddressActivity.this, path, addressEntity, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (response != null) {
                        Logger.debug("address response: %s", response.toString());
                    }
                    Toast.makeText(AddressActivity.this, "Adres eklendi.", Toast.LENGTH_SHORT).show();
                    // The caller receives RESULT_OK and can reload its addresses.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (errorResponse != null) {
                        Logger.warn("sendRequest method post request for %s Exception with message: %s", path, errorResponse);
                    }
                    if (throwable != null) {
                        Logger.error(throwable, "sendRequest method exception");
                    }
                    // At checkout a failed post is reported as an analytics event and returned as
                    // result code 601 instead of a toast, and the screen closes.
                    if (isCheckout) {
                        // Option names are read by the stored positions: with cityIndex 2,
                        // townIndex 1 and districtIndex 4 the event label is the city at position
                        // 2, a dash and the town at position 1, with the district at position 4 as
                        // the second value.
                        AnalyticsHelper.sendEvent("teslimat yok", cities.get(cityIndex).getOptionName() + " - " + towns.get(townIndex).getOptionName(), districts.get(districtIndex).getOptionName(), null, null);
                        setResult(601);
                        finish();
                    } else {
                        Toast.makeText(AddressActivity.this, "Adres ekleme sırasında hata oluştu!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(e, "sendRequest method Exception");
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * The city list is fetched once per screen; the district, town and street lists are fetched on
     * demand as choices are made.
     */
    private void loadCities() {
        try {
            loadingDialog.show();
            // No query parameters; the handler parses the response into Option objects before
            // handleCategories is called.
            WeldavelClient.get(this, "locations/cities", null, new CategoriesResponseHandler() {
                @Override
                public void handleCategories(ArrayList<Option> categories) {
                    setCities(categories);
                }

                @Override
                public void handleError(String message, Throwable throwable) {
                    Toast.makeText(AddressActivity.this, "İl seçenekleri yüklenemedi!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(e, "loadCities method Exception");
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Inserts the placeholder into the list it is given, so the caller's list changes too. Server
     * order [A(34), B(6)] becomes [placeholder(-1), A, B], where position 1 maps to id 34.
     */
    protected void setCities(ArrayList<Option> newCities) {
        cities = newCities;
        Option option = new Option();
        option.setOptionName("İl Seçiniz");
        option.setOptionId(-1);
        cities.add(0, option);
        // A new list means any earlier choice at this level is void, so the selection resets with
        // it.
        selectedCityId = -1;
        // A new adapter is created for each list rather than updating the old one.
        LocationSpinnerAdapter dataAdapter = new LocationSpinnerAdapter(this, R.layout.spinner_form, cities);
        citySpinner.setAdapter(dataAdapter);
    }

    /**
     * The id is appended to the path: cityId 34 requests locations/towns/34. The response replaces
     * the town list through setTowns.
     */
    protected void loadTowns(int cityId) {
        try {
            loadingDialog.show();
            WeldavelClient.get(this, "locations/towns/" + String.valueOf(cityId), null, new CategoriesResponseHandler() {
                @Override
                public void handleCategories(ArrayList<Option> categories) {
                    setTowns(categories);
                }

                @Override
                public void handleError(String message, Throwable throwable) {
                    if (throwable != null) {
                        Logger.error(throwable, "loadTowns method get request for locations/towns/ Exception with message: %s", message);
                    }
                    Toast.makeText(AddressActivity.this, "İlçe seçenekleri yüklenemedi!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(e, "loadTowns method Exception");
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Like setCities: the list receives a placeholder with id -1 at index 0 and selectedTownId
     * goes back to -1.
     */
    protected void setTowns(ArrayList<Option> newTowns) {
        towns = newTowns;
        Option option = new Option();
        option.setOptionName("İlçe Seçiniz");
        option.setOptionId(-1);
        towns.add(0, option);
        selectedTownId = -1;
        LocationSpinnerAdapter adapter = new LocationSpinnerAdapter(this, R.layout.spinner_form, towns);
        townSpinner.setAdapter(adapter);
        Logger.debug("settownadapter: %s", "assadasd");
    }

    /**
     * Same request pattern as loadTowns, keyed by town id, with its own error toast.
     */
    protected void loadDistricts(int townId) {
        try {
            loadingDialog.show();
            WeldavelClient.get(this, "locations/districts/" + String.valueOf(townId), null, new CategoriesResponseHandler() {
                @Override
                public void handleCategories(ArrayList<Option> categories) {
                    setDistricts(categories);
                }

                @Override
                public void handleError(String message, Throwable throwable) {
                    Toast.makeText(AddressActivity.this, "Mahalle seçenekleri yüklenemedi!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(e, "loadDistricts method Exception");
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Resets selectedDistrictId to -1 whenever the district list is replaced, including when a
     * higher level changes.
     */
    protected void setDistricts(ArrayList<Option> newDistricts) {
        districts = newDistricts;
        Option option = new Option();
        option.setOptionName("Mahalle Seçiniz");
        option.setOptionId(-1);
        districts.add(0, option);
        selectedDistrictId = -1;
        LocationSpinnerAdapter adapter = new LocationSpinnerAdapter(this, R.layout.spinner_form, districts);
        districtSpinner.setAdapter(adapter);
    }

    /**
     * Same request pattern again, keyed by district id.
     */
    protected void loadStreets(int districtId) {
        try {
            loadingDialog.show();
            WeldavelClient.get(this, "locations/streets/" + String.valueOf(districtId), null, new CategoriesResponseHandler() {
                @Override
                public void handleCategories(ArrayList<Option> categories) {
                    setStreets(categories);
                }

                @Override
                public void handleError(String message, Throwable throwable) {
                    Toast.makeText(AddressActivity.this, "Sokak seçenekleri yüklenemedi!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(e, "loadStreets WeldavelClient Exception");
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Unlike the other levels, the street placeholder uses id 0 and the reset value is 0, so a
     * missing street still passes saveAddress and is posted as streetId 0.
     */
    protected void setStreets(ArrayList<Option> newStreets) {
        streets = newStreets;
        Option option = new Option();
        option.setOptionName("Cadde/Sokak Seçiniz");
        option.setOptionId(0);
        streets.add(0, option);
        selectedStreetId = 0;
        LocationSpinnerAdapter adapter = new LocationSpinnerAdapter(this, R.layout.spinner_form, streets);
        streetSpinner.setAdapter(adapter);
    }

    /**
     * The attribution SDK is told when this screen comes to the foreground; onPause reports the
     * matching leave.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // In your onResume() method:
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // In your onPause() method:
        Adjust.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A location search still running ends with the screen: no fix or timeout comes after it.
        stopLocationUpdates();
    }
}
