/*
 * Feeds the date wheel its item count and labels by reading the fragment's deliveryDates field, so
 * the fragment refilling that list and calling notifyDataChangedEvent is what refreshes the wheel.
 */
package com.weldavel.controller.checkout;

import android.content.Context;

import com.weldavel.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

class DeliveryDateAdapter extends AbstractWheelTextAdapter {
    final CheckoutScheduleFragment schedule;

    protected DeliveryDateAdapter(CheckoutScheduleFragment schedule, Context context, ArrayList<String> items) {
        super(context, R.layout.wheel_text, 0);
        this.schedule = schedule;
        setItemTextResource(R.id.wheel_text);
    }

    @Override
    public int getItemsCount() {
        return schedule.deliveryDates.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        DateFormat dateFormat = new SimpleDateFormat("d MMMM EEE", Locale.getDefault());
        String description = schedule.deliveryDates.get(index);
        try {
            // Parses each yyyy-MM-dd string in the US locale and shows it as day number, full
            // month name and short weekday in the device locale; a string that fails to parse is
            // shown as it is.
            description = dateFormat.format(format.parse(schedule.deliveryDates.get(index)));
        } catch (Exception e) {
            timber.log.Timber.d(e, "getItemText method format Exception");
        }

        return description;
    }
}
