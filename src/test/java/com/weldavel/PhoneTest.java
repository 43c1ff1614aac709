/*
 * Tests the phone number screen, started directly with an Intent. The number is typed one digit at
 * a time so the field's formatting sees each change, then continue is pressed. The first test
 * checks the result code, the number stored in the server profile and the one kept in the session.
 * The second checks the errors set on the field for an empty or short number and that the server
 * keeps the old number.
 */
package com.weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.weldavel.controller.MainActivity;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.controller.other.PhoneActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import shop.ShopServer;

/**
 * J38: the phone number screen. No screen of the app opens it (the checkout's forms ask for the
 * number themselves), so it is started with a plain Intent, as a caller would.
 */
public class PhoneTest extends AppTestCase {

    private static PhoneActivity openPhone(MainActivity main) {
        // setup runs the activity through create, start and resume, so its views are ready to use.
        return Robolectric.buildActivity(PhoneActivity.class, new Intent(main, PhoneActivity.class)).setup().get();
    }

    private static void type(EditText input, String keys) {
        // Appends one character per change, as typing would; setting the whole string at once
        // would give the field a single change instead.
        for (char key : keys.toCharArray()) {
            input.append(String.valueOf(key));
        }
    }

    private static JSONObject user() throws Exception {
        // The demo user's profile as the server stores it, read fresh on each call.
        return ShopServer.userState(DEMO_EMAIL).getJSONObject("profile").getJSONObject("user");
    }

    @Test
    public void numberIsSavedAndTheScreenAnswers701() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        PhoneActivity phone = openPhone(main);
        EditText input = (EditText) phone.findViewById(R.id.phone_number_edit_text);
        type(input, "05329876543");
        // Eleven digits, 05329876543, come out as 0(532) 987 6543.
        assertEquals("0(532) 987 6543", input.getText().toString());

        phone.findViewById(R.id.phone_continue_button).performClick();
        idleUntil("the number to be saved", phone::isFinishing);
        // The screen finishes with the custom result code 701.
        assertEquals(701, shadowOf(phone).getResultCode());
        // The server receives the ten digits without the leading 0 and without formatting.
        assertEquals("5329876543", user().getString("phoneNumber"));
        assertFalse(user().getBoolean("permitSms"));
        // The session keeps the formatted text exactly as the field shows it.
        assertEquals(input.getText().toString(), WeldavelApplication.getInstance().getSession().getPhoneNumber());
    }

    @Test
    public void emptyOrPartNumbersAreRefusedOnTheField() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        PhoneActivity phone = openPhone(main);
        EditText input = (EditText) phone.findViewById(R.id.phone_number_edit_text);

        phone.findViewById(R.id.phone_continue_button).performClick();
        // Pressing continue with an empty field only sets an error on the field.
        assertEquals("Lütfen telefon numarası giriniz!", input.getError().toString());

        type(input, "053298");
        phone.findViewById(R.id.phone_continue_button).performClick();
        // A partial number, six digits here, gets the format error.
        assertEquals("Lütfen telefon  numarasını uygun formatta giriniz!", input.getError().toString());
        // Settle gives any request a chance to run before the checks that none was sent.
        settle();
        assertFalse(phone.isFinishing());
        // The number the demo user already had is unchanged.
        assertEquals("5321234567", user().getString("phoneNumber"));
    }
}
