/*
 * Handles saving the user's phone number before checkout continues. On success it stores the
 * number in the session and hides the phone and SMS consent rows of both the delivery point form
 * and the address form. It then resumes the step that was started: it submits the address when
 * nextStep is 1 and otherwise selects the delivery point at deliveryPointIndex. On failure it
 * shows a long toast and leaves the forms visible.
 */
package com.weldavel.controller.checkout;

import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.weldavel.controller.WeldavelApplication;

import org.apache.http.Header;
import org.json.JSONObject;

class CheckoutAddressFragment$22
        extends JsonHttpResponseHandler {
    final CheckoutAddressFragment fragment;
    final String phoneNumber;
    /**
     * 1 means submit the address; any other value means select the delivery point at
     * deliveryPointIndex.
     */
    final int nextStep;
    final int deliveryPointIndex;

    CheckoutAddressFragment$22(CheckoutAddressFragment checkoutAddressFragment, String phoneNumber, int nextStep, int deliveryPointIndex) {
        this.fragment = checkoutAddressFragment;
        this.phoneNumber = phoneNumber;
        this.nextStep = nextStep;
        this.deliveryPointIndex = deliveryPointIndex;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        // The session is updated only after the server accepts the number.
        WeldavelApplication.getInstance().getSession().setPhoneNumber(this.phoneNumber);
        this.fragment.pointPhoneContainer.setVisibility(View.GONE);
        this.fragment.phoneWrapper.setVisibility(View.GONE);
        // hide is called with no null check, so loadingDialog must exist on the activity when this
        // runs.
        this.fragment.activity.loadingDialog.hide();
        this.fragment.pointSmsWrapper.setVisibility(View.GONE);
        this.fragment.addressSmsWrapper.setVisibility(View.GONE);
        if (this.nextStep == 1) {
            this.fragment.submitAddress();
        } else {
            this.fragment.selectDeliveryPoint(this.deliveryPointIndex);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        Toast.makeText(this.fragment.getActivity(), "Telefon kaydetme i\u015flemi s\u0131ras\u0131nda hata olu\u015ftu", Toast.LENGTH_LONG).show();
        this.fragment.activity.loadingDialog.hide();
    }
}
