/*
 * Runs a profile screen with four collapsible sections, through which the signed-in user edits
 * account details, changes e-mail and password, and lists, deletes or adds addresses; each change
 * goes out as a WeldavelClient request whose handler updates the views. onCreateView wires every
 * section, then starts loadUserInfo, loadAddresses and the city list, and, when a session exists,
 * it also fetches the town, district and street lists for the session's saved location. Those four
 * list requests share readiness flags and a pending-request counter for the loading dialog, and
 * restoreSelections waits for all of them before it fills the cascading city, town, district and
 * street spinners, once per view. After that, the spinner listeners keep the cascade consistent:
 * picking a higher level empties and reloads the levels below it. A location request and its
 * 15-second timer share fields with stopLocationUpdates, which onDestroy also calls.
 */
package com.weldavel.controller.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weldavel.R;
import com.weldavel.adapter.LocationSpinnerAdapter;
import com.weldavel.adapter.OptionSpinnerAdapter;
import com.weldavel.model.KeyValue;
import com.weldavel.model.Option;
import com.weldavel.model.ProfileInfo;
import com.weldavel.model.UserSession;
import com.weldavel.controller.MainActivity;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.network.WeldavelClient;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.tools.PhoneNumberFormattingWatcher;
import com.weldavel.tools.WeldavelUtils;
import com.weldavel.views.LoadingDialog;

import util.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import lombok.SneakyThrows;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view reference and every piece of request state is a field, so the anonymous listeners and
 * HTTP handlers created below all read and write this one instance.
 */
public class ProfileFragment extends Fragment {
    /**
     * Birth date from the /users response in epoch milliseconds, where 0 means none.
     * setupBirthDatePicker reads it before that response arrives, when it still holds 0.
     */
    long birthDateMillis;

    // layout controls - account/profile area
    PhoneNumberFormattingWatcher phoneNumberWatcher;
    /**
     * Kept apart from phoneNumberWatcher so the account phone field and the new-address phone
     * field each have their own formatter instance.
     */
    private PhoneNumberFormattingWatcher newPhoneNumberWatcher;
    private View accountInfoLayout, accountContent;
    private ImageButton accountArrow;
    EditText accountNameField, lastNameField, birthDateField, phoneNumberField;
    Spinner genderSpinner;
    ImageButton emailCheckImage, smsCheckImage;
    /**
     * Boxed permission flags. Each tap on the matching image flips one, loadUserInfo sets both
     * from the server, and updateAccountInfo sends each of them under two keys.
     */
    Boolean permitSms = false, permitEmail = false;
    private Button accountUpdateButton;
    /**
     * Date the birth-date picker opens on. onDateSet overwrites all three with the picked date and
     * keeps the month 0-based, as Calendar and DatePicker give it.
     */
    int birthYear, birthMonth, birthDay;
    private RelativeLayout facebookLayout;

    // layout controls - email/mail area
    private View emailUpdateLayout, emailContent;
    private ImageButton emailArrow;
    EditText mailNameField, mailPasswordField;
    private Button mailUpdateButton;

    // layout controls - password area
    private View passwordUpdateLayout, passwordContent;
    private ImageButton passwordArrow;
    EditText currentPasswordField, newPasswordField, confirmPasswordField;
    private Button passwordUpdateButton;

    // layout controls - address area
    private View addressLayout;
    LinearLayout addressContent;
    private ImageButton addressArrow;

    // layout controls - new address area
    View newAddressForm;
    TextView findLocationButton;
    EditText addressNameField;
    Spinner citySpinner, townSpinner, districtSpinner, streetSpinner;
    EditText siteNameField, addressNoteField, newPhoneNumberField;
    Button saveAddressButton;
    ImageButton openAddressTipButton, newAddressTipButton;
    ImageView phoneSmsCheckImage;
    LinearLayout newPhoneWrapper, smsCheckWrapper;

    // common layout objects
    MainActivity mainActivity;
    LoadingDialog loadingDialog;

    // main address objects
    ArrayList<Option> cityList, townList, districtList, streetList;

    // address area family objects
    String addressName, siteName, addressNote;
    /**
     * Ids of the current spinner choices, where -1 is the prompt row for city, town and district.
     * The listeners compare against these to ignore repeated reports, and saveAddress refuses -1.
     * selectedStreetId starts at -1, but setStreetList resets it to 0, its own prompt id.
     */
    int selectedCityId = -1, selectedTownId = -1, selectedDistrictId = -1, selectedStreetId = -1;
    /**
     * The pending lists hold what the ...AtFirst loaders fetched for the session's saved location.
     * They are not shown until restoreSelections hands them to the spinners, and they start empty,
     * which restoreSelections reads as nothing to restore.
     */
    ArrayList<Option> pendingDistrictList = new ArrayList<Option>();
    ArrayList<Option> pendingTownList = new ArrayList<Option>();
    ArrayList<Option> pendingStreetList = new ArrayList<Option>();
    /**
     * Counts list requests started through showLoading and not yet ended through hideLoading. The
     * dialog opens when the count moves from 0 to 1 and closes when it drops to 0 or below.
     */
    private int pendingRequests = 0;
    /**
     * Set to true by restoreSelections at the moment its gate opens.
     */
    boolean dataLoaded = false;
    /**
     * Gate for restoreSelections. Each of the first four flags turns true when a matching list
     * request reaches onSuccess. addressFormReady is true only from initAddressSection until the
     * first full run of restoreSelections, so the restore happens at most once per view.
     */
    boolean cityReady, townReady, districtReady, streetReady, addressFormReady;

    /**
     * State of the current location request. stopLocationUpdates unregisters the listener and
     * cancels the timer, then sets the timer to null.
     */
    LocationListener locationListener;
    LocationManager locationManager;
    Timer locationTimer;
    /**
     * Whether the SMS box for the new-address phone number is ticked. It is sent as
     * newAddressSMSChecked only when the session has no phone number, and loadUserInfo seeds it
     * from the account's SMS flag.
     */
    boolean newAddressSmsChecked = false;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them. All setup
     * happens in onCreateView instead.
     */
    public ProfileFragment() {
    }

    /**
     * The loading dialog is created before initSections because the address loaders started there
     * show it at once.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // The host must be a MainActivity, or this cast fails. Later code uses its facebookHelper,
        // its menu views and its title bar.
        mainActivity = (MainActivity) this.getActivity();
        // initialize main and common objects
        loadingDialog = new LoadingDialog(mainActivity);
        // get layout objects and set listeners
        addressLayout = rootView.findViewById(R.id.profile_addressLayout);
        addressContent = (LinearLayout) rootView.findViewById(R.id.profile_addressContent);
        addressArrow = (ImageButton) rootView.findViewById(R.id.profile_addressArrow);
        // The address header is wired here. The other three section headers are wired inside their
        // own init methods.
        setupSectionToggle(addressLayout, addressContent, addressArrow);
        initSections(rootView);

        // Runs after initSections, so the account fields this request fills have already been
        // found.
        loadUserInfo();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sent on every onStart, so a screen view is reported each time the fragment becomes
        // visible again, not only at creation.
        AnalyticsHelper.sendScreenView("Profilim");
    }

    /**
     * Binds one header to its own content and arrow. The captured pair is what toggleSection
     * receives on every click.
     */
    private void setupSectionToggle(View layout, final View contentLayout, final ImageButton arrowButton) {
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(v, contentLayout, arrowButton);
            }
        });
    }

    /**
     * The choice depends on the content's current visibility: VISIBLE collapses it, and GONE or
     * INVISIBLE expands it. The keyboard is hidden in both cases.
     */
    final void toggleSection(View v, final View contentLayout, final ImageButton arrowButton) {
        if (contentLayout.getVisibility() == View.VISIBLE) {
            // collapse content layout
            collapseSection(contentLayout, arrowButton);
        } else {
            // expand content layout
            expandSection(contentLayout, arrowButton);
        }
        hideKeyboard();
    }

    /**
     * Works as an accordion. All four sections, the target included, are collapsed first, and then
     * only the target is expanded, so at most one section is open. Example: with the e-mail
     * section open, tapping the password header closes e-mail and opens password.
     */
    private void expandSection(final View contentLayout, final ImageButton arrowButton) {
        collapseSection(accountContent, accountArrow);
        collapseSection(emailContent, emailArrow);
        collapseSection(passwordContent, passwordArrow);
        collapseSection(addressContent, addressArrow);

        WeldavelUtils.expandView(contentLayout);
        arrowButton.setImageResource(R.drawable.arrow_up_dark);
    }

    /**
     * Shared by the accordion reset and by a direct toggle. The down arrow marks a closed section.
     */
    private void collapseSection(final View contentLayout, final ImageButton arrowButton) {
        WeldavelUtils.collapseView(contentLayout);
        arrowButton.setImageResource(R.drawable.arrow_down_dark);
    }

    /**
     * Each init finds its views and attaches its listeners before any request started later can
     * write to those views.
     */
    private void initSections(View rootView) {
        initAccountSection(rootView);
        initEmailSection(rootView);
        initPasswordSection(rootView);
        initAddressSection(rootView);
        // Addresses are loaded after initAddressSection has found newAddressForm, which the
        // response handler appends to the list.
        loadAddresses();
    }

    //=======================================================================================
    // PROFILE/ACCOUNT SECTION
    //=======================================================================================

    private void initAccountSection(View rootView) {
        // set section toggle - open/close
        accountInfoLayout = rootView.findViewById(R.id.profile_accountInfoLayout);
        accountContent = rootView.findViewById(R.id.profile_accountContent);
        accountArrow = (ImageButton) rootView.findViewById(R.id.profile_accountArrow);
        setupSectionToggle(accountInfoLayout, accountContent, accountArrow);

        // find and set account section layout objects
        facebookLayout = (RelativeLayout) rootView.findViewById(R.id.profile_facebook);
        // The login callback is installed before login starts, so onLoggedIn can open the
        // follow-up activity from this fragment.
        facebookLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                registerActivityListener();
                mainActivity.facebookHelper.login(ProfileFragment.this);
            }
        });
        accountNameField = (EditText) rootView.findViewById(R.id.profile_accNameEdit);
        // Starts empty. loadUserInfo fills it when /users answers.
        accountNameField.setText("");
        lastNameField = (EditText) rootView.findViewById(R.id.profile_accLastName);
        genderSpinner = (Spinner) rootView.findViewById(R.id.profile_accGenderSpinner);
        // The row order set up there is what loadUserInfo depends on: row 1 stands for "M" and row
        // 2 for "F".
        setupGenderSpinner();
        birthDateField = (EditText) rootView.findViewById(R.id.profile_accBirthDate);
        setupBirthDatePicker();
        phoneNumberWatcher = new PhoneNumberFormattingWatcher();
        phoneNumberField = (EditText) rootView.findViewById(R.id.profile_accPhoneNumber);
        // Long-press is turned off for this formatted field, so no long-press text menu opens on
        // it.
        phoneNumberField.setLongClickable(false);
        phoneNumberField.addTextChangedListener(phoneNumberWatcher);
        emailCheckImage = (ImageButton) rootView.findViewById(R.id.profile_accSmsCheckImage_email);
        emailCheckImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is changed first to show the new state, and then the flag flips.
                // Example: a tap while permitEmail is false shows the checked image and sets
                // permitEmail to true.
                if (permitEmail)
                    emailCheckImage.setImageResource(R.drawable.unchecked);
                else
                    emailCheckImage.setImageResource(R.drawable.checked_red);

                permitEmail = !permitEmail;
            }
        });

        smsCheckImage = (ImageButton) rootView.findViewById(R.id.profile_accSmsCheckImage);
        smsCheckImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flip pattern as the e-mail box, for the account's SMS permission.
                if (permitSms)
                    smsCheckImage.setImageResource(R.drawable.unchecked);
                else
                    smsCheckImage.setImageResource(R.drawable.checked_red);

                permitSms = !permitSms;
            }
        });

        accountUpdateButton = (Button) rootView.findViewById(R.id.profile_accUpdateButton);
        accountUpdateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update request goes out only when every checked field passes. Validation
                // marks the first field that fails.
                if (validateAccountFields())
                    updateAccountInfo();
            }
        });

        newPhoneNumberField = (EditText) rootView.findViewById(R.id.new_phone_number);
        newPhoneNumberWatcher = new PhoneNumberFormattingWatcher();
        newPhoneNumberField.setLongClickable(false);
        newPhoneNumberField.addTextChangedListener(newPhoneNumberWatcher);
        newPhoneNumberField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // On focus, an empty field gets the country and mobile prefix. A partly typed
                    // number stays when the field regains focus.
                    if (newPhoneNumberField.getText().length() == 0) {
                        newPhoneNumberField.setText("+90 (5");
                    }
                }
            }
        });
        newPhoneWrapper = (LinearLayout) rootView.findViewById(R.id.new_phone_wrapper);
        phoneSmsCheckImage = (ImageView) rootView.findViewById(R.id.phone_sms_check);
        smsCheckWrapper = (LinearLayout) rootView.findViewById(R.id.sms_check_wrapper);
        phoneSmsCheckImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flip pattern as the account boxes, for SMS consent on the new-address phone
                // number.
                if (newAddressSmsChecked)
                    phoneSmsCheckImage.setImageResource(R.drawable.unchecked);
                else
                    phoneSmsCheckImage.setImageResource(R.drawable.checked_red);
                newAddressSmsChecked = !newAddressSmsChecked;
            }
        });
        newAddressTipButton = (ImageButton) rootView.findViewById(R.id.new_address_telephone_tip);
        newAddressTipButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A dialog with no title and a transparent window background, so only the popup
                // layout shows. It is cancelable, so the back button closes it as well as the
                // close button.
                final Dialog addressTipDialog = new Dialog(mainActivity);
                addressTipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                addressTipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                addressTipDialog.setCancelable(true);
                addressTipDialog.setContentView(R.layout.popup_telephone_tip);

                ImageButton closeButton = (ImageButton) addressTipDialog.findViewById(R.id.popup_telephone_tip_close);
                closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addressTipDialog.dismiss();
                    }
                });

                addressTipDialog.show();
            }
        });

        // When the session already has a phone number, the new-address phone input and its SMS box
        // are hidden. saveAddress and sendAddressRequest test the same condition before they read
        // those views.
        if (!(WeldavelApplication.getInstance().getSession().getPhoneNumber() == null)) {
            newPhoneWrapper.setVisibility(View.GONE);
            smsCheckWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Resets only the views. permitEmail, permitSms and the SMS image keep their current values.
     */
    final void clearAccountFields() {
        accountNameField.setText("");
        lastNameField.setText("");
        genderSpinner.setSelection(0);
        birthDateField.setText("");
        phoneNumberField.setText("");
        emailCheckImage.setImageResource(R.drawable.unchecked);
    }

    /**
     * Row 0 has an empty value and works as the prompt. updateAccountInfo leaves gender out of the
     * request while that row is selected.
     */
    private void setupGenderSpinner() {
        ArrayList<KeyValue> genders = new ArrayList<KeyValue>();
        KeyValue def = new KeyValue();
        def.setValue("");
        def.setKey("Cinsiyetinizi Seçiniz");
        KeyValue male = new KeyValue();
        male.setValue("M");
        male.setKey("Erkek");
        KeyValue female = new KeyValue();
        female.setValue("F");
        female.setKey("Kadın");
        genders.add(def);
        genders.add(male);
        genders.add(female);

        OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(getActivity(), R.layout.spinner_form, genders);
        genderSpinner.setAdapter(adapter);
    }

    /**
     * birthDateMillis is still 0 here because the /users request has not answered yet. The picker
     * therefore starts at the Calendar date for epoch millisecond 0 in the device time zone.
     * showBirthDate later changes only the field text, not these three values.
     */
    private void setupBirthDatePicker() {
        Calendar dateTime = Calendar.getInstance();
        dateTime.setTimeInMillis(birthDateMillis);
        birthYear = dateTime.get(Calendar.YEAR);
        birthMonth = dateTime.get(Calendar.MONTH);
        birthDay = dateTime.get(Calendar.DAY_OF_MONTH);

        birthDateField.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog picker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        birthYear = year;
                        birthMonth = monthOfYear;
                        birthDay = dayOfMonth;

                        // Builds dd/MM/yyyy with zero padding, the same shape showBirthDate writes
                        // and updateAccountInfo splits. Example: 5 March 2001 arrives as year
                        // 2001, monthOfYear 2 and dayOfMonth 5, and becomes "05/03/2001".
                        String bd = "";

                        if (birthDay < 10)
                            bd += "0" + birthDay;
                        else
                            bd += birthDay;

                        bd += "/";

                        // monthOfYear is 0-based, so values 0 to 8 are January to September and
                        // need a leading zero once 1 is added. Values 9 to 11 give 10 to 12.
                        if (birthMonth >= 0 && birthMonth < 9) {
                            bd += "0";
                            // The right side is added as numbers before it is appended, so
                            // monthOfYear 2 appends "3", not "21".
                            bd += birthMonth + 1;
                        } else {
                            bd += birthMonth + 1;
                        }

                        bd += "/";
                        bd += birthYear;

                        birthDateField.setText(bd);
                    }
                }, birthYear, birthMonth, birthDay);
                picker.show();
            }
        });
    }

    /**
     * Fetches the profile while the loading dialog is up. Only a 200 with a non-empty body fills
     * the form. Any other success status shows a toast, and a 200 with an empty body leaves the
     * form untouched.
     */
    private void loadUserInfo() {
        loadingDialog.show();
        WeldavelClient.get(getActivity(),
                "/users", null,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, org.apache.http.Header[] headers,
                                          byte[] response) {
                        loadingDialog.dismiss();

                        if (statusCode == 200) {
                            if (response != null && response.length > 0) {

                                try {
                                    String jsonString = new String(response);

                                    Logger.log("GET USERS SUCCESS JSON DATA %s", jsonString);

                                    // getString and getLong throw JSONException for an absent key.
                                    // The fill then stops at that key, and fields already set keep
                                    // their new values.
                                    JSONObject jsonObject = new JSONObject(jsonString);

                                    accountNameField.setText(jsonObject.getString("firstName"));
                                    lastNameField.setText(jsonObject.getString("lastName"));

                                    // A gender other than "M" or "F" leaves the spinner on its
                                    // prompt row.
                                    if (jsonObject.getString("gender").equals("M"))
                                        genderSpinner.setSelection(1);
                                    else if (jsonObject.getString("gender").equals("F"))
                                        genderSpinner.setSelection(2);

                                    phoneNumberField.setText(jsonObject.getString("phoneNumber"));

                                    String smsFlag = jsonObject.getString("permitSms");

                                    // permitSms is false only for exactly "N", while the image
                                    // below is checked only for exactly "Y". Any other value, such
                                    // as "", sets permitSms to true and leaves the image
                                    // unchecked.
                                    if (smsFlag.equals("N"))
                                        permitSms = false;
                                    else
                                        permitSms = true;

                                    String emailFlag = jsonObject.getString("permitEmail");

                                    if (emailFlag.equals("N"))
                                        permitEmail = false;
                                    else
                                        permitEmail = true;

                                    // The new-address SMS flag copies the account's SMS flag here.
                                    // phoneSmsCheckImage itself is not redrawn in this handler.
                                    if (smsFlag.equals("Y")) {
                                        smsCheckImage.setImageResource(R.drawable.checked_red);
                                        newAddressSmsChecked = true;
                                    } else {
                                        smsCheckImage.setImageResource(R.drawable.unchecked);
                                        newAddressSmsChecked = false;
                                    }

                                    if (emailFlag.equals("Y"))
                                        emailCheckImage.setImageResource(R.drawable.checked_red);
                                    else
                                        emailCheckImage.setImageResource(R.drawable.unchecked);

                                    // A value of 0 means no birth date, and the field stays empty.
                                    birthDateMillis = jsonObject.getLong("birthDate");

                                    if (birthDateMillis != 0)
                                        showBirthDate(birthDateMillis);
                                } catch (JSONException e) {
                                    Logger.logException(e, "loadUserInfo method JSONObject Exception");
                                }
                            }
                        } else {
                            Toast.makeText(mainActivity, "Kullanıcı verileri yüklenemedi.", Toast.LENGTH_SHORT).show();
                        }
                    }


                    @Override
                    public void onFailure(int statusCode, org.apache.http.Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        loadingDialog.dismiss();

                        Logger.logException(error, "loadUserInfo method Request Failure");
                    }

                });

    }

    /**
     * Produces the same dd/MM/yyyy text as the picker, read in the device time zone. Example: the
     * millis for 12 November 1990 give Calendar month 10, which plus 1 is 11, so the field shows
     * "12/11/1990".
     */
    void showBirthDate(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);

        // set birthdate
        String bd = "";

        if (day < 10)
            bd += "0" + day;
        else
            bd += day;

        bd += "/";

        if (month < 10)
            bd += "0" + month;
        else
            bd += month;

        bd += "/";
        bd += year;

        birthDateField.setText(bd);
    }

    /**
     * Clears old errors, then checks name, surname and phone in that order, and marks only the
     * first failure. clearFocus followed by requestFocus moves the cursor to that field. Birth
     * date and gender are not checked.
     */
    final boolean validateAccountFields() {
        boolean flag = false;

        accountNameField.setError(null);
        lastNameField.setError(null);
        birthDateField.setError(null);
        phoneNumberField.setError(null);

        // name
        if (accountNameField.getText().toString() == null
                || accountNameField.getText().length() == 0) {
            accountNameField.setError("Lütfen isminizi giriniz!");
            accountNameField.clearFocus();
            accountNameField.requestFocus();
        }

        // surname
        else if (lastNameField.getText().toString() == null
                || lastNameField.getText().toString().length() == 0) {
            lastNameField.setError("Lütfen soyisminizi giriniz!");
            lastNameField.clearFocus();
            lastNameField.requestFocus();
        }

        // phone number
        else if (phoneNumberField.getText().toString() == null
                || phoneNumberField.getText().toString().length() == 0) {
            phoneNumberField.setError("Lütfen telefon numarası giriniz!");
            phoneNumberField.clearFocus();
            phoneNumberField.requestFocus();
        } else if (!phoneNumberField.getText().toString().equals("") && phoneNumberField.getText().length() < 15) {

            // Reaching this branch means the phone field is non-empty but shorter than 15
            // characters. The length counts every character in the field, separators included.
            Logger.log("isAccViewsValid method tel no %s", phoneNumberField.getText().toString());
            phoneNumberField.setError("Lütfen telefon  numarasını uygun formatta giriniz!");
            phoneNumberField.clearFocus();
            phoneNumberField.requestFocus();
        } else
            flag = true;

        return flag;
    }

    @SneakyThrows
    final void updateAccountInfo() {
        JSONObject userJson = new JSONObject();
        userJson.put("firstName", accountNameField.getText().toString());
        userJson.put("lastName", lastNameField.getText().toString());

        // Row 0's empty value means no gender was picked, so the key is left out rather than sent
        // empty.
        if (!((KeyValue) genderSpinner.getSelectedItem()).getValue().isEmpty())
            userJson.put("gender", ((KeyValue) genderSpinner.getSelectedItem()).getValue());

        userJson.put("permitSms", permitSms);
        userJson.put("permitEmail", permitEmail);

        // Parses the dd/MM/yyyy text back. Example: "05/03/2001" splits into ["05", "03", "2001"]
        // and sends birthYear 2001, birthMonth 3 and birthDay 5. The month sent is 1-based, unlike
        // the picker's birthMonth field.
        if (!birthDateField.getText().toString().equals("")) {
            String[] birthDateString = birthDateField.getText().toString().split("/");

            userJson.put("birthYear", Integer.parseInt(birthDateString[2]));
            userJson.put("birthMonth", Integer.parseInt(birthDateString[1]));
            userJson.put("birthDay", Integer.parseInt(birthDateString[0]));
        }

        userJson.put("phoneNumber", phoneNumberField.getText().toString());
        // The permit flags go out a second time, under smsCheck and emailCheck.
        userJson.put("smsCheck", permitSms);
        userJson.put("emailCheck", permitEmail);

        Logger.log("updateAccInformation method user update json %s", userJson.toString());

        StringEntity se = new StringEntity(userJson.toString(), "UTF-8");

        // No loading dialog is shown for this request. A failure is only logged, and a success
        // status other than 200 shows nothing.
        WeldavelClient.putJson(getActivity(), "/users/userinfo", se,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, org.apache.http.Header[] headers,
                                          byte[] responseBody, Throwable error) {

                        Logger.log("updateAccountInfo method error message %s",
                                responseBody != null ? new String(responseBody) : null);
                    }

                    @Override
                    public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
                        if (statusCode == 200) {
                            Toast.makeText(mainActivity, "Kullanıcı bilgileriniz başarıyla güncellendi.", Toast.LENGTH_LONG).show();
                        }
                    }

                });
    }

    //=======================================================================================
    // EMAIL/PASSWORD UPDATE AREA
    //=======================================================================================

    private void initEmailSection(View rootView) {
        // set section toggle - open/close
        emailUpdateLayout = rootView.findViewById(R.id.profile_emailUpdateLayout);
        emailContent = rootView.findViewById(R.id.profile_emailContent);
        emailArrow = (ImageButton) rootView.findViewById(R.id.profile_emailArrow);
        setupSectionToggle(emailUpdateLayout, emailContent, emailArrow);

        // find and set email section layout objects
        mailNameField = (EditText) rootView.findViewById(R.id.profile_mailName);
        mailPasswordField = (EditText) rootView.findViewById(R.id.profile_mailPassword);
        mailUpdateButton = (Button) rootView.findViewById(R.id.profile_mailUpdateButton);
        mailUpdateButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (validateEmailFields())
                            updateEmail();
                    }
                });
    }

    final void clearEmailFields() {
        mailNameField.setText("");
        mailPasswordField.setText("");
    }

    /**
     * Checks only that both fields are non-empty, e-mail first. No e-mail format check is made
     * here.
     */
    final boolean validateEmailFields() {
        boolean flag = false;

        mailNameField.setError(null);
        mailPasswordField.setError(null);

        // name
        if (mailNameField.getText().toString() == null
                || mailNameField.getText().length() == 0) {
            mailNameField.setError("Boş değer olamaz.");
            mailNameField.clearFocus();
            mailNameField.requestFocus();
        }

        // password
        else if (mailPasswordField.getText().toString() == null
                || mailPasswordField.getText().length() == 0) {
            mailPasswordField.setError("Boş değer olamaz.");
            mailPasswordField.clearFocus();
            mailPasswordField.requestFocus();
        } else
            flag = true;

        return flag;
    }

    /**
     * The dialog is shown only after the body is built, so an exception thrown while building it
     * leaves no dialog open.
     */
    @SneakyThrows
    final void updateEmail() {
        JSONObject emailJson = new JSONObject();
        emailJson.put("email", mailNameField.getText().toString());
        emailJson.put("password", mailPasswordField.getText().toString());

        StringEntity se = new StringEntity(emailJson.toString(), "UTF-8");

        loadingDialog.show();

        WeldavelClient.putJson(getActivity(), "/users/email", se,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode,
                                          org.apache.http.Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          org.apache.http.Header[] headers, byte[] response) {
                        loadingDialog.dismiss();

                        // On 200 the inputs are cleared and the content is hidden with
                        // setVisibility rather than collapseSection, so the arrow image is not
                        // changed here.
                        if (statusCode == 200) {
                            clearEmailFields();
                            // update layout
                            emailContent.setVisibility(View.GONE);

                            Toast.makeText(mainActivity,
                                    "E-mail adresiniz başarıyla güncellendi.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    //=======================================================================================
    // PASSWORD UPDATE AREA
    //=======================================================================================
    private void initPasswordSection(View rootView) {
        // set section toggle - open/close
        passwordUpdateLayout = rootView.findViewById(R.id.profile_passwordUpdateLayout);
        passwordContent = rootView.findViewById(R.id.profile_passwordContent);
        passwordArrow = (ImageButton) rootView.findViewById(R.id.profile_passwordArrow);
        setupSectionToggle(passwordUpdateLayout, passwordContent, passwordArrow);

        // find and set password section layout objects
        currentPasswordField = (EditText) rootView.findViewById(R.id.profile_passCurrentPassword);
        newPasswordField = (EditText) rootView.findViewById(R.id.profile_passNewPassword);
        confirmPasswordField = (EditText) rootView.findViewById(R.id.profile_passConfirmPassword);
        passwordUpdateButton = (Button) rootView.findViewById(R.id.profile_passUpdateButton);
        passwordUpdateButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (validatePasswordFields())
                            updatePassword();
                    }
                });
    }

    /**
     * Checks in this order: current, new and confirm must be non-empty, then new must have at
     * least 6 characters, then new must equal confirm. Both of the last two errors are shown on
     * the new-password field.
     */
    final boolean validatePasswordFields() {
        boolean flag = false;

        currentPasswordField.setError(null);
        newPasswordField.setError(null);
        confirmPasswordField.setError(null);

        // current password
        if (currentPasswordField.getText().toString() == null
                || currentPasswordField.getText().length() == 0) {
            currentPasswordField.setError("Lütfen şifrenizi giriniz!");
            currentPasswordField.clearFocus();
            currentPasswordField.requestFocus();
        }

        // new password
        else if (newPasswordField.getText().toString() == null
                || newPasswordField.getText().toString().length() == 0) {
            newPasswordField.setError("Lütfen yeni şifrenizi giriniz!");
            newPasswordField.clearFocus();
            newPasswordField.requestFocus();
        }

        // confirm password
        else if (confirmPasswordField.getText().toString() == null
                || confirmPasswordField.getText().toString().length() == 0) {
            confirmPasswordField.setError("Lütfen yeni şifrenizi tekrar giriniz!");
            confirmPasswordField.clearFocus();
            confirmPasswordField.requestFocus();
        }

        // check password length
        else if (newPasswordField.getText().length() < 6) {
            // Example: a new password of "abc12" has 5 characters and stops here, before the match
            // check.
            newPasswordField.setError("Şifreniz minimum 6 karakter olmalıdır!");
            newPasswordField.clearFocus();
            newPasswordField.requestFocus();
        }

        // check password validation
        else if (!newPasswordField.getText().toString()
                .equals(confirmPasswordField.getText().toString())) {
            newPasswordField.setError("Yeni şifreniz ile onay eşleşmiyor!");
            newPasswordField.clearFocus();
            newPasswordField.requestFocus();
        } else
            flag = true;

        return flag;
    }

    /**
     * The request is sent without a loading dialog, and onFailure is empty. On success the content
     * is hidden, but the three password fields keep their text.
     */
    @SneakyThrows
    final void updatePassword() {
        JSONObject passwordJson = new JSONObject();
        passwordJson.put("oldPassword", currentPasswordField.getText().toString());
        passwordJson.put("newPassword", newPasswordField.getText().toString());
        passwordJson.put("confirmPassword", confirmPasswordField.getText().toString());

        StringEntity se = new StringEntity(passwordJson.toString(), "UTF-8");

        WeldavelClient.putJson(getActivity(), "/users/password", se,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode,
                                          org.apache.http.Header[] headers,
                                          byte[] responseBody, Throwable error) {
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          org.apache.http.Header[] headers, byte[] response) {
                        if (statusCode == 200) {
                            // update layout
                            passwordContent.setVisibility(View.GONE);

                            Toast.makeText(mainActivity, "Şifreniz başarıyla güncellendi.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    //=======================================================================================
    // ADRESSAREA SECTION-1
    //=======================================================================================
    final void loadAddresses() {
        // Keeps child 0 and removes every later child, which covers the rows and the form from an
        // earlier load, so a reload rebuilds the list instead of adding a second copy.
        addressContent.removeViews(1, addressContent.getChildCount() - 1);

        WeldavelClient.get(getActivity(), "/users/addresses", null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
                if (statusCode == 200) {
                    if (response != null && response.length > 0) {
                        try {
                            String jsonString = new String(response);

                            Logger.log(" loadAddresses method get user address %s", jsonString);

                            JSONArray jsonArray = new JSONArray(jsonString);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // The row view comes from this ProfileInfo through getLayout
                                // below, built from the JSON object passed here.
                                final ProfileInfo item = new ProfileInfo(
                                        jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("surName"),
                                        "", jsonObject.getString("defaultBillAddress"), jsonObject.getString("defaultShipAddress"), jsonObject, jsonObject);

                                item.setAddressGroup(jsonObject);

                                RelativeLayout addressLayout = item.getLayout(
                                        getActivity());

                                ImageButton editAddrButton = (ImageButton) addressLayout
                                        .findViewById(R.id.address_editButton);
                                // EditClick is an inner class of ProfileInfo, so each row's edit
                                // button is bound to its own item. The tag stores the row's index
                                // in the response array.
                                editAddrButton.setOnClickListener(item.new EditClick());
                                editAddrButton.setTag(i);

                                ImageButton deleteAddrButton = (ImageButton) addressLayout
                                        .findViewById(R.id.address_deleteButton);

                                // The listener captures this iteration's final item, so each
                                // delete button sends its own row's address id.
                                deleteAddrButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteAddress(item);
                                    }
                                });
                                deleteAddrButton.setTag(i);

                                addressContent.addView(addressLayout);

                                addressContent.invalidate();

                                // The check box is made visible and ticked only for the default
                                // address. Other rows keep whatever visibility the row layout
                                // gives it.
                                if (item.isDefaultAddress()) {
                                    CheckBox box = (CheckBox) addressLayout
                                            .findViewById(R.id.check_box);

                                    box.setVisibility(View.VISIBLE);
                                    box.setChecked(true);
                                }

                                // These margins are raw pixel values, unlike the form's bottom
                                // margin below, which goes through dpToPixels.
                                LayoutParams lp = new LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
                                lp.setMargins(0, 5, 5, 0);
                                addressLayout.setLayoutParams(lp);
                            }

                            // add last view for add address button on bottom of layout

                            // set bottom margin
                            LayoutParams lp = new LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
                            // Example: on a 480 dpi screen, dpToPixels(15) is 3.0 × 15, which is
                            // 45 pixels.
                            lp.setMargins(0, 5, 5, dpToPixels(15));

                            newAddressForm.setLayoutParams(lp);
                            // The form goes last, after every address row.
                            addressContent.addView(newAddressForm);

                        } catch (Exception e) {
                            // An exception anywhere in the loop stops it. Rows already added stay,
                            // and the form is not appended on this path.
                            Logger.logException(e, "loadAddresses method JSONObject Exception");
                        }
                    } else {
                        // A 200 with an empty body shows the form on its own. A success status
                        // other than 200 adds nothing, so only child 0 remains.
                        addressContent.addView(newAddressForm);
                    }
                }
            }


            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
                Logger.logException(error, "Address get request error %s",
                        responseBody != null ? new String(responseBody) : null);
            }

        });
    }

    /**
     * The density factor is densityDpi / 160, taking 160 dpi as the 1:1 baseline. The int cast
     * truncates: 15 dp at 240 dpi is 1.5 × 15 = 22.5, returned as 22.
     */
    public int dpToPixels(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float fpixels = metrics.densityDpi / 160f;

        return (int) (fpixels * dp);
    }

    /**
     * Sends the address id with both billto and shipto set to true. Only a 204 counts as deleted
     * and reloads the list. Other success codes just close the dialog.
     */
    void deleteAddress(final ProfileInfo profile) {

        loadingDialog.show();

        RequestParams params = new RequestParams();
        // The address id is read through getAddressId, which receives the "id" passed first to the
        // ProfileInfo constructor.
        params.add("addressId", profile.getAddressId());
        params.add("billto", "true");
        params.add("shipto", "true");

        WeldavelClient.delete(getActivity(), "users/addresses", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
                loadingDialog.dismiss();

                // Success is matched only on 204 here, while the other handlers in this class test
                // for 200 or 201.
                if (statusCode == 204) {
                    Toast.makeText(mainActivity, "Adresiniz başarıyla silinmiştir.", Toast.LENGTH_SHORT).show();

                    // reload addresses
                    loadAddresses();
                }
            }


            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] errorResponse, Throwable e) {
                loadingDialog.dismiss();

                Logger.logException(e, "deleteAddress method WeldavelClient failure");
            }

        });
    }

    /**
     * The listener is installed on the activity's facebookHelper before login starts. On login it
     * refreshes the token and opens FacebookActivity with request code 500, which onActivityResult
     * checks for.
     */
    final void registerActivityListener() {
        FacebookLoginListener listener = new FacebookLoginListener() {

            @Override
            public void onLoggedIn(UserDto user) {
                mainActivity.facebookHelper.updateToken();

                Intent facebookIntent = new Intent(mainActivity, FacebookActivity.class);
                facebookIntent.putExtra("user", user);
                // The activity is started from the fragment rather than the activity, so the
                // result comes back to this fragment's onActivityResult.
                ProfileFragment.this.startActivityForResult(facebookIntent, 500);
            }

            @Override
            public void onLoggedOut() {

            }
        };

        mainActivity.facebookHelper.setLoginListener(listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 500 returning RESULT_OK reloads the address list. Any other result changes
        // nothing here.
        if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
            loadAddresses();

        }
    }

    @Override
    public void onResume() {
        // Each time the screen returns, the host's bar is set up for the profile: menu icons
        // hidden, the profile image shown and the title set.
        super.onResume();

        mainActivity.hideMenuIcons();
        mainActivity.animateMenuItems();
        mainActivity.profileMenuImage.setVisibility(View.VISIBLE);
        mainActivity.profileMenuText.clearAnimation();
        mainActivity.openBarTextView("PROFİLİM");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A location search still running ends with the screen: no fix or timeout comes after it.
        stopLocationUpdates();
    }

    /**
     * Finds the add-address form, wires its four cascading spinners, empties them and starts the
     * city list. With a session it also fetches the towns, districts and streets of the saved
     * location for restoreSelections.
     */
    private void initAddressSection(View rootView) {

        newAddressForm = rootView.findViewById(R.id.profile_address_add);

        findLocationButton = (TextView) rootView.findViewById(R.id.address_findLocation);
        findLocationButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                requestLocation();
            }
        });

        addressNameField = (EditText) rootView.findViewById(R.id.address_name);
        citySpinner = (Spinner) rootView.findViewById(R.id.address_city);
        townSpinner = (Spinner) rootView.findViewById(R.id.address_town);
        districtSpinner = (Spinner) rootView.findViewById(R.id.address_district);
        streetSpinner = (Spinner) rootView.findViewById(R.id.address_street);
        openAddressTipButton = (ImageButton) rootView.findViewById(R.id.open_address_tip_before);
        openAddressTipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog addressTipDialog = new Dialog(mainActivity);

                addressTipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                addressTipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                addressTipDialog.setCancelable(true);
                addressTipDialog.setContentView(R.layout.popup_address_tip);

                ImageButton closeButton = (ImageButton) addressTipDialog.findViewById(R.id.popup_address_tip_close);
                closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addressTipDialog.dismiss();
                    }
                });

                addressTipDialog.show();
            }
        });

        siteNameField = (EditText) rootView.findViewById(R.id.address_site);
        addressNoteField = (EditText) rootView.findViewById(R.id.address_description);
        saveAddressButton = (Button) rootView.findViewById(R.id.address_save);
        saveAddressButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveAddress();
            }
        });

        // Changing the city clears town, district and street, enables only the town spinner and
        // fetches towns. After setCityList, the spinner's report of row 0 carries id -1, which
        // equals selectedCityId, so that report is ignored.
        citySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Option item = (Option) parent.getItemAtPosition(position);

                // set empty town and district spinners
                if (selectedCityId != item.getOptionId()) {
                    // The inequality guard above skips repeated reports of the same id, such as
                    // the one the spinner sends after restoreSelections has chosen the session's
                    // city.
                    selectedCityId = item.getOptionId();
                    setTownList(new ArrayList<Option>());
                    townSpinner.setEnabled(true);

                    setDistrictList(new ArrayList<Option>());
                    districtSpinner.setEnabled(false);

                    setStreetList(new ArrayList<Option>());
                    streetSpinner.setEnabled(false);

                    loadTowns(selectedCityId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        townSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Option item = (Option) parent.getItemAtPosition(position);

                // Same pattern one level down. A new town empties district and street, enables the
                // district spinner and fetches districts for the chosen id, -1 included when the
                // prompt row is picked after a real town.
                if (selectedTownId != item.getOptionId()) {
                    selectedTownId = item.getOptionId();
                    // set empty district spinner
                    setDistrictList(new ArrayList<Option>());
                    districtSpinner.setEnabled(true);

                    setStreetList(new ArrayList<Option>());
                    streetSpinner.setEnabled(false);

                    loadDistricts(selectedTownId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        districtSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Option item = (Option) parent.getItemAtPosition(position);

                // Unlike the city and town levels, streets are fetched only for a real district.
                // Picking the prompt row (-1) just empties the street list.
                if (selectedDistrictId != item.getOptionId()) {
                    selectedDistrictId = item.getOptionId();
                    setStreetList(new ArrayList<Option>());
                    streetSpinner.setEnabled(true);
                    if (selectedDistrictId != -1)
                        loadStreets(selectedDistrictId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        streetSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Option item = (Option) parent.getItemAtPosition(position);
                // The bottom level has no guard and nothing below it. Picking the prompt row sets
                // selectedStreetId to 0.
                selectedStreetId = item.getOptionId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // set empty spinners
        setCityList(new ArrayList<Option>());

        // The lower levels start disabled. The listeners and restoreSelections enable them as the
        // levels above get a value.
        setTownList(new ArrayList<Option>());
        townSpinner.setEnabled(false);

        setDistrictList(new ArrayList<Option>());
        districtSpinner.setEnabled(false);

        setStreetList(new ArrayList<Option>());
        streetSpinner.setEnabled(false);
        // The form's spinners are set up, so restoreSelections may fill them once the lists
        // requested below have answered for this view.
        cityReady = townReady = districtReady = streetReady = false;
        addressFormReady = true;

        // set location manager
        locationManager = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
        // Starts before the saved-location fetches, but the four handlers can finish in any order.
        // Each one that succeeds calls restoreSelections, and only the call that finds every flag
        // set gets past its gate.
        loadCities();

        // Without a session, the three saved-location fetches are skipped and their ready flags
        // stay false here.
        if (WeldavelApplication.getInstance().getSession() != null) {
            // getCityId, getTownId and getDistrictId are used here as the city, town and district ids
            // respectively, and restoreSelections reads them the same way.
            loadTownsAtFirst(
                    WeldavelApplication.getInstance().getSession().getCityId());

            loadDistrictsAtFirst(
                    WeldavelApplication.getInstance().getSession().getTownId());

            loadStreetsAtFirst(
                    WeldavelApplication.getInstance().getSession().getDistrictId());
        }

    }

    /**
     * If location services are off, a dialog offers the system location settings. Otherwise the
     * dialog is shown and a listener asks the network provider for updates, or GPS when only GPS
     * is on, with a 15-second timer as the upper bound.
     */
    final void requestLocation() {
        if (!WeldavelUtils.isLocationServiceEnabled(mainActivity)) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Opening the settings does not retry. The user has to tap
                            // find-location again after coming back.
                            startActivity(new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            // remove update
                            stopLocationUpdates();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    mainActivity);
            builder.setTitle("Konum Ayarlarınız Kapalı");
            builder.setMessage("Konum ayarlarınız açık olmadığı için bulunduğunuz yeri tespit edemiyoruz.\n\nKonum ayarlarını açmak ister misiniz?")
                    .setPositiveButton("Evet", listener)
                    .setNegativeButton("Hayır", listener).show();
        }
        // user has enabled location services continue to ui
        else {
            loadingDialog.show();
            // create timer for last location
            locationTimer = new Timer();
            // LocationListener for current location
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location loc) {
                    String LatitudeLongitude;
                    // The first fix is only logged as "lat,long", and nothing in the form is
                    // filled from it. Updates stop at once, so only one fix is handled.
                    LatitudeLongitude = String.valueOf(loc.getLatitude()) + "," + String.valueOf(loc.getLongitude());
                    Logger.log("Lat Long.....%s", LatitudeLongitude);

                    stopLocationUpdates();

                    // dismiss dialog
                    loadingDialog.dismiss();
                }

                @Override
                public void onProviderDisabled(String provider) {
                    Logger.log("onProviderDisabled");
                }

                @Override
                public void onProviderEnabled(String provider) {
                    Logger.log("onProviderEnabled");
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    Logger.log("onStatusChanged");
                }
            };

            // The network provider is preferred over GPS. With neither enabled, no updates are
            // requested, and only the timer ends the wait by closing the dialog after 15 seconds.
            if (locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 0, 0,
                        locationListener);
            } else if (locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 0, 0,
                        locationListener);
            }
            // start timer to stop locations updates after 15 seconds
            locationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Whichever comes first, a fix or this 15000 ms timeout, calls
                    // stopLocationUpdates. A fix cancels the timer, so this task then does not
                    // run.
                    stopLocationUpdates();
                    loadingDialog.dismiss();
                }
            }, 15000);
        }

    }

    /**
     * Can be called repeatedly, and while no request is running. A failing removeUpdates is only
     * logged, and the timer is cancelled, purged and set to null, so later calls skip it.
     */
    final void stopLocationUpdates() {
        try {
            // stop location updates
            locationManager.removeUpdates(locationListener);
        } catch (Exception e) {
            Logger.logException(e,
                    "stopLocationUpdateAndTimer Location Manager removeUpdates Exception");
        }

        // stop last location timer
        if (locationTimer != null) {
            locationTimer.cancel();
            locationTimer.purge();
            locationTimer = null;
        }
    }

    /**
     * Fetches all cities under the shared counter. Any onSuccess, including a non-200 status or a
     * parse failure, sets cityReady and tries restoreSelections. onFailure leaves cityReady false,
     * and since loadCities is started only from initAddressSection, the restore then does not run
     * for this view.
     */
    private void loadCities() {
        try {
            showLoading();

            WeldavelClient.get(mainActivity, "locations/cities", null,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, org.apache.http.Header[] headers,
                                              byte[] response) {
                            hideLoading();

                            if (statusCode == 200) {
                                String jsonString = new String(response);

                                Logger.log("loadCities method get cities %s",
                                        jsonString);

                                try {
                                    ArrayList<Option> cities = new ArrayList<Option>();
                                    JSONArray jsonArray = new JSONArray(
                                            jsonString);

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray
                                                .getJSONObject(i);

                                        Option city = new Option();
                                        // Ids arrive as strings and are parsed here. A non-numeric
                                        // id throws, and the catch drops the whole list, leaving
                                        // the spinner with only its prompt row.
                                        city.setOptionId(Integer.parseInt(jsonObject.getString("id")));
                                        // The display name comes from an app string resource named
                                        // by idName. getIdentifier returns 0 for an unknown name,
                                        // and getString(0) then throws, which the catch also
                                        // handles by dropping the list.
                                        int nameResId = getResources().getIdentifier(jsonObject.getString("idName"), "string", getActivity().getPackageName());
                                        city.setOptionName(getResources().getString(nameResId));

                                        cities.add(city);
                                    }

                                    setCityList(cities);

                                } catch (Exception e) {
                                    Logger.logException(e, "loadCities method JSONObject Exception");
                                }
                            }

                            // Set outside the status check, so a non-200 reply still counts as
                            // answered and lets the restore run against a city list that holds
                            // only the prompt.
                            cityReady = true;
                            restoreSelections();
                        }


                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            hideLoading();

                            Logger.logException(error, "loadCities method Request failure");

                            if (responseBody != null && responseBody.length > 0) {
                                String jsonString = new String(responseBody);
                                Logger.log("loadCities method Request failure message %s",
                                        jsonString);
                            }
                        }

                    });
        } catch (Exception e) {
            // Reached only when starting the request throws. The dialog is closed here directly
            // rather than through hideLoading.
            Logger.logException(e, "loadCities method WeldavelClient Exception");

            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }

    /**
     * Keeps the given list itself and inserts the prompt row (id -1) at index 0, so every real
     * city moves one row down, and selectedCityId is reset to match the prompt. Example: [A, B]
     * becomes [prompt, A, B], and A is spinner row 1.
     */
    protected void setCityList(ArrayList<Option> list) {
        cityList = list;

        Option opt = new Option();
        opt.setOptionName("İl Seçiniz");
        opt.setOptionId(-1);

        cityList.add(0, opt);

        selectedCityId = -1;

        // set adapter
        LocationSpinnerAdapter adapter = new LocationSpinnerAdapter(mainActivity, R.layout.spinner_form, cityList);
        citySpinner.setAdapter(adapter);
    }

    /**
     * Town fetch driven by the user's choice. It fills the town spinner directly and sets
     * townReady, but unlike loadTownsAtFirst it does not call restoreSelections.
     */
    protected void loadTowns(final int cityId) {
        try {
            showLoading();

            WeldavelClient.get(mainActivity, "locations/towns/" + cityId, null,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, org.apache.http.Header[] headers,
                                              byte[] response) {
                            hideLoading();
                            if (statusCode == 200) {
                                String jsonString = new String(response);

                                Logger.log("loadTowns method get towns %s",
                                        jsonString);

                                try {
                                    ArrayList<Option> towns = new ArrayList<Option>();
                                    JSONArray jsonArray = new JSONArray(
                                            jsonString);

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray
                                                .getJSONObject(i);

                                        Option town = new Option();
                                        town.setOptionId(Integer.parseInt(jsonObject.getString("id")));
                                        int nameResId = getResources().getIdentifier(jsonObject.getString("idName"), "string", getActivity().getPackageName());
                                        town.setOptionName(getResources().getString(nameResId));

                                        towns.add(town);
                                    }

                                    setTownList(towns);

                                } catch (Exception e) {
                                    Logger.logException(e, "loadTowns method JSONObject Exception");
                                }
                            }
                            // townReady is set on this path too. A saved-location fetch that
                            // finishes later can therefore find this flag already true.
                            townReady = true;
                        }


                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            hideLoading();

                            Logger.logException(error, "loadTowns method Request failure %s",
                                    responseBody != null ? new String(responseBody) : null);
                        }

                    });
        } catch (Exception e) {
            Logger.logException(e, "loadTowns WeldavelClient Exception");

            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }

    /**
     * Same prompt-row rule as setCityList, and it also changes the list passed in.
     * restoreSelections depends on that when it searches pendingTownList after calling this.
     */
    protected void setTownList(ArrayList<Option> list) {
        townList = list;

        Option opt = new Option();
        opt.setOptionName("İlçe Seçiniz");
        opt.setOptionId(-1);

        townList.add(0, opt);

        selectedTownId = -1;

        // set adapter
        LocationSpinnerAdapter adapter = new LocationSpinnerAdapter(mainActivity, R.layout.spinner_form, townList);
        townSpinner.setAdapter(adapter);
    }

    // load district list
    protected void loadDistricts(final int townId) {
        // Like loadTowns, this fills the spinner directly and sets its ready flag without calling
        // restoreSelections.
        try {
            showLoading();

            // request district list from api
            WeldavelClient.get(mainActivity, "locations/districts/" + townId, null,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, org.apache.http.Header[] headers,
                                              byte[] response) {
                            hideLoading();

                            if (statusCode == 200) {
                                String jsonString = new String(response);

                                Logger.log("loadDistricts method get districts %s",
                                        jsonString);

                                try {
                                    ArrayList<Option> districts = new ArrayList<Option>();
                                    JSONArray jsonArray = new JSONArray(
                                            jsonString);

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray
                                                .getJSONObject(i);

                                        Option district = new Option();
                                        district.setOptionId(Integer.parseInt(jsonObject.getString("id")));
                                        // Names come straight from the JSON "name" field here,
                                        // whereas loadDistrictsAtFirst looks up "idName" among
                                        // string resources.
                                        district.setOptionName(jsonObject.getString("name"));

                                        districts.add(district);
                                    }

                                    setDistrictList(districts);

                                } catch (Exception e) {
                                    Logger.logException(e, "loadDistricts method JSONObject Exception");
                                }
                            }

                            districtReady = true;
                        }


                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            hideLoading();

                            Logger.log(

                                    responseBody != null
                                            && responseBody.length > 0 ? new String(
                                            responseBody) : "loadDistricts method Request failure",
                                    error);
                        }

                    });
        } catch (Exception e) {
            Logger.logException(e, "loadDistricts Weldavel Client Exception");
            hideLoading();
        }
    }

    protected void setDistrictList(ArrayList<Option> list) {
        districtList = list;

        Option opt = new Option();
        opt.setOptionName("Mahalle Seçiniz");
        opt.setOptionId(-1);

        districtList.add(0, opt);

        selectedDistrictId = -1;

        // set adapter
        LocationSpinnerAdapter adapter = new LocationSpinnerAdapter(mainActivity, R.layout.spinner_form, districtList);
        districtSpinner.setAdapter(adapter);

    }

    // load street list
    protected void loadStreets(final int districtId) {
        // Calls loadingDialog.show and dismiss directly, outside the pendingRequests count that
        // showLoading and hideLoading keep.
        try {
            loadingDialog.show();

            // request street list from api
            WeldavelClient.get(mainActivity, "locations/streets/" + districtId, null,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, org.apache.http.Header[] headers,
                                              byte[] response) {

                            if (statusCode == 200) {
                                String jsonString = new String(response);

                                Logger.log("loadStreets method get streets %s",
                                        jsonString);

                                try {
                                    ArrayList<Option> streets = new ArrayList<Option>();
                                    JSONArray jsonArray = new JSONArray(
                                            jsonString);

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray
                                                .getJSONObject(i);

                                        Option street = new Option();
                                        street.setOptionId(Integer.parseInt(jsonObject.getString("id")));
                                        street.setOptionName(jsonObject.getString("name"));

                                        streets.add(street);
                                    }

                                    setStreetList(streets);

                                } catch (Exception e) {
                                    Logger.logException(e, "loadStreets method JSONObject Exception");
                                }
                            }
                            // Here the dialog closes after parsing, whereas the counted loaders
                            // close it before parsing.
                            loadingDialog.dismiss();

                            streetReady = true;
                        }


                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
                            loadingDialog.dismiss();

                            Logger.logException(error, "loadStreets method Request failure");
                        }

                    });
        } catch (Exception e) {
            Logger.logException(e, "loadStreets Method Weldavel Client Exception");

            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }

    /**
     * The street prompt uses id 0, not -1, and resets selectedStreetId to 0. saveAddress does not
     * check the street, so an address can go out with streetId 0.
     */
    protected void setStreetList(ArrayList<Option> list) {
        streetList = list;

        Option opt = new Option();
        opt.setOptionName("Cadde/Sokak Seçiniz");
        opt.setOptionId(0);

        streetList.add(0, opt);

        selectedStreetId = 0;

        // set adapter
        LocationSpinnerAdapter adapter = new LocationSpinnerAdapter(mainActivity, R.layout.spinner_form, streetList);
        streetSpinner.setAdapter(adapter);
    }

    /**
     * Reads the form and checks city, town, district and the building/flat text in that order,
     * showing a toast for the first problem only. Street and note are optional.
     */
    final void saveAddress() {
        addressName = addressNameField.getText().toString();
        siteName = siteNameField.getText().toString();
        addressNote = addressNoteField.getText().toString();

        addressNameField.setError(null);
        siteNameField.setError(null);

        // getText().toString() returns a string, so in practice only the empty case applies here.
        // An empty name becomes "Ev Adresim".
        if (addressName == null || addressName.length() == 0)
            addressName = "Ev Adresim";

        if (selectedCityId == -1)
            Toast.makeText(mainActivity, "Lütfen ilinizi seçiniz!", Toast.LENGTH_SHORT).show();
        else if (selectedTownId == -1)
            Toast.makeText(mainActivity, "Lütfen ilçenizi seçiniz!", Toast.LENGTH_SHORT).show();
        else if (selectedDistrictId == -1)
            Toast.makeText(mainActivity, "Lütfen mahallenizi seçiniz!", Toast.LENGTH_SHORT).show();
        else if (siteName == null || siteName.length() == 0)
            Toast.makeText(mainActivity, "Lütfen Bina ve Daire No giriniz!", Toast.LENGTH_SHORT).show();
        else {

            // When the session has no phone number, the visible new-phone field must hold at least
            // 15 characters. When a number is on file, the phone check is skipped.
            if (WeldavelApplication.getInstance().getSession().getPhoneNumber() == null) {

                // check phone no
                if (newPhoneNumberField.getText().toString()
                        .length() < 15) {
                    Toast.makeText(mainActivity, "Lütfen Telefon numaranızı kontrol ediniz.", Toast.LENGTH_SHORT).show();
                } else
                    sendAddressRequest();
            } else
                sendAddressRequest();

        }
    }

    /**
     * Builds the body from the values saveAddress left in the fields and posts it under the shared
     * dialog, which every exit path closes.
     */
    private void sendAddressRequest() {
        try {

            loadingDialog.show();

            JSONObject addressJson = new JSONObject();

            addressJson.put("addrName", addressName);
            // cityId is sent as a string, while the town, district and street ids go out as
            // numbers.
            addressJson.put("cityId", String.valueOf(selectedCityId));
            addressJson.put("townId", selectedTownId);
            addressJson.put("districtId", selectedDistrictId);

            if (WeldavelApplication.getInstance().getSession().getPhoneNumber() == null) {
                // Only digits are kept. Example: the focus prefix "+90 (5" becomes "905".
                addressJson.put("phoneNumber",
                        newPhoneNumberField.getText().toString().replaceAll("[^0-9]", ""));
                addressJson.put("newAddressSMSChecked",
                        newAddressSmsChecked);
            }

            addressJson.put("streetId", selectedStreetId);
            addressJson.put("addrNote", addressNote);

            // saveAddress has already required a non-empty siteName, so on calls from there this
            // condition holds and the key is sent.
            if (siteName != null && siteName.length() > 0)
                addressJson.put("siteName", siteName);

            StringEntity se = new StringEntity(addressJson.toString(),
                    "UTF-8");

            WeldavelClient.postJson(mainActivity, "users/addresses-v2", se,
                    new AsyncHttpResponseHandler() {


                        @Override
                        public void onSuccess(int statusCode, org.apache.http.Header[] headers,
                                              byte[] response) {

                            loadingDialog.dismiss();

                            // Both 200 and 201 count as saved.
                            if (statusCode == 200 || statusCode == 201) {
                                String jsonString = new String(response);
                                try {

                                    Logger.log(
                                            "sendRequest method Weldavel Client response %s",
                                            jsonString);

                                    Toast.makeText(mainActivity, "Adresiniz başarıyla kaydedildi.", Toast.LENGTH_LONG).show();

                                    // clear input text
                                    addressNameField.setText("");
                                    siteNameField.setText("");
                                    addressNoteField.setText("");

                                    // set spinner position to default one
                                    citySpinner.setSelection(0);
                                    // The city spinner was just returned to its prompt row. The
                                    // city listener resets the lower lists when the spinner
                                    // reports that change.
                                    townSpinner.setEnabled(false);
                                    districtSpinner.setEnabled(false);
                                    streetSpinner.setEnabled(false);

                                    // load user address after saving
                                    loadAddresses();

                                } catch (Exception exc) {
                                    Logger.logException(exc,
                                            "sendRequest method JSONObject null");
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
                            loadingDialog.dismiss();

                            Logger.log(
                                    responseBody != null
                                            && responseBody.length > 0 ? new String(
                                            responseBody) : "sendRequest method Request failure",
                                    error);

                        }

                    });
        } catch (Exception e) {
            // An exception while building the JSON or the entity, or while starting the request,
            // closes the dialog. The inner catch keeps a failing dismiss from escaping this
            // method.
            Logger.logException(e, "sendRequest method WeldavelClient Exception");

            try {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            } catch (Exception ex) {
                Logger.logException(e, "sendRequest method loadingDialog Exception");
            }
        }
    }

    /**
     * Acts only when an EditText has focus: it toggles the soft keyboard and clears that focus.
     * With no focused view, or with a focused view that is not an EditText, nothing happens.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();

        if (view != null && view instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);

            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

            view.clearFocus();
        }
    }

    /**
     * Runs only when all four lists have answered and the form is still waiting. It then fills the
     * levels from the top down and stops at the first level whose saved id is absent or whose
     * fetched list is empty. Example: city 34 found, towns fetched, town 5 absent: the town
     * spinner is filled and enabled, and the district spinner stays disabled.
     */
    final void restoreSelections() {
        if (cityReady && townReady && districtReady && streetReady && addressFormReady) {
            dataLoaded = true;

            UserSession session = WeldavelApplication.getInstance().getSession();

            // selectedCityId is set after the selection, so when the city listener reports the
            // same id it does not clear the town list restored below.
            if (selectSpinnerItem(session.getCityId(), cityList, citySpinner)) {
                selectedCityId = session.getCityId();

                if (pendingTownList.size() > 0) {
                    townSpinner.setEnabled(true);
                    // setTownList inserts the prompt into pendingTownList itself, so the index
                    // selectSpinnerItem finds in that list is also the spinner row. Example: a
                    // town at index 2 of the response ends up at row 3.
                    setTownList(pendingTownList);

                    if (selectSpinnerItem(session.getTownId(), pendingTownList, townSpinner)) {
                        // Written after setTownList, which resets selectedTownId to -1.
                        selectedTownId = session.getTownId();

                        districtSpinner.setEnabled(true);

                        if (pendingDistrictList.size() > 0) {
                            setDistrictList(pendingDistrictList);

                            if (selectSpinnerItem(session.getDistrictId(), pendingDistrictList,
                                    districtSpinner)) {
                                selectedDistrictId = session.getDistrictId();

                                streetSpinner.setEnabled(true);

                                // No street id is selected here, so the street spinner stays on
                                // its prompt row.
                                if (pendingStreetList.size() > 0) {
                                    setStreetList(pendingStreetList);
                                }
                            }
                        }
                    }
                }
            }

            // Closing the gate makes any later call, from a loader that finishes late, do nothing.
            addressFormReady = false;

            districtSpinner.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Matches by option id, not by index. For example, id 34 found at
     * index 5 selects row 5. Returns false for a null list or when no id matches, and leaves the
     * spinner unchanged.
     */
    private boolean selectSpinnerItem(int optionId, ArrayList<Option> list, Spinner spinner) {
        boolean flag = false;

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getOptionId() == optionId) {
                    // The false argument turns off the selection animation. The listener still
                    // gets the new position through its usual callback.
                    spinner.setSelection(i, false);

                    flag = true;
                    break;
                }
            }
        }

        return flag;
    }

    /**
     * Example: three loaders start, so the count goes 1, 2, 3 and only the first shows the dialog.
     * As they finish, it falls 2, 1, 0, and the last one closes the dialog.
     */
    private void showLoading() {
        pendingRequests++;

        if (pendingRequests == 1)
            loadingDialog.show();
    }

    /**
     * Testing <= 0 rather than == 0 also closes the dialog when more hides than shows have
     * happened. Any exception from dismiss is swallowed.
     */
    final void hideLoading() {
        pendingRequests--;

        if (pendingRequests <= 0) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches districts for the saved town. The parsed list goes to pendingDistrictList instead of
     * the spinner, districtReady turns true on any onSuccess, and restoreSelections is tried.
     * Names are looked up through "idName" among string resources, unlike in loadDistricts.
     */
    protected void loadDistrictsAtFirst(final int townId) {
        try {
            showLoading();

            // request district list from api
            WeldavelClient.get(mainActivity, "locations/districts/" + townId, null,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
                            hideLoading();
                            if (statusCode == 200) {
                                String jsonString = new String(response);

                                Logger.log("loadDistricts method get districts %s",
                                        jsonString);

                                try {
                                    ArrayList<Option> districts = new ArrayList<Option>();
                                    JSONArray jsonArray = new JSONArray(
                                            jsonString);

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray
                                                .getJSONObject(i);

                                        Option district = new Option();
                                        district.setOptionId(Integer.parseInt(jsonObject.getString("id")));
                                        int nameResId = getResources().getIdentifier(jsonObject.getString("idName"), "string", getActivity().getPackageName());
                                        district.setOptionName(getResources().getString(nameResId));

                                        districts.add(district);
                                    }

                                    // On a parse failure, the pending list keeps its earlier
                                    // value, which starts empty. restoreSelections then enables
                                    // the district spinner without filling it.
                                    pendingDistrictList = districts;

                                } catch (Exception e) {
                                    Logger.logException(e, "loadDistrictsAtFirst method JSONObject Exception");
                                }
                            }

                            districtReady = true;
                            restoreSelections();
                        }

                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            hideLoading();

                            Logger.log(responseBody != null
                                            && responseBody.length > 0 ? new String(
                                            responseBody) : "loadDistrictsAtFirst method Request failure",
                                    error);
                        }

                    });
        } catch (Exception e) {
            Logger.logException(e, "loadDistrictsAtFirst Weldavel Client Exception");

            hideLoading();
        }
    }

    /**
     * Same pattern for the saved city, with pendingTownList feeding restoreSelections. onFailure
     * leaves townReady false, which holds back the restore.
     */
    protected void loadTownsAtFirst(final int cityId) {
        try {
            showLoading();

            WeldavelClient.get(mainActivity, "locations/towns/" + cityId, null,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
                            hideLoading();

                            if (statusCode == 200) {
                                String jsonString = new String(response);

                                Logger.log("loadTowns method get towns %s", jsonString);

                                try {
                                    ArrayList<Option> towns = new ArrayList<Option>();
                                    JSONArray jsonArray = new JSONArray(
                                            jsonString);

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray
                                                .getJSONObject(i);

                                        Option town = new Option();
                                        town.setOptionId(Integer.parseInt(jsonObject.getString("id")));
                                        int nameResId = getResources().getIdentifier(jsonObject.getString("idName"), "string", getActivity().getPackageName());
                                        town.setOptionName(getResources().getString(nameResId));

                                        towns.add(town);
                                    }

                                    pendingTownList = towns;

                                } catch (Exception e) {
                                    Logger.logException(e, "loadTownsAtFirst method JSONObject Exception");
                                }
                            }
                            townReady = true;
                            restoreSelections();
                        }


                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            hideLoading();

                            Logger.logException(error, "loadTownsAtFirst method Request failure %s",
                                    responseBody != null ? new String(responseBody) : null);
                        }

                    });
        } catch (Exception e) {
            Logger.logException(e, "loadTownsAtFirst WeldavelClient Exception");

            hideLoading();
        }
    }

    /**
     * Fetches streets for the saved district, taking names straight from "name" as loadStreets
     * does. The list reaches the spinner only if restoreSelections gets down as far as the
     * district.
     */
    protected void loadStreetsAtFirst(final int districtId) {
        try {
            showLoading();

            // request street list from api
            WeldavelClient.get(mainActivity, "locations/streets/" + districtId, null,
                    new AsyncHttpResponseHandler() {


                        @Override
                        public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
                            hideLoading();

                            if (statusCode == 200) {
                                String jsonString = new String(response);

                                Logger.log("loadStreetsAtFirst method get streets %s",
                                        jsonString);

                                try {
                                    ArrayList<Option> streets = new ArrayList<Option>();
                                    JSONArray jsonArray = new JSONArray(
                                            jsonString);

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray
                                                .getJSONObject(i);

                                        Option street = new Option();
                                        street.setOptionId(Integer.parseInt(jsonObject.getString("id")));
                                        street.setOptionName(jsonObject.getString("name"));

                                        streets.add(street);
                                    }

                                    pendingStreetList = streets;

                                } catch (Exception e) {
                                    Logger.logException(e,
                                            "loadStreetsAtFirst method JSONObject Exception");
                                }
                            }

                            streetReady = true;
                            restoreSelections();
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              org.apache.http.Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            hideLoading();

                            // Logs only the body text, or a fixed message. The error object is not
                            // passed on here, and streetReady stays false.
                            Logger.log(
                                    responseBody != null
                                            && responseBody.length > 0 ? new String(
                                            responseBody) : "loadStreetsAtFirst method Request failure");
                        }

                    });
        } catch (Exception e) {
            Logger.logException(e, "loadStreetsAtFirst Weldavel Client Exception");

            hideLoading();
        }
    }
}
