/*
 * Drives the profile screen of MainActivity under Robolectric against the ShopServer test server,
 * covering the account, e-mail and password forms, the saved-address list, the new-address form
 * and the location search. Most tests begin with openProfile, which starts the app, logs the demo
 * user in, opens the profile from the drawer and waits until the name field is filled, so the
 * fields the tests read have already been loaded. Each test then acts on views by id, waits with
 * idleUntil for a toast or a condition, and checks the result in the views and, where it can, in
 * the stored user state read through ShopServer.userState. Validation failures are read from
 * EditText errors or from the latest toast, and server state is read only after the matching
 * success toast has appeared.
 */
package com.weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldavel.controller.MainActivity;
import com.weldavel.controller.other.RegisterActivity;
import com.weldavel.model.KeyValue;
import com.weldavel.model.Option;

import java.net.ServerSocket;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

/**
 * Managing the profile (J29): account, e-mail and password sections and the addresses.
 */
public class ProfileTest extends AppTestCase {

    /**
     * The seeded demo account must load as Ayşe Yılmaz with a formatted phone number and a gender
     * already selected; changing only the first name and saving must then reach the server's
     * stored profile.
     */
    @Test
    public void theProfileShowsTheAccountAndSavesItsChanges() throws Exception {
        MainActivity main = openProfile();
        EditText name = (EditText) main.findViewById(R.id.profile_accNameEdit);
        assertEquals("Ayşe", name.getText().toString());
        assertEquals("Yılmaz", ((EditText) main.findViewById(R.id.profile_accLastName)).getText().toString());
        assertEquals("0(532) 123 45 67", ((EditText) main.findViewById(R.id.profile_accPhoneNumber)).getText().toString());
        // The gender spinner holds KeyValue items, so the selection is compared by the item's key
        // rather than by the text the spinner shows.
        assertEquals("Kadın", ((KeyValue) ((Spinner) main.findViewById(R.id.profile_accGenderSpinner)).getSelectedItem()).getKey());

        name.setText("Ayşe Nur");
        main.findViewById(R.id.profile_accUpdateButton).performClick();
        // The success toast is the sign that the save has gone through, so the server's user
        // object is read only after it appears.
        idleUntil("the update", () -> "Kullanıcı bilgileriniz başarıyla güncellendi.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject user = ShopServer.userState(DEMO_EMAIL).getJSONObject("profile").getJSONObject("user");
        assertEquals("Ayşe Nur", user.getString("firstName"));
    }

    /**
     * Clicking the SMS box once and the e-mail box twice must leave permitSms false and
     * permitEmail true after the save, and each box's image must match its saved value: unchecked
     * for false, checked_red for true.
     */
    @Test
    public void eachPermissionBoxShowsTheValueThatIsSaved() throws Exception {
        MainActivity main = openProfile();
        ImageButton sms = (ImageButton) main.findViewById(R.id.profile_accSmsCheckImage);
        ImageButton email = (ImageButton) main.findViewById(R.id.profile_accSmsCheckImage_email);
        sms.performClick();
        email.performClick();
        email.performClick();
        main.findViewById(R.id.profile_accUpdateButton).performClick();
        idleUntil("the update", () -> "Kullanıcı bilgileriniz başarıyla güncellendi.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject user = ShopServer.userState(DEMO_EMAIL).getJSONObject("profile").getJSONObject("user");
        assertEquals(false, user.getBoolean("permitSms"));
        // getCreatedFromResId is Robolectric's record of the drawable resource an image was
        // created from, which is how the box's checked state is read here.
        assertEquals(R.drawable.unchecked, shadowOf(sms.getDrawable()).getCreatedFromResId());
        assertEquals(true, user.getBoolean("permitEmail"));
        assertEquals(R.drawable.checked_red, shadowOf(email.getDrawable()).getCreatedFromResId());
    }

    /**
     * Checks the account form one field at a time: each save has exactly one bad field, and the
     * field that failed before is restored first, so only the next rule can fail. No save gets
     * past validation, so no toast is ever shown.
     */
    @Test
    public void theAccountSectionChecksNameSurnameAndPhone() {
        MainActivity main = openProfile();
        EditText name = (EditText) main.findViewById(R.id.profile_accNameEdit);
        EditText lastName = (EditText) main.findViewById(R.id.profile_accLastName);
        EditText phone = (EditText) main.findViewById(R.id.profile_accPhoneNumber);
        View save = main.findViewById(R.id.profile_accUpdateButton);

        name.setText("");
        save.performClick();
        assertEquals("Lütfen isminizi giriniz!", String.valueOf(name.getError()));
        name.setText("Ayşe");
        lastName.setText("");
        save.performClick();
        assertEquals("Lütfen soyisminizi giriniz!", String.valueOf(lastName.getError()));
        lastName.setText("Yılmaz");
        // The phone is cleared and then given a number that stops after the area code and two more
        // digits, which the form must reject as badly formatted.
        phone.setText("");
        phone.setText("0(532) 12");
        save.performClick();
        assertEquals("Lütfen telefon  numarasını uygun formatta giriniz!", String.valueOf(phone.getError()));
        // Settling runs whatever is still queued, so the null toast shows that none of the three
        // rejected saves went on to send an update.
        settle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Picking 5 December 1990 must fill the field as day/month/year, 05/12/1990, and opening the
     * picker again must start at that year and month rather than at today. Calendar months are
     * zero-based, so Calendar.DECEMBER is 11 while the field shows 12.
     */
    @Test
    public void theBirthDatePickerOpensAgainAtTheChosenDate() {
        MainActivity main = openProfile();
        EditText birthDate = (EditText) main.findViewById(R.id.profile_accBirthDate);
        birthDate.performClick();
        // The field opens the picker itself, so the test takes it from Robolectric's record of the
        // latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, Calendar.DECEMBER, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("05/12/1990", birthDate.getText().toString());

        birthDate.performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(1990, picker.getDatePicker().getYear());
        assertEquals(Calendar.DECEMBER, picker.getDatePicker().getMonth());
    }

    /**
     * The e-mail form must refuse to save until the new address and then the password are given;
     * after saving, the account is found on the server under the new address.
     */
    @Test
    public void theEmailSectionNeedsBothFieldsAndChangesTheLoginAddress() throws Exception {
        MainActivity main = openProfile();
        EditText email = (EditText) main.findViewById(R.id.profile_mailName);
        EditText password = (EditText) main.findViewById(R.id.profile_mailPassword);
        View save = main.findViewById(R.id.profile_mailUpdateButton);

        save.performClick();
        assertEquals("Boş değer olamaz.", String.valueOf(email.getError()));
        email.setText("ayse@example.com");
        save.performClick();
        assertEquals("Boş değer olamaz.", String.valueOf(password.getError()));
        password.setText(DEMO_PASSWORD);
        save.performClick();
        idleUntil("the update", () -> "E-mail adresiniz başarıyla güncellendi.".equals(ShadowToast.getTextOfLatestToast()));
        // Finding the same first name under the new address shows that the existing account's
        // login address changed, not that a second account was made.
        assertEquals("Ayşe", ShopServer.userState("ayse@example.com").getJSONObject("profile")
                .getJSONObject("user").getString("firstName"));
    }

    /**
     * Walks the password form's checks in the order the form applies them: current password, new
     * password, confirmation, a minimum of six characters, then a match. Each step fixes only the
     * field that just failed, so the next save trips the next rule: 'yeni1' has five characters
     * and fails the length rule, 'yeni123' has seven and passes it but differs from the
     * confirmation still set to 'yeni1'.
     */
    @Test
    public void thePasswordSectionRunsItsFiveChecksThenChangesThePassword() throws Exception {
        MainActivity main = openProfile();
        EditText current = (EditText) main.findViewById(R.id.profile_passCurrentPassword);
        EditText fresh = (EditText) main.findViewById(R.id.profile_passNewPassword);
        EditText confirm = (EditText) main.findViewById(R.id.profile_passConfirmPassword);
        View save = main.findViewById(R.id.profile_passUpdateButton);

        save.performClick();
        assertEquals("Lütfen şifrenizi giriniz!", String.valueOf(current.getError()));
        current.setText(DEMO_PASSWORD);
        save.performClick();
        assertEquals("Lütfen yeni şifrenizi giriniz!", String.valueOf(fresh.getError()));
        fresh.setText("yeni1");
        save.performClick();
        assertEquals("Lütfen yeni şifrenizi tekrar giriniz!", String.valueOf(confirm.getError()));
        confirm.setText("yeni1");
        save.performClick();
        assertEquals("Şifreniz minimum 6 karakter olmalıdır!", String.valueOf(fresh.getError()));
        fresh.setText("yeni123");
        save.performClick();
        assertEquals("Yeni şifreniz ile onay eşleşmiyor!", String.valueOf(fresh.getError()));
        confirm.setText("yeni123");
        save.performClick();
        idleUntil("the update", () -> "Şifreniz başarıyla güncellendi.".equals(ShadowToast.getTextOfLatestToast()));
        // The stored password is compared with the new value as typed.
        assertEquals("yeni123", ShopServer.userState(DEMO_EMAIL).getString("password"));
    }

    /**
     * The seeded account must have one saved address in Moda; deleting it must empty both the list
     * on screen and the server's addresses array.
     */
    @Test
    public void theAddressesListShowsTheSavedAddressAndDeletesIt() throws Exception {
        MainActivity main = openProfile();
        ViewGroup addresses = (ViewGroup) main.findViewById(R.id.profile_addressContent);
        idleUntil("the address row", () -> addresses.findViewById(R.id.address_item_text) != null);
        // The row view sits two levels above the address text, so the edit and delete buttons are
        // looked up from that ancestor rather than from the whole list.
        View row = (View) addresses.findViewById(R.id.address_item_text).getParent().getParent();
        assertTrue(((TextView) row.findViewById(R.id.address_item_text)).getText().toString().contains("Moda"));

        row.findViewById(R.id.address_editButton).performClick();
        row.findViewById(R.id.address_deleteButton).performClick();
        idleUntil("the delete", () -> "Adresiniz başarıyla silinmiştir.".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // With the only address deleted, no row is left, so looking up the address text returns
        // null.
        assertEquals(null, addresses.findViewById(R.id.address_item_text));
        assertEquals(0, ShopServer.userState(DEMO_EMAIL).getJSONArray("addresses").length());
    }

    /**
     * The new-address form must open filled with the member's saved place, with the saved street
     * as the street spinner's second item. The form's checks then run city, town, district,
     * building and flat in that order, each failure shown as a toast, before a second address is
     * saved. Switching the town to Beşiktaş leaves no district selected, which is why Levent must
     * be picked before the building check can be reached.
     */
    @Test
    public void theNewAddressFormChecksThePlaceAndBuildingThenSavesTheAddress() throws Exception {
        MainActivity main = openProfile();
        View save = main.findViewById(R.id.address_save);
        awaitMembersPlace(main);
        assertEquals("İstanbul", AccountTest.shownOption(main, R.id.address_city));
        assertEquals("Kadıköy", AccountTest.shownOption(main, R.id.address_town));
        assertEquals("Moda Caddesi", ((Option) ((Spinner) main.findViewById(R.id.address_street)).getItemAtPosition(1)).getOptionName());

        // Picking the placeholder entry clears the city, so the first check fails.
        pick(main, R.id.address_city, "İl Seçiniz");
        save.performClick();
        assertEquals("Lütfen ilinizi seçiniz!", ShadowToast.getTextOfLatestToast());
        pick(main, R.id.address_city, "İstanbul");
        save.performClick();
        assertEquals("Lütfen ilçenizi seçiniz!", ShadowToast.getTextOfLatestToast());
        pick(main, R.id.address_town, "Beşiktaş");
        save.performClick();
        assertEquals("Lütfen mahallenizi seçiniz!", ShadowToast.getTextOfLatestToast());
        pick(main, R.id.address_district, "Levent");
        save.performClick();
        assertEquals("Lütfen Bina ve Daire No giriniz!", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.address_name)).setText("İş Yerim");
        ((EditText) main.findViewById(R.id.address_site)).setText("Kule 2 Kat 8");
        save.performClick();
        idleUntil("the save", () -> "Adresiniz başarıyla kaydedildi.".equals(ShadowToast.getTextOfLatestToast()));

        // The seeded address stays at index 0 and the new one is appended at index 1, giving two
        // in all.
        JSONArray saved = ShopServer.userState(DEMO_EMAIL).getJSONArray("addresses");
        assertEquals(2, saved.length());
        assertEquals("İş Yerim", saved.getJSONObject(1).getString("addrName"));
        assertEquals("Levent", saved.getJSONObject(1).getString("district"));
    }

    /**
     * A member registered without a phone number must give one before the first address can be
     * saved. GPS is reported disabled before registering, so no GPS provider is available during
     * this flow. On focus the phone field fills in a '+90 (5' prefix, and the server stores only
     * the ten digits: '+90 (532) 987 65 43' becomes 5329876543.
     */
    @Test
    public void aNewMemberWithoutAPhoneGivesOneWithTheirFirstAddress() throws Exception {
        MainActivity main = startApp();
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(main, RegisterActivity.class)).setup().get();
        fillRegistration(register, "İstanbul", "Kadıköy", "Moda", "deniz@example.com");
        register.findViewById(R.id.register_register).performClick();
        idleUntil("the welcome dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Confirming the welcome dialog is what lets the registration screen finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the registration to finish", register::isFinishing);
        awaitLoggedIn();
        main.findViewById(R.id.menu_left_profile).performClick();
        settle();

        // For this member, who has no phone, the phone field is shown above the address form.
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_phone_wrapper).getVisibility());
        awaitMembersPlace(main);
        pick(main, R.id.address_city, "İstanbul");
        pick(main, R.id.address_town, "Kadıköy");
        pick(main, R.id.address_district, "Fenerbahçe");
        ((EditText) main.findViewById(R.id.address_site)).setText("No 12 D 4");
        main.findViewById(R.id.address_save).performClick();
        // Saving with the phone field still empty is refused with a toast asking the member to
        // check the number.
        assertEquals("Lütfen Telefon numaranızı kontrol ediniz.", ShadowToast.getTextOfLatestToast());

        EditText phone = (EditText) main.findViewById(R.id.new_phone_number);
        // Focusing the empty field fills in the country and mobile prefix, which the member then
        // completes.
        phone.requestFocus();
        assertEquals("+90 (5", phone.getText().toString());
        phone.setText("+90 (532) 987 65 43");
        main.findViewById(R.id.address_save).performClick();
        idleUntil("the save", () -> "Adresiniz başarıyla kaydedildi.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject member = ShopServer.userState("deniz@example.com");
        assertEquals("5329876543", member.getJSONObject("profile").getJSONObject("user").getString("phoneNumber"));
        assertEquals("Fenerbahçe", member.getJSONArray("addresses").getJSONObject(0).getString("district"));
    }

    /**
     * With the server address pointed at a closed local port, an address pick, an account save and
     * a drawer reload must each fail without leaving a dialog on screen. The ServerSocket takes a
     * free port and is closed at once, so connections to it are refused; the old property is
     * restored in finally so later tests reach the server again.
     */
    @Test
    public void theProfileBearsAServerThatCannotBeReached() throws Exception {
        MainActivity main = openProfile();
        String base = System.getProperty(ShopServer.BASE_URL_PROPERTY);
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(ShopServer.BASE_URL_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort() + "/api/");
        }
        try {
            pick(main, R.id.address_city, "Ankara");
            main.findViewById(R.id.profile_accUpdateButton).performClick();
            main.findViewById(R.id.menu_left_profile).performClick();
            // Several settles give the failing requests time to come back and report their errors.
            for (int i = 0; i < 5; i++) settle();
        } finally {
            System.setProperty(ShopServer.BASE_URL_PROPERTY, base);
        }
        // Whatever dialog was shown last must no longer be showing once the failed requests have
        // come back.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * No location fix is delivered in this test, so the loading dialog opened by find-location
     * must close on its own once the search gives up.
     */
    @Test
    public void findingTheLocationGivesUpAfterFifteenSecondsWithoutAFix() {
        MainActivity main = openProfile();
        awaitMembersPlace(main);
        main.findViewById(R.id.address_findLocation).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        idleUntil("the search to give up", () -> !loading.isShowing());
    }

    /**
     * A second MainActivity built from the first one's intent opens the profile, starts a location
     * search and is destroyed before any fix arrives; afterwards the LocationManager must hold no
     * update listener, so a closed screen does not keep listening.
     */
    @Test
    public void aProfileClosedWhileLocatingStopsLocating() {
        MainActivity main = startApp();
        logIn(main);
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        settle();
        closed.get().findViewById(R.id.menu_left_profile).performClick();
        idleUntil("the address form", () -> closed.get().findViewById(R.id.address_findLocation) != null);
        closed.get().findViewById(R.id.address_findLocation).performClick();
        closed.pause().stop().destroy(); // left before a fix comes
        settle();
        assertTrue(shadowOf(AccountTest.locationManager()).getLocationUpdateListeners().isEmpty());
    }

    /** Waits until the new-address form shows the member's saved city, town and district. */
    private static void awaitMembersPlace(MainActivity main) {
        // Only the district is checked; once it shows Moda the city and town are taken as loaded,
        // and settle then runs whatever is still queued.
        idleUntil("the member's place", () -> "Moda".equals(AccountTest.shownOption(main, R.id.address_district)));
        settle();
    }

    /** Starts the app, logs the demo user in and opens Profil from the drawer. */
    private static MainActivity openProfile() {
        MainActivity main = startApp();
        logIn(main);
        main.findViewById(R.id.menu_left_profile).performClick();
        settle();
        // A non-empty name field means the account has been fetched and bound before any test
        // reads or edits the form.
        idleUntil("the account", () -> ((EditText) main.findViewById(R.id.profile_accNameEdit)).length() > 0);
        return main;
    }
}
