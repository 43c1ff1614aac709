/*
 * Fills the account and e-mail sections from the user record fetched from the server. The fields
 * are cleared first and then set from the record. On error the fields stay cleared and a toast is
 * shown. onFinish closes the loading dialog whatever the outcome.
 */
package com.weldavel.controller.profile;

import android.widget.Toast;

import com.weldavel.R;
import com.weldavel.adapter.OptionSpinnerAdapter;
import com.weldavel.model.UserSession;
import com.weldavel.response.UserResponseHandler;

class ProfileFragment$2 extends UserResponseHandler {
	final ProfileFragment owner;

	ProfileFragment$2(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void showUser(UserSession user) {
		this.owner.clearAccountFields();
		this.owner.clearEmailFields();

		this.owner.accountNameField.setText(user.getFirstName());
		this.owner.lastNameField.setText(user.getLastName());
		this.owner.phoneNumberField.setText(this.owner.phoneNumberWatcher.format(user.getPhoneNumber()));

		// birthDateMillis is kept on the fragment. A value of 0 means there is no birth date, so
		// the field is left as cleared.
		this.owner.birthDateMillis = user.getBirthDate();
		if (this.owner.birthDateMillis != 0L) {
			this.owner.showBirthDate(this.owner.birthDateMillis);
		}

		// findPosition returns -1 when the gender value is not among the adapter's options, and
		// the spinner then keeps its current selection.
		int genderPosition = ((OptionSpinnerAdapter) this.owner.genderSpinner.getAdapter()).findPosition(user.getGender());
		if (genderPosition != -1) {
			this.owner.genderSpinner.setSelection(genderPosition);
		}

		// Only the checked image is set here. When the flag is false, the image stays as it was
		// before this call.
		this.owner.permitSms = user.isPermitSms();
		if (this.owner.permitSms) {
			this.owner.smsCheckImage.setImageResource(R.drawable.checked);
		}

		this.owner.permitEmail = user.isPermitEmail();
		if (this.owner.permitEmail) {
			this.owner.emailCheckImage.setImageResource(R.drawable.checked);
		}

		this.owner.mailNameField.setText(user.getEmail());
	}

	@Override
	public void showError(String errorName, Throwable error) {
		this.owner.clearAccountFields();
		this.owner.clearEmailFields();
		if (error != null) {
			timber.log.Timber.d(error, "fillAccUser method get request for /users");
		}
		if (errorName != null) {
			// When both are present, the error is logged twice: once with the throwable alone and
			// once with the message.
			timber.log.Timber.d(error, "fillAccUser method get request for /users with error message: %s ", errorName);
		}
		Toast.makeText(this.owner.getActivity(), "Profil bilgileriniz yüklenemedi!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFinish() {
		super.onFinish();
		try {
			if ((this.owner.loadingDialog != null) && (this.owner.loadingDialog.isShowing())) {
				this.owner.loadingDialog.dismiss();
			}
		} catch (Exception loadingException) {
			timber.log.Timber.d(loadingException, "fillAccUser method WeldavelClient onFinish action loadingDialog Exception");
		}
	}
}
