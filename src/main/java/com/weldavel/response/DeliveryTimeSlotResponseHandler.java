/*
 * Turns a JSON array of delivery time slots into selectable options and passes them to
 * onDeliveryTimeSlotsLoaded, with a placeholder option always at index 0. Both overridden failure
 * overloads end in onError with one fixed message, after the base class has logged the failure.
 */
package com.weldavel.response;

import java.util.ArrayList;

import com.weldavel.model.SelectedOption;
import com.weldavel.tools.WeldavelUtils;

import util.log.Logger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DeliveryTimeSlotResponseHandler extends WeldavelResponseHandler {

    public abstract void onDeliveryTimeSlotsLoaded(ArrayList<SelectedOption> deliverySlots);

    public abstract void onError(String message); // Always returned on FAIL

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
        super.onSuccess(statusCode, headers, jsonArray);

        ArrayList<SelectedOption> deliverySlots = new ArrayList<>();
        // A null array, an empty one, or one that holds no objects leaves the list empty, so
        // control falls through to the no-slots placeholder.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                SelectedOption selectedOption = new SelectedOption();
                selectedOption.setOptionId(obj.optInt("servicePointTimeSlotId"));
                JSONObject slot = obj.optJSONObject("timeSlot");
                if(slot != null) {
                    // Missing hours default to 0, so a slot object without these fields still gets
                    // a label, built from hour 0 at both ends.
                    int slotStart = slot.optInt("startHour",0);
                    int slotEnd = slot.optInt("finishHour",0);
                    selectedOption.setLabel(WeldavelUtils.formatHour(slotStart) + " - " + WeldavelUtils.formatHour(slotEnd));
                }
                selectedOption.setPrice(obj.optInt("price"));
                selectedOption.setActive(obj.optBoolean("isActive",false));
                deliverySlots.add(selectedOption);
            }
            // Real slots get an inactive prompt entry with id -1 placed in front of them; for
            // example, two parsed slots give a list of three.
            if(deliverySlots.size() > 0){
                SelectedOption seciniz = new SelectedOption();
                seciniz.setLabel("Saat Seçiniz:");
                seciniz.setOptionId(-1);
                seciniz.setActive(false);
                deliverySlots.add(0, seciniz);
            }
        }
        // The list is empty here only when nothing was parsed, so the callback always receives at
        // least one entry, in this case a single inactive one with id -1.
        if(deliverySlots.size() == 0){
            SelectedOption yok = new SelectedOption();
            yok.setLabel("Uygun saat yoktur.");
            yok.setOptionId(-1);
            yok.setActive(false);
            deliverySlots.add(0, yok);
        }
        onDeliveryTimeSlotsLoaded(deliverySlots);
    }


    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);

        onError("Teslimat saatleri yüklenemedi!");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);

        if (throwable != null) {
            Logger.log(throwable, "Request Exception");
        }

        if (errorResponse != null) {
            // The throwable passed here may be null; the server's error body is logged as text.
            Logger.log(throwable, "Request Error Message: %s", errorResponse.toString());
        }

        onError("Teslimat saatleri yüklenemedi!");
    }
}
