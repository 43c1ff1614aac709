/*
 * Handles the service point list. When at least one point is returned, it shows the delivery point
 * option, marks it enabled, stores the list and adds one clickable row plus a 1dp divider for each
 * point. In both branches, and on error, it then reloads the user's addresses, so the address load
 * follows the service point request.
 */
package com.weldavel.controller.checkout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.weldavel.R;
import com.weldavel.model.Address;
import com.weldavel.response.ServicePointResponseHandler;

import java.util.ArrayList;

class CheckoutAddressFragment$33
        extends ServicePointResponseHandler {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$33(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void showServicePoints(ArrayList<Address> servicePoints) {
        // A null or empty list leaves deliveryPointEnabled and the option view as they were; the
        // address handler reads deliveryPointEnabled to decide whether to call
        // toggleAddressOption.
        if (servicePoints != null && servicePoints.size() > 0) {
            this.fragment.deliveryPointOption.setVisibility(View.VISIBLE);
            this.fragment.deliveryPointEnabled = true;
            this.fragment.deliveryPoints = servicePoints;
            // Rows are appended without clearing the container, so the container must be empty
            // before this runs or rows repeat.
            for (int i = 0; i < this.fragment.deliveryPoints.size(); i++) {
                Address address = this.fragment.deliveryPoints.get(i);
                // Inflating with a null parent means the layout params of the row's root element
                // are not applied.
                View addressView = this.fragment.activity.getLayoutInflater().inflate(R.layout.address_item, null);
                TextView addressHeader = (TextView) addressView.findViewById(R.id.address_item_header);
                TextView addressDetail = (TextView) addressView.findViewById(R.id.address_item_detail);
                addressHeader.setText(address.getCityName() + " " + address.getTown());
                // For example, district D, address A, town T and city C give the header "C T" and
                // the detail "D A T / C".
                addressDetail.setText(address.getDistrict() + " " + address.getAddress() + " " + address.getTown() + " / " + address.getCityName());
                // Each row captures its own index i, which the click uses against deliveryPoints,
                // the same list being iterated here.
                addressView.setOnClickListener(new CheckoutAddressFragment$33$1(this, i));
                this.fragment.deliveryPointContainer.addView(addressView);
                View view = new View(this.fragment.activity);
                // This adds a full-width divider 1dp high.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.fragment.dpToPx(1)));
                view.setBackgroundResource(R.color.divider);
                this.fragment.deliveryPointContainer.addView(view);
            }
        }
        this.fragment.reloadAddresses();
    }

    @Override
    public void showError(String message) {
        Toast.makeText(this.fragment.activity, message, Toast.LENGTH_SHORT).show();
        this.fragment.reloadAddresses();
    }
}
