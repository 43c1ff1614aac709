/*
 * Runs the delivery-scheduling step of checkout: it fills a date wheel and a time-slot wheel from
 * the server, sends the chosen slot and note, and moves the activity on to payment or to an
 * alternative-products screen. deliveryDates and timeSlots are shared by reference with
 * DeliveryDateAdapter and TimeSlotAdapter, so every load clears and refills those same lists and
 * then notifies the adapter. A change on the date wheel drives loadTimeSlots, and submitSchedule
 * reads the current index of both wheels, so the slots shown must belong to the selected date. A
 * second scroll panel (atpScroll) lets the user choose between another date and removing products
 * before continuing. As a CheckoutPriceListener it redraws the total, discount and promotion lines
 * from the activity's discount.
 */
package com.weldavel.controller.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weldavel.R;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.controller.other.SplashActivity;
import com.weldavel.model.SelectedOption;
import com.weldavel.model.ShoppingCartDTO;
import com.weldavel.network.WeldavelClient;
import com.weldavel.tools.AnalyticsHelper;
import com.weldavel.tools.MessageHelper;
import com.weldavel.tools.WeldavelUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class CheckoutScheduleFragment extends Fragment implements View.OnClickListener, CheckoutPriceListener {
    /**
     * Host activity, cast in onCreateView; supplies the shared loading dialog, service area,
     * discount, totals and step views that every request and redraw here uses.
     */
    CheckoutActivity checkoutActivity;

    /**
     * Date-and-time panel; showDateSection and a successful reloadCartItems make it visible and
     * hide atpScroll.
     */
    ScrollView scheduleScroll;

    TextView chooseDateView;
    LinearLayout dateTimePaymentLayout;

    WheelView datePicker;
    WheelView timePicker;

    EditText commentInput;

    Button continueButton;

    /**
     * Second panel with the change-date and remove-products choices; showDateSection hides it
     * again.
     */
    ScrollView atpScroll;
    TextView atpDateText;
    TextView atpProductsText;
    TextView atpProductsAllocatedText;
    TextView changeDateText;
    TextView removeProductsText;
    TextView atpProductsChoseText;
    Button atpContinueButton;

    TextView totalPriceText;
    TextView discountPriceText;
    TextView promotionCouponText;
    // The step's own tip, if the layout has one; CheckoutActivity.showAddressStep shows it again.
    View tooltipLayout;

    /**
     * Backing list for DeliveryDateAdapter, holding the date strings exactly as the server sends
     * them (parsed elsewhere as yyyy-MM-dd); kept as the same instance because the adapter reads
     * this field.
     */
    ArrayList<String> deliveryDates;
    /**
     * Backing list for TimeSlotAdapter; an entry with optionId -1 is a placeholder and an inactive
     * entry is a full slot, which is how TimeSlotAdapter labels them and submitSchedule rejects
     * them.
     */
    ArrayList<SelectedOption> timeSlots;

    /**
     * Parameters sent with the cart-items DELETE in reloadCartItems.
     */
    RequestParams cartParams;
    RequestParams pendingParams;

    //flags
    boolean anotherDateSelected = false;
    /**
     * With anotherDateSelected above, at most one is true: chooseAnotherDate and
     * chooseRemoveProducts each clear the other, and onAtpContinue acts on whichever is set.
     */
    boolean removeProductsSelected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        View scheduleView = inflater.inflate(R.layout.fragment_checkout_schedule, container, false);
        checkoutActivity = (CheckoutActivity) getActivity();

        // Without the application instance or its root category the step cannot be built, so the
        // else branch restarts at the splash screen and finishes the activity; no view fields are
        // bound in that case.
        if(WeldavelApplication.getInstance() != null && WeldavelApplication.getInstance().getRootCategory() != null) {

            scheduleScroll = (ScrollView) scheduleView.findViewById(R.id.checkout_schedule_1);

            scheduleScroll.requestDisallowInterceptTouchEvent(true);

            chooseDateView = (TextView) scheduleView.findViewById(R.id.checkout_schedule_chooseDate);
            chooseDateView.setOnClickListener(this);
            dateTimePaymentLayout = (LinearLayout) scheduleView.findViewById(R.id.checkout_schedule_dateTimePayment);

            datePicker = (WheelView) scheduleView.findViewById(R.id.checkout_schedule_datepicker);
            // Each change of the date wheel reloads the time slots for that date, so setting another
            // current date also triggers a time-slot request.
            datePicker.addChangingListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    loadTimeSlots(deliveryDates.get(newValue));
                }
            });

            timePicker = (WheelView) scheduleView.findViewById(R.id.checkout_schedule_timepicker);
            timePicker.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Choosing a slot writes that slot's description into the note field,
                    // replacing whatever the user had typed there.
                    commentInput.setText(timeSlots.get(newValue).getDescription());
                }
            });

            //prevent parent view scroll
            preventScrollInterception(datePicker);
            preventScrollInterception(timePicker);

            commentInput = (EditText) scheduleView.findViewById(R.id.checkout_schedule_comment);
            continueButton = (Button) scheduleView.findViewById(R.id.checkout_schedule_continue);
            continueButton.setOnClickListener(this);

            atpScroll = (ScrollView) scheduleView.findViewById(R.id.checkout_schedule_2);

            atpDateText = (TextView) scheduleView.findViewById(R.id.checkout_schedule_atp_date);
            atpProductsText = (TextView) scheduleView.findViewById(R.id.checkout_schedule_atp_products);
            atpProductsAllocatedText = (TextView) scheduleView.findViewById(R.id.checkout_schedule_atp_products_allocated);

            changeDateText = (TextView) scheduleView.findViewById(R.id.checkout_schedule_change_date);
            changeDateText.setOnClickListener(this);
            removeProductsText = (TextView) scheduleView.findViewById(R.id.checkout_schedule_remove_products);
            removeProductsText.setOnClickListener(this);

            atpProductsChoseText = (TextView) scheduleView.findViewById(R.id.checkout_schedule_atp_products_chose_text);
            atpContinueButton = (Button) scheduleView.findViewById(R.id.checkout_schedule_atp_continue);
            atpContinueButton.setOnClickListener(this);

            // Created before the adapter is set because DeliveryDateAdapter counts items through
            // this field; a null list would fail on the first count.
            deliveryDates = new ArrayList<>();
            DeliveryDateAdapter dateAdapter = new DeliveryDateAdapter(this, checkoutActivity, deliveryDates);
            datePicker.setViewAdapter(dateAdapter);

            timeSlots = new ArrayList<>();
            TimeSlotAdapter timeSlotAdapter = new TimeSlotAdapter(this, checkoutActivity, timeSlots);
            timePicker.setViewAdapter(timeSlotAdapter);

            totalPriceText = (TextView) scheduleView.findViewById(R.id.checkout_total_price_amount);
            // Starts with the activity's plain total; updateDiscountPrice, updatePromotionPrice
            // and resetPrices replace it later.
            totalPriceText.setText(checkoutActivity.getTotalPrice());

            discountPriceText = (TextView) scheduleView.findViewById(R.id.checkout_discount_price_amount);

            promotionCouponText = (TextView) scheduleView.findViewById(R.id.checkout_promotion_coupon_text);
            tooltipLayout = scheduleView.findViewById(R.id.tooltip_linear);

        } else {
            startActivity(new Intent(checkoutActivity, SplashActivity.class));
            checkoutActivity.finish();
        }

        return scheduleView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sent on every start, so coming back to this step reports the screen again.
        AnalyticsHelper.sendScreenView("Alışverişi Tamamla - Teslimat Zamanı");
    }

    /**
     * Fetches the available dates as a JSON string array, refills deliveryDates and selects the
     * first date, which leads to that date's time slots being loaded.
     */
    protected void loadDeliveryDates() {
        // Shown only if not already up, since several requests can overlap; every handler below
        // dismisses it when it finishes.
        if(checkoutActivity.loadingDialog != null && !checkoutActivity.loadingDialog.isShowing()) {
            checkoutActivity.loadingDialog.show();
        }

        WeldavelClient.get(checkoutActivity, "delivery-dates", null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody);
                    Gson gson = new Gson();
                    Type responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    // The TypeToken keeps the element type of the generic list, which Gson cannot
                    // recover from the class alone.
                    ArrayList<String> responseList = gson.fromJson(response, responseType);

                    // Cleared and refilled rather than replaced, because DeliveryDateAdapter reads
                    // this same list object.
                    deliveryDates.clear();
                    deliveryDates.addAll(responseList);
                    ((DeliveryDateAdapter) datePicker.getViewAdapter()).notifyDataChangedEvent();
                    // Selecting index 0 drives the time-slot load through the date wheel's change
                    // listener; the wheel tells it only of a change, so at 0 already they load here.
                    if (datePicker.getCurrentItem() == 0) {
                        loadTimeSlots(deliveryDates.get(0));
                    }
                    datePicker.setCurrentItem(0);

                } catch (Exception e) {
                    // Any exception from parsing or indexing lands here, for example an empty date
                    // list while the wheel sits at 0, and becomes a reload dialog.
                    timber.log.Timber.d(e, "can't get deliveryDates");
                    MessageHelper.showReloadDialog(checkoutActivity, MessageHelper.splitErrorMessage(e));
                }

                // Dismissed after both a parsed response and a caught error.
                if (checkoutActivity.loadingDialog != null) {
                    checkoutActivity.loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] responseBody, Throwable error) {
                MessageHelper.showReloadDialog(checkoutActivity, MessageHelper.splitErrorMessage(error));

                if (checkoutActivity.loadingDialog != null) {
                    checkoutActivity.loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * The time-slot path has the form date/deliveryPointSelected/serviceAreaId; for example 2024-05-10/true/x.
     * The date is inserted unescaped.
     */
    protected void loadTimeSlots(String deliveryDate) {
        if(checkoutActivity.loadingDialog != null && !checkoutActivity.loadingDialog.isShowing()) {
            checkoutActivity.loadingDialog.show();
        }

        // Sent as the literal text true or false inside the request path.
        String deliveryPointSelected = "false";

        if(checkoutActivity.deliveryPointSelected) {
            deliveryPointSelected = "true";
        }

        WeldavelClient.get(checkoutActivity, "time-slots/" + deliveryDate + "/" + deliveryPointSelected + "/" + checkoutActivity.serviceAreaId, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] responseBody) {
                // A wheel turned across several dates asks for each; only the date it stopped at
                // fills the slots, whichever answer comes last.
                if (!deliveryDate.equals(deliveryDates.get(datePicker.getCurrentItem()))) {
                    return;
                }
                try {
                    String response = new String(responseBody);
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass carries the SelectedOption element type for
                    // Gson.
                    Type responseType = new TypeToken<ArrayList<SelectedOption>>(){}.getType();
                    ArrayList<SelectedOption> responseList = gson.fromJson(response, responseType);

                    // Refilled in place, because TimeSlotAdapter reads this same list through the
                    // fragment.
                    timeSlots.clear();
                    timeSlots.addAll(responseList);
                    ((TimeSlotAdapter) timePicker.getViewAdapter()).notifyDataChangedEvent();

                    // Defaults to the first slot that is both open and real, else index 0; for
                    // slots [placeholder -1, full, open, open] the loop stops at index 2.
                    int defaultTimeSlot = 0;

                    for(SelectedOption timeSlot : timeSlots) {

                        if(timeSlot.isActive() && timeSlot.getOptionId() != -1) {
                            defaultTimeSlot = timeSlots.indexOf(timeSlot);
                            break;
                        }

                    }

                    // If this changes the index, the time wheel's listener copies the chosen
                    // slot's description into the note field.
                    timePicker.setCurrentItem(defaultTimeSlot);
                    ((TimeSlotAdapter) timePicker.getViewAdapter()).notifyDataChangedEvent();

                } catch (Exception e) {
                    timber.log.Timber.d(e, "can't get timeSlots");
                    MessageHelper.showReloadDialog(checkoutActivity, MessageHelper.splitErrorMessage(e));
                }

                if (checkoutActivity.loadingDialog != null) {
                    checkoutActivity.loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed slot load only hides the dialog and leaves timeSlots as they were.
                if (checkoutActivity.loadingDialog != null) {
                    checkoutActivity.loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the ids of the five views that onCreateView registers this fragment on.
        switch (v.getId()) {
            case R.id.checkout_schedule_chooseDate :
                // Toggles the date/time section: when it is GONE it expands and shows an up arrow,
                // otherwise it collapses and shows a down arrow.
                if(dateTimePaymentLayout.getVisibility() == View.GONE) {
                    WeldavelUtils.expandView(dateTimePaymentLayout);
                    chooseDateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_dark, 0);
                } else {
                    WeldavelUtils.collapseView(dateTimePaymentLayout);
                    chooseDateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_dark, 0);
                }
                break;
            case R.id.checkout_schedule_continue:
                submitSchedule();
                break;
            case R.id.checkout_schedule_change_date:
                chooseAnotherDate();
                break;
            case R.id.checkout_schedule_remove_products:
                chooseRemoveProducts();
                break;
            case R.id.checkout_schedule_atp_continue:
                onAtpContinue();
                break;
        }
    }

    /**
     * Acts on the option picked in the second panel; both branches start requests without waiting
     * for each other.
     */
    private void onAtpContinue() {

        // Another date: return to the date panel, report the choice to the server, then submit the
        // currently selected slot straight away.
        if (anotherDateSelected) {
            showDateSection();
            postAtpAction(1);
            submitSchedule();
        } else if (removeProductsSelected) {
            // Product removal: delete the items, which on success also switches back to the date
            // panel, and report the choice.
            reloadCartItems();
            postAtpAction(2);
        } else {
            // Neither option chosen yet: only a toast, and nothing is sent.
            Toast.makeText(checkoutActivity, "Lütfen önce üstteki seçeneklerden birini seçiniz.", Toast.LENGTH_SHORT).show();
        }
    }

    public void showTooltip() {
        tooltipLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the date panel and hides the second panel; onAtpContinue calls it before resubmitting.
     */
    public void showDateSection() {
        scheduleScroll.setVisibility(View.VISIBLE);
        atpScroll.setVisibility(View.GONE);
    }

    /**
     * Deletes cart items using cartParams and treats the response body as the updated cart,
     * handing it to the activity and returning to the date panel.
     */
    private void reloadCartItems() {
        checkoutActivity.loadingDialog.show();

        WeldavelClient.delete(checkoutActivity, "shopping-carts/items", cartParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if (checkoutActivity.loadingDialog != null) {
                    checkoutActivity.loadingDialog.show();
                }
            }

            @Override
            public void onSuccess(int status, Header[] headers, byte[] responseBody) {

                try {

                    String cartResponse = new String(responseBody);
                    ObjectMapper cartMapper = new ObjectMapper();
                    // Jackson maps the body onto ShoppingCartDTO, and the activity's
                    // loadShoppingCart redraws the cart from it.
                    ShoppingCartDTO shoppingCartDTO = cartMapper.readValue(cartResponse, ShoppingCartDTO.class);
                    checkoutActivity.loadShoppingCart(shoppingCartDTO);

                    // The panel switches only after the cart parsed; on an error the second panel
                    // stays and a reload dialog is shown.
                    scheduleScroll.setVisibility(View.VISIBLE);
                    atpScroll.setVisibility(View.GONE);

                } catch (Exception e) {
                    MessageHelper.showReloadDialog(checkoutActivity, MessageHelper.splitErrorMessage(e));
                }

                if (checkoutActivity.loadingDialog != null) {
                    checkoutActivity.loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] responseBody, Throwable error) {
                MessageHelper.showReloadDialog(checkoutActivity, MessageHelper.splitErrorMessage(error));

                if (checkoutActivity.loadingDialog != null) {
                    checkoutActivity.loadingDialog.dismiss();
                }
            }
        });

    }

    /**
     * Ticks product removal and unticks the date option so that at most one of the two flags is
     * true.
     */
    private void chooseRemoveProducts() {

        if (anotherDateSelected) {
            anotherDateSelected = false;
            changeDateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unchecked, 0, 0, 0);
        }

        removeProductsSelected = true;
        removeProductsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checked, 0, 0, 0);
    }

    /**
     * Ticks the change-date option and unticks product removal, mirroring chooseRemoveProducts.
     */
    private void chooseAnotherDate() {

        if (removeProductsSelected) {
            removeProductsSelected = false;
            removeProductsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unchecked, 0, 0, 0);
        }

        anotherDateSelected = true;
        changeDateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checked, 0, 0, 0);
    }

    /**
     * Rejects an empty slot list, a placeholder slot (optionId -1) and a full slot (not selected)
     * before sending anything; only a real, open slot reaches the server.
     */
    private void submitSchedule() {
        if (timeSlots.isEmpty() || timeSlots.get(timePicker.getCurrentItem()).getOptionId() == -1) {
            Toast.makeText(checkoutActivity, "Lütfen önce teslimat tarihi ve saatini seçiniz!", Toast.LENGTH_SHORT).show();

        } else if (!timeSlots.get(timePicker.getCurrentItem()).isActive()) {
            Toast.makeText(checkoutActivity, "Seçtiğiniz saatte aracımız doludur. Lütfen başka bir tarih seçiniz.", Toast.LENGTH_SHORT).show();

        } else {
            try {
                // The weekday block feeds analytics only: a parse failure is logged and the
                // request below is still sent.
                String dateString = deliveryDates.get(datePicker.getCurrentItem());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = sdf.parse(dateString);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // Maps the Calendar weekday to its Turkish label; a date falling on a Friday, for
                // instance, sends Cuma.
                int dow = cal.get(Calendar.DAY_OF_WEEK);
                String dayOfWeek = "";
                switch (dow) {
                    case Calendar.MONDAY:
                        dayOfWeek = "Pazartesi";
                        break;
                    case Calendar.TUESDAY:
                        dayOfWeek = "Salı";
                        break;
                    case Calendar.WEDNESDAY:
                        dayOfWeek = "Çarşamba";
                        break;
                    case Calendar.THURSDAY:
                        dayOfWeek = "Perşembe";
                        break;
                    case Calendar.FRIDAY:
                        dayOfWeek = "Cuma";
                        break;
                    case Calendar.SATURDAY:
                        dayOfWeek = "Cumartesi";
                        break;
                    case Calendar.SUNDAY:
                        dayOfWeek = "Pazar";
                        break;
                }
                // Reported as checkout step 2, with the weekday as the option.
                AnalyticsHelper.sendCheckoutHit(null, "Teslimat Tarihi", dayOfWeek, 2);
            } catch (ParseException pe) {
                timber.log.Timber.d(pe, "checkATP method ParseException");
            }

            // Dismissed by either response handler or by the catch at the end of this method.
            checkoutActivity.loadingDialog.show();
            try {
                // Body fields: deliveryTimeId from the selected slot, deliveryDateString as the
                // date string was received, and the free-text note.
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("deliveryTimeId", timeSlots.get(timePicker.getCurrentItem()).getOptionId());
                jsonParams.put("deliveryDateString",deliveryDates.get(datePicker.getCurrentItem()));
                jsonParams.put("note", commentInput.getText().toString());

                // Captured before the asynchronous call so the analytics hit reports the slot that
                // was sent even if the wheel moves meanwhile; the anonymous handler also needs it
                // final.
                final String timeSlotValue = String.valueOf(timeSlots.get(timePicker.getCurrentItem()).getOptionId());

                // The UTF-8 charset keeps non-ASCII characters in the note intact.
                StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

                WeldavelClient.putJson(checkoutActivity, "checkouts/scheduleInfo-v2", entity, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int status, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);
                        boolean isSuccessfulCheckout;

                        try {
                            JSONObject responseJson = new JSONObject(response);
                            // getBoolean throws if the key is missing or not a boolean, which
                            // skips the analytics hit and the saved note and shows the reload
                            // dialog instead.
                            isSuccessfulCheckout = responseJson.getBoolean("isSuccessfulCheckout");
                            // Request passed when scheduled & not out of stock
                            if (isSuccessfulCheckout) {
                                checkoutActivity.showPaymentStep();
                            } else {
                                JSONObject errPayload = responseJson.getJSONObject("checkoutErrorPayload");
                                // The price is a plain number and the message an object, both
                                // stringified; a missing value throws and the reload dialog is shown.
                                double differentialePrice = Double.valueOf(String.valueOf(errPayload.get("differantialePrice")));
                                String differentialeMessage = String.valueOf(errPayload.getJSONObject("differantialDialogInformation"));

                                Intent differentialeIntent = new Intent(checkoutActivity, AlternativeProductsActivity.class);
                                differentialeIntent.putExtra("differentialePrice", differentialePrice);
                                differentialeIntent.putExtra("differentialeMessage", differentialeMessage);
                                // Request code 700 is matched in onActivityResult, where result
                                // code 701 continues to payment.
                                startActivityForResult(differentialeIntent, 700);
                            }

                            // Option ids 0, 1 and 2 send an hour-range label as checkout step 3;
                            // any other id sends no hit.
                            switch (timeSlotValue) {
                                case "0":
                                    AnalyticsHelper.sendCheckoutHit(null, "Teslimat Saati", "12:00-15:00", 3);
                                    break;
                                case "1":
                                    AnalyticsHelper.sendCheckoutHit(null, "Teslimat Saati", "15:00-18:00", 3);
                                    break;
                                case "2":
                                    AnalyticsHelper.sendCheckoutHit(null, "Teslimat Saati", "18:00-21:00", 3);
                                    break;
                            }
                            // Saved on the activity whenever the response parsed, whether it led
                            // to payment or to alternatives.
                            checkoutActivity.wishesServer = commentInput.getText().toString();
                        } catch (Exception e) {
                            timber.log.Timber.d(e, "checkATP onSucces, couldn't parse JSON response");
                            MessageHelper.showReloadDialog(checkoutActivity, MessageHelper.splitErrorMessage(e));
                        }

                        // Checked for showing because the dialog may already have been dismissed.
                        if(checkoutActivity.loadingDialog != null && checkoutActivity.loadingDialog.isShowing()) {
                            checkoutActivity.loadingDialog.dismiss();
                        }

                    }

                    @Override
                    public void onFailure(int status, Header[] headers, byte[] responseBody, Throwable error) {
                        if(checkoutActivity.loadingDialog != null && checkoutActivity.loadingDialog.isShowing()) {
                            checkoutActivity.loadingDialog.dismiss();
                        }
                        MessageHelper.showReloadDialog(checkoutActivity, MessageHelper.splitErrorMessage(error));
                    }
                });


            } catch(Exception tce){
                // Failures while building the JSON or the entity are only logged and the dialog
                // hidden; the user sees no message.
                timber.log.Timber.d(tce, "checkATP method Weldavel Client Exception");

                try{
                    if (checkoutActivity.loadingDialog != null && checkoutActivity.loadingDialog.isShowing()) {
                        checkoutActivity.loadingDialog.dismiss();
                    }
                }catch(Exception e){
                    timber.log.Timber.d(e, "checkATP method loadingDialog Exception");
                }
            }
        }
    }

    /**
     * Fetches the current cart and passes it to the activity; cartLoading is raised when the
     * request starts.
     */
    public void loadCartItems() {
        checkoutActivity.loadingDialog.show();

        WeldavelClient.get(getActivity(), "shopping-carts/items", null,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        checkoutActivity.cartLoading = true;
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        ShoppingCartDTO shoppingCartDTO = null;

                        try {
                            String jsonResponse = new String(response);
                            JsonFactory jsonFactory = new JsonFactory();
                            ObjectMapper mapper = new ObjectMapper(jsonFactory);
                            // Jackson maps the response onto ShoppingCartDTO, which
                            // loadShoppingCart then renders.
                            shoppingCartDTO = mapper.readValue(jsonResponse, ShoppingCartDTO.class);
                            checkoutActivity.loadShoppingCart(shoppingCartDTO);

                        } catch (JsonParseException e) {
                            // Each of the three Jackson failure types ends in the same reload
                            // dialog.
                            MessageHelper
                                    .showReloadDialog(checkoutActivity, MessageHelper.splitErrorMessage(e));
                        } catch (JsonMappingException e) {
                            MessageHelper
                                    .showReloadDialog(checkoutActivity, MessageHelper.splitErrorMessage(e));
                        } catch (IOException e) {
                            MessageHelper
                                    .showReloadDialog(checkoutActivity, MessageHelper.splitErrorMessage(e));
                        }

                        // Dismissed whether or not parsing succeeded.
                        if (checkoutActivity.loadingDialog != null) {
                            checkoutActivity.loadingDialog.dismiss();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response,
                                          Throwable throwable) {
                        MessageHelper.showReloadDialog(checkoutActivity,
                                MessageHelper.splitErrorMessage(throwable));
                        if (checkoutActivity.loadingDialog != null) {
                            checkoutActivity.loadingDialog.dismiss();
                        }
                    }

                });
    }

    /**
     * Attached to both wheels so that a vertical drag turns the wheel instead of scrolling the
     * surrounding ScrollView; the request passes up through all ancestors and is made again on
     * every event of the gesture.
     */
    public static void preventScrollInterception(View view) {

        // Set a touch listener on the View
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Child view tells parent view not to intercept touch event
                v.getParent().requestDisallowInterceptTouchEvent(true);

                // Returning false leaves the event unconsumed, so the wheel's own touch handling
                // still runs.
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the alternative-products screen (request 700) returning result 701 moves on to
        // payment; any other result leaves this step as it is.
        if (requestCode == 700 && resultCode == 701) {
            CheckoutActivity checkoutActivity = (CheckoutActivity) getActivity();
            checkoutActivity.showPaymentStep();
        }
    }

    /**
     * Reports the chosen option as an atpAction form parameter: 1 sends CHOOSE_ANOTHER_DATE, 2
     * sends REMOVE_PRODUCTS, and any other value sends none.
     */
    private void postAtpAction(int type) {

        RequestParams params = new RequestParams();

        switch (type) {
            case 1:
                params.put("atpAction", "CHOOSE_ANOTHER_DATE");
                break;
            case 2:
                params.put("atpAction", "REMOVE_PRODUCTS");
                break;
        }


        // No callback of the plain JsonHttpResponseHandler is overridden, so the reply is not
        // examined and callers do not wait for it.
        WeldavelClient.put(checkoutActivity, "/checkouts/atp-action", params, new JsonHttpResponseHandler());
    }

    @Override
    public void updateDiscountPrice() {
        // Needs the discount and both of its totals; otherwise the price lines stay as they were.
        if(checkoutActivity.getDiscount() != null && checkoutActivity.getDiscount().getTotalPrice() != null && checkoutActivity.getDiscount().getDiscountedTotalPrice() != null) {
            discountPriceText.setVisibility(View.VISIBLE);

            // The whole old total is struck through: with totals 120 and 100, 120 TL appears
            // crossed out and the discount line reads 100 TL.
            SpannableString totalPriceSpannableText = new SpannableString(checkoutActivity.getDiscount().getTotalPrice() + " TL");
            totalPriceSpannableText.setSpan(new StrikethroughSpan(), 0, totalPriceSpannableText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            totalPriceText.setText(totalPriceSpannableText);
            discountPriceText.setText(checkoutActivity.getDiscount().getDiscountedTotalPrice() + " TL");

        }
    }

    @Override
    public void updatePromotionPrice() {
        // Only for discount type PROMOTION_PRODUCT: shows the total without strikethrough, shows
        // the promotion note and hides the discount line.
        if(checkoutActivity.getDiscount() != null && checkoutActivity.getDiscount().getTotalPrice() != null && checkoutActivity.getDiscount().getDiscountType() != null && checkoutActivity.getDiscount().getDiscountType().equals("PROMOTION_PRODUCT")) {
            totalPriceText.setText(checkoutActivity.getDiscount().getTotalPrice() + "TL");
            promotionCouponText.setVisibility(View.VISIBLE);
            discountPriceText.setVisibility(View.GONE);
        }
    }

    @Override
    public void resetPrices() {
        // Undoes both updates; setting a plain string also drops any strikethrough span left by
        // updateDiscountPrice.
        totalPriceText.setText(checkoutActivity.getTotalPrice());
        discountPriceText.setVisibility(View.GONE);
        promotionCouponText.setVisibility(View.GONE);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // This can run before onCreateView sets checkoutActivity, and the null check skips those
        // calls.
        if (visible && checkoutActivity != null) {
            // Becoming visible marks step two active: step one stays clickable while step two is
            // not, and only step two's label is shown.
            checkoutActivity.stepOne.setClickable(true);
            checkoutActivity.stepTwo.setClickable(false);

            checkoutActivity.stepOne.setBackgroundResource(R.drawable.checkout_box_radius);
            checkoutActivity.stepTwo.setBackgroundResource(R.drawable.checkout_box_activated_radius);
            checkoutActivity.stepThree.setBackgroundResource(R.drawable.checkout_box_radius);

            checkoutActivity.stepOneLabel.setVisibility(View.GONE);
            checkoutActivity.stepTwoLabel.setVisibility(View.VISIBLE);
            checkoutActivity.stepThreeLabel.setVisibility(View.GONE);

        }
    }

}
