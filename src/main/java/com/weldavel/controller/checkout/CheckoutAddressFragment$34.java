/*
 * Builds the saved-address list once the user's addresses arrive. It stores the list on the
 * fragment and adds a title and divider when there is at least one address. It then adds one
 * swipeable row per address: the front selects the address through the basket check, and the back
 * asks to delete it. With no addresses it shows the add-address view and marks the user as loaded
 * for restoreSelection; otherwise it appends an add-address footer. Finally it calls
 * toggleAddressOption unless the service point handler enabled delivery points.
 */
package com.weldavel.controller.checkout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldavel.R;
import com.weldavel.model.ProfileInfo;
import com.weldavel.response.AddressResponseHandler;
import com.weldavel.views.SwipeView;

import java.util.ArrayList;

class CheckoutAddressFragment$34
        extends AddressResponseHandler {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$34(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void showAddresses(ArrayList<ProfileInfo> addressArrayList) {
        // The list is stored before the views are built, so the row indexes given to the click
        // listeners match positions in this list.
        this.fragment.addresses = addressArrayList;
        // The title and its divider are added only for a non-empty list, so an empty result adds
        // no header.
        if (addressArrayList.size() > 0) {
            TextView optionTitle = (TextView) this.fragment.activity.getLayoutInflater().inflate(R.layout.checkout_title_text, null);
            optionTitle.setText("ADRES SE\u00c7\u0130N\u0130Z:");
            this.fragment.addressOptionContainer.addView(optionTitle);
            View view = new View(this.fragment.activity);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.fragment.dpToPx(1)));
            view.setBackgroundResource(R.color.divider);
            this.fragment.addressOptionContainer.addView(view);
        }
        for (int i = 0; i < addressArrayList.size(); i++) {
            ProfileInfo address = addressArrayList.get(i);
            SwipeView swipeView = new SwipeView(this.fragment.activity);
            // The front and back layouts are set with 100dp converted to pixels; for example, at
            // density 3.0 this becomes 300px.
            swipeView.setLayouts(R.layout.address_item, R.layout.address_item_back, this.fragment.dpToPx(100));
            TextView addressHeader = (TextView) swipeView.getFront().findViewById(R.id.address_item_header);
            addressHeader.setText(address.getName());
            TextView addressDetail = (TextView) swipeView.getFront().findViewById(R.id.address_item_detail);
            // A non-empty note goes on a second line under the address text. getNote must not
            // return null, or isEmpty throws.
            if (address.getNote().isEmpty()) {
                addressDetail.setText(address.getAddressText());
            } else {
                addressDetail.setText(address.getAddressText() + "\n" + address.getNote());
            }
            this.fragment.addressOptionContainer.addView(swipeView);
            // The front selects by index i, while the back deletes by the ProfileInfo object
            // itself, so deletion does not depend on positions.
            swipeView.getFront().setOnClickListener(new CheckoutAddressFragment$34$1(this, i));
            swipeView.getBack().setOnClickListener(new CheckoutAddressFragment$34$2(this, address));
            View addressDivider = new View(this.fragment.activity);
            addressDivider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.fragment.dpToPx(1)));
            addressDivider.setBackgroundResource(R.color.divider);
            this.fragment.addressOptionContainer.addView(addressDivider);
        }
        // userLoaded is set and restoreSelection is called only on the empty path; a non-empty
        // list sets no flag here.
        if (this.fragment.addresses.size() == 0) {
            this.fragment.addAddressView.setVisibility(View.VISIBLE);
            this.fragment.userLoaded = true;
            this.fragment.restoreSelection();
        } else {
            View addAddressButton = this.fragment.activity.getLayoutInflater().inflate(R.layout.footer_address, null);
            addAddressButton.setOnClickListener(new CheckoutAddressFragment$34$3(this));
            this.fragment.addressOptionContainer.addView(addAddressButton);
            this.fragment.addAddressView.setVisibility(View.GONE);
        }
        // If the service point handler found no points, deliveryPointEnabled is still false at
        // this point and toggleAddressOption is called.
        if (!this.fragment.deliveryPointEnabled) {
            this.fragment.toggleAddressOption();
        }
    }

    /**
     * Errors are only logged: no views are added and userLoaded is not set, while onFinish still
     * dismisses the loading dialog.
     */
    @Override
    public void showError(String message, Throwable throwable) {
        timber.log.Timber.d(throwable, "loadUserAddresses method get request for /users/addresses with message: %s", message);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        try {
            if (this.fragment.activity.loadingDialog != null && this.fragment.activity.loadingDialog.isShowing()) {
                this.fragment.activity.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            timber.log.Timber.d(e, "loadUserAddresses method loadingDialog Exception");
        }
    }
}
