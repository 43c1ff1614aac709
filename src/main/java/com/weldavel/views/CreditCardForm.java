/*
 * Inflates and drives a card payment form: card number, expiry month and year spinners, CVV,
 * cardholder name, an optional save-card section with a card name, and a terms checkbox. Spinner
 * listeners and checkbox clicks keep the selections and flags in fields. The complete button runs
 * submit, which reads the text fields and validates everything in a fixed order; only when all
 * checks pass does sendPayment post the card data as JSON. Success goes to the registered
 * CreditCardRequestListener, while failures are shown by the form itself in an alert dialog, and a
 * loading dialog covers the request.
 */
package com.weldavel.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.weldavel.R;
import com.weldavel.controller.checkout.IyzicoAgreementActivity;
import com.weldavel.controller.other.DialogActivity;
import com.weldavel.network.WeldavelClient;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.tools.CardNumberWatcher;
import com.weldavel.tools.WeldavelUtils;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

public class CreditCardForm extends LinearLayout {

    /**
     * Receives the server response after a successful payment post; it may be null, in which case
     * a success has no callback.
     */
    CreditCardRequestListener mNewCreditCardPaymentRequestCompleted;

    /**
     * Shown by sendPayment before the request, then dismissed in onFinish or in the exception
     * path.
     */
    LoadingDialog progressDialog;

    public EditText cardNumberField;
    Spinner monthSpinner;
    Spinner yearSpinner;
    EditText cvvField;
    EditText nameField;
    ImageView saveCheckbox;
    TextView saveText;
    LinearLayout saveLayout;
    EditText cardNameField;
    ImageView policyCheckbox;
    TextView policyText;
    Button completeButton;

    ArrayList<String> months;
    ArrayAdapter<String> monthAdapter;
    ArrayList<String> years;
    ArrayAdapter<String> yearAdapter;

    /**
     * Filled from the text fields by submit and read by sendPayment; expireMonth and expireYear
     * are set instead by the spinner listeners whenever an item is selected.
     */
    String cardNumber;
    String expireMonth;
    String expireYear;
    String cvc;
    String cardholderName;
    String cardName;
    // BIN campaign set by the payment step (shopping-carts/bin-code check and apply)
    public String binCode;
    public int coinAmount;

    CardNumberWatcher cardNumberWatcher;

    /**
     * Each hint sits at position 0 of its spinner list; submit rejects either hint, so it marks
     * that date part as not yet chosen.
     */
    private final String monthHint = "Ay";
    private final String yearHint = "Yıl";

    /**
     * Toggled only by the two checkbox images; both start false, so the user must opt into the
     * save section and the terms.
     */
    boolean saveCard = false;
    boolean policyAccepted = false;

    public CreditCardForm(Context context) {
        super(context);
        initViews(context);
    }

    public CreditCardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CreditCardForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Runs from every constructor: inflates the layout into this view, then finds each child and
     * wires its adapter or listener. The findViewById calls depend on the inflate above, so that
     * call must come first.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.credit_card_form, this, true);

        progressDialog = new LoadingDialog(context);

        cardNumberWatcher = new CardNumberWatcher("0123456789");
        cardNumberField = (EditText) findViewById(R.id.credit_card_number);
        cardNumberField.addTextChangedListener(cardNumberWatcher);

        monthSpinner = (Spinner) findViewById(R.id.credit_card_month);
        months = new ArrayList<>();
        months.add(monthHint);
        months.add("01");
        months.add("02");
        months.add("03");
        months.add("04");
        months.add("05");
        months.add("06");
        months.add("07");
        months.add("08");
        months.add("09");
        months.add("10");
        months.add("11");
        months.add("12");
        // Adapter indices match the months list, so a selected position maps straight back to its
        // string; for example, position 3 is "03".
        monthAdapter = new ArrayAdapter<>(context, R.layout.spinner_form_dots, android.R.id.text1,
                months.toArray(new String[months.size()]));
        monthAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        monthSpinner.setAdapter(monthAdapter);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 stores the hint, which submit then treats as no month chosen.
                expireMonth = months.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        yearSpinner = (Spinner) findViewById(R.id.credit_card_year);
        years = new ArrayList<>();
        // Builds the hint followed by 20 consecutive years starting at the current one, so a
        // current year Y gives Y through Y+19.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        years.add(yearHint);
        for (int i = 0; i < 20; i++) {
            String year = String.valueOf(currentYear);
            years.add(year);
            currentYear++;
        }
        yearAdapter = new ArrayAdapter<>(context, R.layout.spinner_form_dots, android.R.id.text1,
                years.toArray(new String[years.size()]));
        yearAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                expireYear = years.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        cvvField = (EditText) findViewById(R.id.credit_card_cvv);
        nameField = (EditText) findViewById(R.id.credit_card_name);

        saveCheckbox = (ImageView) findViewById(R.id.credit_card_save_checkbox);
        saveCheckbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticking expands the card-name layout and unticking collapses it. The flag also
                // picks the endpoint, decides whether cardName is required and sent, and sets the
                // analytics label.
                if (saveCard) {
                    saveCheckbox.setImageResource(R.drawable.unchecked_square);
                    saveCard = false;
                    WeldavelUtils.collapseView(saveLayout);
                } else {
                    saveCheckbox.setImageResource(R.drawable.checked_square);
                    saveCard = true;
                    WeldavelUtils.expandView(saveLayout);
                }
            }
        });
        saveText = (TextView) findViewById(R.id.credit_card_save_text);
        // The clickable question-mark span is appended to the save text and opens
        // IyzicoAgreementActivity when tapped.
        SpannableString questionMark = WeldavelUtils.createClickableText("( ? )", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show Iyzico Warranty
                Intent intent = new Intent(getContext(), IyzicoAgreementActivity.class);
                getContext().startActivity(intent);
            }
        });
        saveText.setText(TextUtils.concat("Kart bilgilerimi İyzico güvencesiyle saklamak istiyorum. ", questionMark));
        WeldavelUtils.enableLinkClicks(saveText);

        saveLayout = (LinearLayout) findViewById(R.id.credit_card_save_layout);
        cardNameField = (EditText) findViewById(R.id.credit_card_card_name);

        policyCheckbox = (ImageView) findViewById(R.id.credit_card_policy_checkbox);
        policyCheckbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (policyAccepted) {
                    policyCheckbox.setImageResource(R.drawable.unchecked_square);
                    policyAccepted = false;
                } else {
                    policyCheckbox.setImageResource(R.drawable.checked_square);
                    policyAccepted = true;
                }
            }
        });
        policyText = (TextView) findViewById(R.id.credit_card_policy_text);

        SpannableString preInformationForm = WeldavelUtils.createClickableText("Ön bilgilendirme formunu",
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), DialogActivity.class);
                        // Both terms links open the same DialogActivity with agreementType 1; only
                        // the isAgreement extra tells the two documents apart.
                        intent.putExtra("agreementType", 1);
                        intent.putExtra("isAgreement", false);
                        getContext().startActivity(intent);
                    }
                });

        SpannableString ddSales = WeldavelUtils.createClickableText("Mesafeli Satış Sözleşmesini",
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), DialogActivity.class);
                        intent.putExtra("agreementType", 1);
                        intent.putExtra("isAgreement", true);
                        getContext().startActivity(intent);
                    }
                });

        // Joins the two link spans with plain connecting text into one sentence on policyText.
        CharSequence termsText = TextUtils.concat(preInformationForm, " ve ", ddSales, " kabul ediyorum.");
        policyText.setText(termsText);
        WeldavelUtils.enableLinkClicks(policyText);

        completeButton = (Button) findViewById(R.id.credit_card_complete);
        completeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    public CreditCardRequestListener getNewCreditCardPaymentRequestCompleted() {
        return mNewCreditCardPaymentRequestCompleted;
    }

    public void setNewCreditCardPaymentRequestCompleted(CreditCardRequestListener value) {
        this.mNewCreditCardPaymentRequestCompleted = value;
    }

    /**
     * Checks run in this order and stop at the first failure. A failure is reported either as a
     * field error with focus moved to that field or, for the spinners, as a short toast. Later
     * fields are not checked until earlier ones pass, and errors from a previous attempt are
     * cleared first so only the current failure shows.
     */
    final void submit() {
        // Define values
        cardNumber = cardNumberField.getText().toString();
        cvc = cvvField.getText().toString();
        cardholderName = nameField.getText().toString();
        cardName = cardNameField.getText().toString();

        // Reset errors.
        cardNumberField.setError(null);
        cvvField.setError(null);
        nameField.setError(null);
        cardNameField.setError(null);
        policyText.setError(null);

        // Validate fields
        if (cardNumber == null || cardNumber.length() != 19) {
            // The length test counts every character of the field text, so 19 characters are
            // needed even though the message asks for 16 digits; an empty field has length 0 and
            // fails here.
            cardNumberField.setError("Lütfen 16 haneli kredi kartı numaranızı giriniz!");
            cardNumberField.clearFocus();
            cardNumberField.requestFocus();
        } else if (expireMonth == null || expireMonth.equals(monthHint)) {
            // A null month means no selection event has arrived yet; either that or the hint stops
            // submission.
            Toast.makeText(getContext(), "Lütfen kartınızın son kullanma ayını seçiniz.", Toast.LENGTH_SHORT).show();
        } else if (expireYear == null || expireYear.equals(yearHint)) {
            Toast.makeText(getContext(), "Lütfen kartınızın son kullanma yılını seçiniz.", Toast.LENGTH_SHORT).show();
        } else if (cvc == null || cvc.length() != 3) {
            // Only exactly 3 characters pass, so a 4-character code fails here.
            cvvField.setError("Lütfen 3 haneli, kredi kartınızın arkasında bulunan CVV kodunu giriniz.");
            cvvField.clearFocus();
            cvvField.requestFocus();
        } else if (cardholderName == null || cardholderName.length() < 4) {
            // Any name of at least 4 characters passes, spaces included; for example, "A Bc" is
            // accepted.
            nameField.setError("Lütfen kredi kartı üzerinde bulunan ad ve soyad bilgilerini giriniz.");
            nameField.clearFocus();
            nameField.requestFocus();
        } else if (saveCard && (cardName == null || cardName.length() == 0)) {
            // The card name is required only while the save box is ticked; otherwise it is neither
            // checked nor sent.
            cardNameField.setError("Lütfen kredi kartınıza bir isim veriniz.");
            cardNameField.clearFocus();
            cardNameField.requestFocus();
        } else if (!policyAccepted) {
            policyText.setError("Mesafeli satış sözleşmesini kabul etmeniz gerekiyor!");
            policyText.clearFocus();
            policyText.requestFocus();
        }
        // After validation is complete
        else {
            sendPayment();
        }
    }

    /**
     * Shows the loading dialog, builds the JSON body from the validated fields and posts it
     * asynchronously. Everything from building the body to starting the request sits in one try,
     * so any exception there is only logged and the dialog dismissed, with no message to the user.
     */
    private void sendPayment() {
        progressDialog.show();
        try {
            String endpoint;
            // Saving the card switches to a separate endpoint; the body is the same apart from the
            // added cardName.
            if (saveCard) {
                endpoint = "purchases/iyzico-save";
            } else {
                endpoint = "purchases/credit-card";
            }

            // The first six characters are kept for the failure log below; validation has already
            // ensured at least 19 characters.
            String cardFirst = String.valueOf(cardNumber).substring(0, 6);
            JSONObject obj = new JSONObject();
            obj.put("cardNumber", cardNumber);
            // Keeps everything after the first two characters, so a four-digit year is sent as its
            // last two digits; the hint cannot reach this point because submit rejects it.
            obj.put("expireYear", expireYear.substring(2));
            obj.put("expireMonth", expireMonth);
            obj.put("cvc", cvc);
            obj.put("cardholderName", cardholderName);
            // Analytics
            if (saveCard) {
                obj.put("cardName", cardName);
                // Checkout step 3 hit; the label depends only on whether the card is being saved.
                AnalyticsHelper.sendCheckoutHit(null, "ÖdemeBilgileri", "Kayıtlı Kredi Kartı", 3);
            } else {
                AnalyticsHelper.sendCheckoutHit(null, "ÖdemeBilgileri", "Online Kredi Kartı", 3);
            }

            // Encoding the body as UTF-8 keeps non-ASCII letters in names intact.
            StringEntity entity = new StringEntity(obj.toString(), "UTF-8");
            timber.log.Timber.d("card info %s", entity.toString());

            // The handler callbacks run after this method returns; endpoint and cardFirst are
            // captured as effectively final locals.
            WeldavelClient.postJson(getContext(), endpoint, entity, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Success is forwarded only when a listener is set; without one, the only
                    // visible effect is the loading dialog closing in onFinish.
                    super.onSuccess(statusCode, headers, response);
                    // Pay with credit card
                    if (mNewCreditCardPaymentRequestCompleted != null) {
                        mNewCreditCardPaymentRequestCompleted.onNewCreditCardPaymentCompleted(response);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (throwable != null) {
                        timber.log.Timber.d(throwable, "completeRequest method post request for %s with Param cardNumber: %s", endpoint, cardFirst);
                    }
                    if (errorResponse != null) {
                        timber.log.Timber.w("completeRequest method post request with Error Message: %s", errorResponse.toString());
                    }

                    // The generic message is used unless the server returns a title or a detail;
                    // when both are present the detail wins, because it is checked second.
                    String errorMessage = "Kredi kartı ile ödeme esnasında hata oluştu!";
                    if (errorResponse != null) {
                        if (!errorResponse.isNull("errorMessageTitle")) {
                            errorMessage = errorResponse.optString("errorMessageTitle");
                        }
                        if (!errorResponse.isNull("errorMessageDetail")) {
                            errorMessage = errorResponse.optString("errorMessageDetail");
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Hata").setMessage(errorMessage)
                            .setCancelable(false).setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Dismissal is wrapped so that an exception while closing the dialog
                            // is only logged.
                            try {
                                dialog.dismiss();
                            } catch (Exception ex) {
                                timber.log.Timber.d(ex, "Freshcart Dialog Exception");
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Non-JSON error responses go to the JSON overload with a null body, so the
                    // user sees the generic message.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish closes the loading dialog after either success or failure; the null
                    // and isShowing checks skip a dialog that is already gone.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception ex) {
            // Covers failures before the request starts, such as a JSONException from put, so the
            // loading dialog is not left open.
            timber.log.Timber.d(ex, "completeRequest method Exception");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
