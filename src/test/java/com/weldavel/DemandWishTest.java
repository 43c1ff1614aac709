/*
 * Drives the suggestion form opened from the tile at the end of the campaigns list, through the
 * app's own screens under Robolectric. Both tests reach the form through openFromListEnd, and
 * field reads the form's inputs by id. The first test logs in and checks that name, surname and
 * email are filled in, then that sending a message shows a thank-you toast while the form stays
 * open. The second stays logged out and checks the field errors for an empty email and an empty
 * message, then the toast that a blank message brings back.
 */
package com.weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import com.weldavel.controller.MainActivity;
import com.weldavel.controller.profile.DemandWishActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * J15 "Siz isteyin biz getirelim": the form behind the tile at the end of a product list.
 */
public class DemandWishTest extends AppTestCase {

    @Test
    public void theTileAtTheEndOfAListSendsTheUsersSuggestion() {
        MainActivity main = startApp();
        // Logging in first is what the pre-filled name, surname and demo email rest on; the second
        // test skips it, and its first send is refused for an empty email.
        logIn(main);
        DemandWishActivity wish = openFromListEnd(main);
        assertEquals("Ayşe", field(wish, R.id.demand_wish_name_edit).getText().toString());
        assertEquals("Yılmaz", field(wish, R.id.demand_wish_surname_edit).getText().toString());
        assertEquals(DEMO_EMAIL, field(wish, R.id.demand_wish_email_edit).getText().toString());

        field(wish, R.id.demand_wish_message_edit).setText("Organik lor peyniri");
        wish.findViewById(R.id.demand_wish_send_button).performClick();
        // The answer comes back asynchronously, so the test polls until any toast has been shown
        // rather than reading it right after the click.
        idleUntil("the answer", () -> ShadowToast.shownToastCount() > 0);
        assertEquals("Öneriniz başarıyla iletildi. Teşekkür ederiz.", ShadowToast.getTextOfLatestToast());
        // A successful send does not finish the activity, so the user stays on the form.
        assertFalse(wish.isFinishing());
    }

    @Test
    public void anEmptyEmailOrMessageIsRefusedAndTheServersRefusalIsShown() {
        MainActivity main = startApp();
        DemandWishActivity wish = openFromListEnd(main);
        View send = wish.findViewById(R.id.demand_wish_send_button);

        send.performClick();
        // With both fields empty, only the email error is checked on this first click.
        assertEquals("Email boş olamaz.", String.valueOf(field(wish, R.id.demand_wish_email_edit).getError()));
        field(wish, R.id.demand_wish_email_edit).setText("misafir@example.com");
        send.performClick();
        assertEquals("İstediğiniz ürünler boş olamaz",
                String.valueOf(field(wish, R.id.demand_wish_message_edit).getError()));
        // Settling and then finding no toast shows that neither refused click produced an answer
        // to display.
        settle();
        assertEquals(0, ShadowToast.shownToastCount());

        // Spaces alone get past the field check, since no field error is asserted, and the refusal
        // then arrives as a toast with the same text as the field error.
        field(wish, R.id.demand_wish_message_edit).setText("   ");
        send.performClick();
        idleUntil("the answer", () -> ShadowToast.shownToastCount() > 0);
        assertEquals("İstediğiniz ürünler boş olamaz", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the campaigns list from the home screen and taps the tile at its end. */
    static DemandWishActivity openFromListEnd(MainActivity main) {
        main.findViewById(R.id.home_campaings_all).performClick();
        ArrayList<View> found = new ArrayList<>();
        // The list fills asynchronously; each poll appends any matches to found, and the wait ends
        // at the first poll that finds a view with the tile's text.
        idleUntil("the end of the list", () -> {
            main.getWindow().getDecorView().findViewsWithText(found, "Aradığınız ürünü bulamadınız mı?",
                    View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // The matched view only holds the text, so its parent, the tile itself, is what gets
        // touched.
        touch(main, (View) found.get(0).getParent(), 100);
        // The tap starts DemandWishActivity from main, and follow hands the test over to it;
        // settling lets the form finish filling in before the caller reads it.
        DemandWishActivity wish = follow(main, DemandWishActivity.class);
        settle();
        return wish;
    }

    static EditText field(DemandWishActivity wish, int id) {
        return (EditText) wish.findViewById(id);
    }
}
