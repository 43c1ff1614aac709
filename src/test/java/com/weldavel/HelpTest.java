/*
 * Checks the help page opened from the drawer and the screens it leads to. openHelp reaches the
 * page from a fresh start, and tapLink finds the clickable span whose trimmed text matches and
 * calls its onClick. page waits until the agreement screen's WebView has been given HTML, and
 * title reads that screen's heading. The tests cover the grouped and numbered FAQ, the FAQ opened
 * from registration, the guide's two agreement links, the card form's agreement screens built
 * straight from intent extras, and the contact subjects.
 */
package com.weldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldavel.controller.MainActivity;
import com.weldavel.controller.other.ContactActivity;
import com.weldavel.controller.other.DialogActivity;
import com.weldavel.controller.other.FaqActivity;
import com.weldavel.controller.other.ProcessCenterActivity;
import com.weldavel.model.Paging;
import com.weldavel.response.FaqsResponseHandler;

import java.util.ArrayList;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * J36: the help page of the drawer and what it opens: the FAQ, the how-to guide with its agreement
 * links, the contact subjects; and the agreement screen as the card form opens it.
 */
public class HelpTest extends AppTestCase {

    private static MainActivity openHelp() {
        MainActivity main = startApp();
        // The drawer is opened before its help item is clicked, and settling lets the help page
        // appear before the caller looks for its controls.
        main.findViewById(R.id.main_menu).performClick();
        main.findViewById(R.id.menu_left_help).performClick();
        settle();
        return main;
    }

    /** Taps the link of the text view whose text is the given one. */
    private static void tapLink(TextView view, String text) {
        Spanned spanned = (Spanned) view.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // Span text is trimmed before the comparison, so spaces around a link don't matter;
            // the first match is clicked and the search ends there.
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().trim().equals(text)) {
                span.onClick(view);
                return;
            }
        }
        // If no span matches, the test fails here and names the missing link.
        fail("no link " + text);
    }

    /** Waits for the agreement screen's page and returns the HTML it shows. */
    private static String page(DialogActivity dialog) {
        WebView web = (WebView) dialog.findViewById(R.id.dialog_web);
        // The page is loaded asynchronously, and the shadow's record of the last
        // loadDataWithBaseURL call stays null until the first load happens.
        idleUntil("the agreement", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static String title(DialogActivity dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_title_text)).getText().toString();
    }

    @Test
    public void faqListsNumberedQuestionsUnderTheirGroupsAndOpensAnAnswer() throws Exception {
        MainActivity main = openHelp();
        main.findViewById(R.id.help_faq).performClick();
        FaqActivity faq = follow(main, FaqActivity.class);
        StickyListHeadersListView list = (StickyListHeadersListView) faq.findViewById(R.id.faqList);
        // Seven rows: two membership questions, three delivery and two payment, the same count the
        // expected text below lists.
        idleUntil("the questions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 7);

        // the first row of each group carries the group's header
        assertEquals("1) \nNasıl üye olabilirim?\nÜyelik\n2) \nŞifremi unuttum, ne yapmalıyım?\n"
                + "1) \nHangi bölgelere teslimat yapıyorsunuz?\nTeslimat\n2) \nTeslimat ücreti ne kadar?\n"
                + "3) \nMinimum sipariş tutarı nedir?\n1) \nHangi ödeme yöntemlerini kullanabilirim?\nÖdeme\n"
                + "2) \nTazepara nedir?\n", listText(list.getWrappedList()));

        // Child 0 is the first visible row, the first membership question; clicking its title area
        // expands the answer beneath it.
        View row = list.getWrappedList().getChildAt(0);
        row.findViewById(R.id.faqTitle_layout).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.row_Answer).getVisibility());
        assertTrue(visibleText(row).contains("Uygulamadaki Üye Ol ekranından"));

        // an empty answer lists no questions
        boolean[] listed = new boolean[1];
        // The handler is fed an empty JSON object directly; listed records true only if handleFaqs
        // is called with an empty list, so a call to handleError leaves the assertion failing.
        new FaqsResponseHandler() {
            // A one-element array lets the anonymous class write the result back to a local the
            // test can read.
            public void handleFaqs(ArrayList<Paging> faqs) { listed[0] = faqs.isEmpty(); }
            public void handleError(String errorMessage, Throwable error) { }
        }.onSuccess(200, null, new JSONObject());
        assertTrue(listed[0]);
    }

    @Test
    @Config(qualifiers = "w320dp-h200dp") // a screen shorter than the list
    public void faqOpenedFromRegistrationStartsAtTheDeliveryGroup() throws Exception {
        // The fromRegister extra is what sets this start apart from the one reached through the
        // help page.
        Intent fromRegister = new Intent(RuntimeEnvironment.getApplication(), FaqActivity.class).putExtra("fromRegister", true);
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, fromRegister).setup().get();
        StickyListHeadersListView list = (StickyListHeadersListView) faq.findViewById(R.id.faqList);
        // Each poll lets 20 more units of idle time pass first, so a scroll the activity posts for
        // later gets a chance to run before the position is checked.
        idleUntil("the delivery group on top", () -> {
            idleFor(20);
            // Position 2 is the first delivery question, since the two membership rows take
            // positions 0 and 1.
            return list.getFirstVisiblePosition() == 2;
        });
        assertTrue(visibleText(list).startsWith("1) \nHangi bölgelere teslimat yapıyorsunuz?\nTeslimat\n"));
    }

    @Test
    public void guideLinksOpenTheMembershipAndSalesAgreements() throws Exception {
        MainActivity main = openHelp();
        main.findViewById(R.id.process_center).performClick();
        // The how-to guide shows its text, links included, in a TextView, so tapLink can work on
        // its spans.
        ProcessCenterActivity guide = follow(main, ProcessCenterActivity.class);
        TextView text = (TextView) guide.findViewById(R.id.web_view);
        assertTrue(text.getText().toString().contains("Temel Sipariş Adımları"));

        tapLink(text, "kullanıcı sözleşmesi");
        // The link starts the agreement screen from the guide, so the test follows from guide, not
        // from main.
        DialogActivity membership = follow(guide, DialogActivity.class);
        assertEquals("Kullanıcı Sözleşmesi", title(membership));
        assertTrue(page(membership).contains("<h3>Üyelik Sözleşmesi</h3>"));

        tapLink(text, "Ön bilgilendirme formunu ve mesafeli satış sözleşmesini");
        DialogActivity sales = follow(guide, DialogActivity.class);
        assertEquals("Ön Bilgilendirme Formu ve Mesafeli Satış Sözleşmesi", title(sales));
        assertTrue(page(sales).contains("<h3>Mesafeli Satış Sözleşmesi</h3>"));
    }

    @Test
    public void cardFormsAgreementLinksLoadTheSalesAgreementOrThePreInformationForm() throws Exception {
        MainActivity main = startApp();
        // Being logged in is what the buyer's name in the sales agreement, Ayşe Yılmaz, rests on.
        logIn(main);

        // Both screens use agreementType 1; isAgreement true gives the sales agreement, and false
        // gives the pre-information form.
        Intent sales = new Intent(main, DialogActivity.class).putExtra("agreementType", 1).putExtra("isAgreement", true);
        DialogActivity agreement = Robolectric.buildActivity(DialogActivity.class, sales).setup().get();
        assertEquals("Mesafeli Satış Sözleşmesi", title(agreement));
        String html = page(agreement);
        // The HTML is passed as the failure message, so a missing part shows the whole page.
        assertTrue(html, html.contains("<b>Alıcı:</b> Ayşe Yılmaz") && html.contains("Online kredi kartı"));

        Intent form = new Intent(main, DialogActivity.class).putExtra("agreementType", 1).putExtra("isAgreement", false);
        agreement = Robolectric.buildActivity(DialogActivity.class, form).setup().get();
        assertEquals("Ön Bilgilendirme Formu", title(agreement));
        html = page(agreement);
        assertTrue(html, html.contains("<h3>Ön Bilgilendirme Formu</h3>") && html.contains("Online kredi kartı"));
    }

    @Test
    public void contactListsTheSubjects() throws Exception {
        MainActivity main = openHelp();
        main.findViewById(R.id.help_contact).performClick();
        ContactActivity contact = follow(main, ContactActivity.class);
        ListView subjects = (ListView) contact.findViewById(R.id.contact_list);
        // The wait is for exactly five subjects; only the first two are then checked by name.
        idleUntil("the subjects", () -> subjects.getAdapter() != null && subjects.getAdapter().getCount() == 5);
        assertTrue(listText(subjects).startsWith("Siparişim hakkında\nTeslimat hakkında\n"));
    }
}
