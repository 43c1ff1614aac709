package com.weldavel.model;

import com.weldavel.tools.WeldavelUtils;

/**
 * A delivery time slot. Gson fills it from the time-slot JSON, so the fields carry the JSON
 * keys: servicePointTimeSlotId (the option id, -1 = prompt row), timeSlot (start and finish),
 * price, isActive (false = full) and description. DeliveryTimeSlotResponseHandler fills the same
 * fields through the setters.
 */
public class SelectedOption {
    /**
     * Gson maps JSON keys to field names. Renaming a field leaves it at its default without any
     * error.
     */
    private int servicePointTimeSlotId;
    private TimeSlot timeSlot;
    /**
     * label is not a JSON key, so Gson leaves it null and getLabel builds the text from the hours.
     */
    private String label;
    private int price;
    private boolean isActive;
    private String description;

    /**
     * The slot's hours as the JSON gives them.
     */
    static class TimeSlot {
        int startHour;
        int finishHour;
    }

    public int getOptionId() {
        return servicePointTimeSlotId;
    }

    public void setOptionId(int optionId) {
        this.servicePointTimeSlotId = optionId;
    }

    /**
     * The label set by hand, or else "start - finish" built from the slot's hours.
     */
    public String getLabel() {
        // A label set by hand wins over the hours. With neither a label nor a timeSlot, the result
        // is null.
        if (label == null && timeSlot != null) {
            return WeldavelUtils.formatHour(timeSlot.startHour) + " - " + WeldavelUtils.formatHour(timeSlot.finishHour);
        }
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        this.isActive = active;
    }

    public String getDescription() {
        return description;
    }
}
