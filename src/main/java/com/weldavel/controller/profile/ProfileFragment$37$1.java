/*
 * Receives the date chosen in the birth-date picker. A date no later than today is stored in the
 * fragment's birth fields and shown as day/month/year text, and a later date only shows a toast.
 */
package com.weldavel.controller.profile;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import java.util.Calendar;

class ProfileFragment$37$1 implements DatePickerDialog.OnDateSetListener {
	final ProfileFragment$37 owner;

	ProfileFragment$37$1(ProfileFragment$37 owner) {
		this.owner = owner;
	}

	@Override
	public void onDateSet(DatePicker picker, int year, int month, int day) {
		// Read left to right: the year is not later than now; in the current year, the month is
		// not later; in the current month, the day is not later. The month is zero-based in both
		// Calendar and the picker.
		if (Calendar.getInstance().get(Calendar.YEAR) >= year && (Calendar.getInstance().get(Calendar.YEAR) != year || Calendar.getInstance().get(Calendar.MONTH) >= month) && (Calendar.getInstance().get(Calendar.YEAR) != year || Calendar.getInstance().get(Calendar.MONTH) != month || Calendar.getInstance().get(Calendar.DAY_OF_MONTH) >= day)) {

			this.owner.owner.birthYear = year;
			this.owner.owner.birthMonth = month;
			this.owner.owner.birthDay = day;

			String monthText = "";
			// The stored month stays zero-based, but the text shows it one-based and padded, so
			// month 2 and day 7 give 07/03/ followed by the year.
			if (month + 1 < 10) {
				monthText = monthText.concat("0");
				monthText = monthText.concat(String.valueOf(month + 1));
			} else {
				monthText = String.valueOf(month + 1);
			}

			String dayText = "";
			if (day < 10) {
				dayText = dayText.concat("0");
				dayText = dayText.concat(String.valueOf(day));
			} else {
				dayText = String.valueOf(day);
			}

			String dateText = "";
			dateText = dateText.concat(dayText);
			dateText = dateText.concat("/");
			dateText = dateText.concat(monthText);
			dateText = dateText.concat("/");
			dateText = dateText.concat(String.valueOf(year));

			this.owner.owner.birthDateField.setText(dateText);
		} else {
			Toast.makeText(this.owner.owner.mainActivity, "Bugünden büyük tarih seçemezsiniz", Toast.LENGTH_SHORT).show();
		}
	}
}
