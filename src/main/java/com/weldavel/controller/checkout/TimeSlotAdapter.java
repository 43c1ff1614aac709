/*
 * Feeds the time wheel its item count and labels by reading the fragment's timeSlots field, so the
 * fragment refilling that list and notifying the adapter is what changes the wheel.
 */
package com.weldavel.controller.checkout;

import android.content.Context;

import com.weldavel.R;
import com.weldavel.model.SelectedOption;
import com.weldavel.tools.WeldavelUtils;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

class TimeSlotAdapter extends AbstractWheelTextAdapter {
    final CheckoutScheduleFragment schedule;

    protected TimeSlotAdapter(CheckoutScheduleFragment schedule, Context context, ArrayList<SelectedOption> items) {
        super(context, R.layout.wheel_text, 0);
        this.schedule = schedule;
        setItemTextResource(R.id.wheel_text);
    }

    @Override
    public int getItemsCount() {
        return schedule.timeSlots.size();
    }

    @Override
    protected CharSequence getItemText(int index) {

        String description = "";

        // Three label forms, checked in this order: a placeholder (optionId -1) shows only its
        // label, even if inactive; a full (inactive) slot appends Dolu; and an open slot appends
        // its price from WeldavelUtils.formatPrice followed by TL.
        if (schedule.timeSlots.get(index).getOptionId() == -1) {
            description = schedule.timeSlots.get(index).getLabel();
        }else if(!schedule.timeSlots.get(index).isActive()) {
            description = schedule.timeSlots.get(index).getLabel() + " / Dolu";
        } else {
            description = schedule.timeSlots.get(index).getLabel() + " / "
                + WeldavelUtils.formatPrice(schedule.timeSlots.get(index).getPrice()) + " TL";
        }

        return description;
    }
}
