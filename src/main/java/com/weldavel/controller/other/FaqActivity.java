/*
 * Loads the FAQ list from the server and shows it in a sticky-header list. loadFaqs shows the
 * loading dialog and requests faqsPath. On success, handleFaqs sorts the entries by type, numbers
 * them within each type, attaches the adapter and may scroll to the Teslimat entry. On error it
 * logs and shows a toast, and onFinish closes the dialog in either case.
 */
package com.weldavel.controller.other;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.weldavel.R;
import com.weldavel.adapter.FaqListAdapter;
import com.weldavel.model.Paging;
import com.weldavel.network.WeldavelClient;
import com.weldavel.response.FaqsResponseHandler;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.views.LoadingDialog;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Lists the FAQ entries grouped under sticky headers. When opened with fromRegister set to true,
 * the list scrolls to the first entry whose title is "Teslimat".
 */
public class FaqActivity extends Activity {

	/**
	 * Request path for the FAQ list, also used in the failure log messages.
	 */
	private static String faqsPath = "faqs";

	StickyListHeadersListView faqList;
	private TextView titleText;
    private ImageButton backButton;

	boolean fromRegister = false;
    	LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faqs);
        loadingDialog = new LoadingDialog(this);
		// The title text and back button are looked up inside the included title bar view, not the
		// whole layout.
		titleText = (TextView) findViewById(R.id.faqs_ActivityTitle).findViewById(R.id.title_Id);
		titleText.setText("SIKÇA SORULAN SORULAR");
        faqList = (StickyListHeadersListView) findViewById(R.id.faqList);
        backButton = (ImageButton) findViewById(R.id.faqs_ActivityTitle).findViewById(R.id.back_icon);
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if(getIntent() != null && getIntent().hasExtra("fromRegister"))
		{
			// Stays false when the extra is missing.
			fromRegister = getIntent().getBooleanExtra("fromRegister", false);
		}
		this.loadFaqs();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning from another activity tracks the screen again.
		AnalyticsHelper.trackScreen("Sıkça Sorulan Sorular");
	}
	private void loadFaqs() {
        loadingDialog.show();
		WeldavelClient.get(this, faqsPath, null, new FaqsResponseHandler() {
            @Override
            public void handleFaqs(ArrayList<Paging> faqList) {
                FaqListAdapter adapter = new FaqListAdapter(FaqActivity.this, faqList);
                // Sorting and numbering happen in place on the received list before it is attached
                // to the view.
                sortFaqs(faqList);
                assignNumbers(faqList);
                FaqActivity.this.faqList.setAdapter(adapter);
                if(fromRegister)
                {
                    // Only the first match is used; the comparison ignores case, and positions
                    // follow the sorted order.
                    for(int j=0; j<faqList.size(); j++)
                    {
                        if(faqList.get(j).getTitle().equalsIgnoreCase("Teslimat"))
                        {
                            final int position = j;
                            // Posted so the selection runs after the current UI work, once the
                            // list view has taken the new adapter.
                            FaqActivity.this.faqList.post(new Runnable() {
                                @Override
                                public void run() {
                                    FaqActivity.this.faqList.setSelection(position);
                                }
                            });
                            Timber.d("bindFaqs method teslimat: %s", "found"+j);
                            break;
                        }
                    }
                }
            }
            @Override
            public void handleError(String errorMessage, Throwable throwable) {
                // The message is logged at warn level and the throwable at debug level, each only
                // when present; the toast shows either way.
                if(errorMessage != null) {
					Timber.w("bindFaqs method get request for %s with message: %s", faqsPath, errorMessage);
                }
                if(throwable != null) {
					Timber.d(throwable, "bindFaqs method get request for %s", faqsPath);
				}
            	Toast.makeText(FaqActivity.this, "Sık Sorulan Sorular listesi yüklenemedi", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
            }
		});
	}
	
	/**
	 * Sorts in ascending order by getType, which acts as the group key. Subtraction is fine as
	 * long as the values stay small and cannot overflow an int.
	 */
	final void sortFaqs(ArrayList<Paging> faqList)
	{
		// Collections.sort is stable, so entries sharing a type keep the order the server
		// returned.
		Collections.sort(faqList, new Comparator<Paging>() {
		    public int compare(Paging a, Paging b) {
		        return a.getType() - b.getType();
		    }
		});
	}
	
	/**
	 * Numbers the entries from 1 within each run of equal getType values and stores the number
	 * via setNumber. For example, keys 1,1,2 become 1,2,1. This relies on the list having been
	 * sorted by sortFaqs first.
	 */
	final void assignNumbers(ArrayList<Paging> faqList)
	{
		// An empty list skips the loop and nothing is numbered.
		int counter = 1;
		for(int i = 0; i < faqList.size(); i++)
		{
			if(i == 0)
			{
				counter = 1;
			}
			else if(i != 0 && faqList.get(i).getType() != faqList.get(i-1).getType())
			{
				counter = 1;
			}
			faqList.get(i).setNumber(counter);
			// Incremented after storing, so the next entry in the same group gets the following
			// number.
			counter++;
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards resume and pause to the Adjust SDK for session tracking.
		Adjust.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
	}
}
