/*
 * Shows the contact subjects fetched from the server as a plain text list. onCreate sets up the
 * header, finds the list and starts loadContacts. That method shows the loading dialog and sends a
 * GET for the subjects path. On success, the text of each Contact becomes one simple list row. On
 * failure, any throwable is logged and a fixed toast is shown. The dialog is closed in onFinish.
 */
package com.weldavel.controller.other;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.weldavel.R;
import com.weldavel.model.Contact;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.ContactResponseHandler;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.views.LoadingDialog;

import util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact screen opened from Help. It lists the contact subjects that "contacts/subjects" returns
 * as a JSON array of strings (parsed by ContactResponseHandler).
 */
public class ContactActivity extends Activity {

    /**
     * Relative path with no leading slash; it is static, so all instances share it.
     */
    private static String contactsPath = "contacts/subjects";

    ListView contactList;
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        loadingDialog = new LoadingDialog(this);

        TextView title = (TextView) findViewById(R.id.contact_header).findViewById(R.id.title_Id);
        title.setText("İLETİŞİM");

        ImageButton backButton = (ImageButton) findViewById(R.id.contact_header).findViewById(R.id.back_icon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The list must be found before loadContacts runs, because the success callback sets its
        // adapter.
        contactList = (ListView) findViewById(R.id.contact_list);
        loadContacts();
    }

    private void loadContacts() {
        loadingDialog.show();
        WeldavelClient.get(this, contactsPath, null, new ContactResponseHandler() {
            @Override
            public void showContacts(List<Contact> contacts) {
                // Only each contact's text is kept, in server order; an empty array gives an empty
                // list.
                ArrayList<String> subjects = new ArrayList<>();
                for (Contact contact : contacts) {
                    subjects.add(contact.getText());
                }
                contactList.setAdapter(new ArrayAdapter<>(ContactActivity.this,
                        android.R.layout.simple_list_item_1, subjects));
            }

            @Override
            public void showError(String msg, Throwable throwable) {
                if (throwable != null) {
                    Logger.error(throwable, "loadContacts method get request failure");
                }
                // The server's message is not shown; users always see the same fixed text.
                Toast.makeText(ContactActivity.this, "İletişim konuları yüklenemedi!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the dialog opened at the start of loadContacts once the request ends,
                // whichever callback ran.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.sendScreenView("İletişim");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }
}
