/*
 * Builds the address list from the server reply. Each address becomes a swipeable row followed by
 * a divider, and the back of each row opens a delete confirmation. With no addresses, the
 * new-address form is shown and restoreSelections is called. Otherwise a footer that opens
 * AddressActivity is added and the form is hidden. Errors are only logged.
 */
package com.weldavel.controller.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldavel.R;
import com.weldavel.model.ProfileInfo;
import com.weldavel.response.AddressResponseHandler;
import com.weldavel.views.SwipeView;

import java.util.ArrayList;
import java.util.Iterator;

class ProfileFragment$8 extends AddressResponseHandler {
	final ProfileFragment owner;

	ProfileFragment$8(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void showAddresses(ArrayList<ProfileInfo> addresses) {
		Iterator<ProfileInfo> iterator = addresses.iterator();

		while (iterator.hasNext()) {
			final ProfileInfo address = iterator.next();
			SwipeView swipeView = new SwipeView(this.owner.getActivity());
			// The front and back layouts of the row, with 100 dp converted to pixels by dpToPixels
			// as the third argument.
			swipeView.setLayouts(R.layout.address_item, R.layout.address_item_back, this.owner.dpToPixels(100.0F));

			((TextView) swipeView.getFront().findViewById(R.id.address_item_header)).setText(address.getName());

			TextView addressDetail = (TextView) swipeView.getFront().findViewById(R.id.address_item_detail);
			// A non-empty note goes on a second line under the address text.
			if (!address.getNote().isEmpty()) {
				addressDetail.setText(address.getAddressText() + "\n" + address.getNote());
			} else {
				addressDetail.setText(address.getAddressText());
			}

			this.owner.addressContent.addView(swipeView);

			// Each row gets its own listener carrying that row's address.
			swipeView.getBack().setOnClickListener(new ProfileFragment$8$1(this, address));

			View divider = new View(this.owner.getActivity());
			divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.owner.dpToPixels(1.0F)));
			divider.setBackgroundResource(R.color.divider);
			this.owner.addressContent.addView(divider);
		}

		if (addresses.size() == 0) {
			this.owner.newAddressForm.setVisibility(View.VISIBLE);
			// addressFormReady is set before restoreSelections so that call sees the form as
			// ready.
			this.owner.addressFormReady = true;
			this.owner.restoreSelections();
		} else {
			View footerView = this.owner.getActivity().getLayoutInflater().inflate(R.layout.footer_address, null);

			footerView.setOnClickListener(new ProfileFragment$8$2(this));
			this.owner.addressContent.addView(footerView);
			this.owner.newAddressForm.setVisibility(View.GONE);
		}
	}

	@Override
	public void showError(String errorName, Throwable error) {
		if (error != null) {
			timber.log.Timber.d(error, "initAddressViews method get request for /users/addresses ");
		}
		if (errorName != null) {
			timber.log.Timber.w("initAddressViews method get request for /users/addresses with error name: %s", errorName);
		}
	}
}
