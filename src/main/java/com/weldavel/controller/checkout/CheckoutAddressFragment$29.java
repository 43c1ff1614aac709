/*
 * Handles the basket availability check that must pass before a pending checkout action runs. If
 * the check errors or returns an empty message, the action runs at once with its index. Otherwise
 * the basket update dialog is shown with the flag, message and count, so the user responds before
 * anything proceeds.
 */
package com.weldavel.controller.checkout;

import com.weldavel.response.ProductAvailabilityResponseHandler;

class CheckoutAddressFragment$29
        extends ProductAvailabilityResponseHandler {
    /**
     * lastMessage and count hold the values from the most recent handleAvailability call.
     */
    String lastMessage;
    int count;
    final CheckoutAddressFragment fragment;
    final String action;
    final int index;
    String message = "";
    boolean flag = false;

    CheckoutAddressFragment$29(CheckoutAddressFragment checkoutAddressFragment, String action, int index) {
        this.fragment = checkoutAddressFragment;
        this.action = action;
        this.index = index;
    }

    /**
     * An error does not block the order: the loading dialog is hidden and the action still runs.
     */
    @Override
    public void handleError(String message) {
        timber.log.Timber.w("checkMergingProcess method get request for shopping-carts/items with message %s but order goes on", message);
        this.fragment.activity.loadingDialog.hide();
        this.fragment.performPendingAction(this.action, this.index);
    }

    @Override
    public void handleAvailability(boolean flag, String message, int count) {
        this.fragment.activity.loadingDialog.hide();
        this.message = message;
        this.flag = flag;
        this.lastMessage = message;
        this.count = count;
        // An empty message means no dialog. For example, message "" calls
        // performPendingAction(action, index) directly, while any non-empty text shows the dialog
        // with that text.
        if (this.message.length() < 1) {
            this.fragment.performPendingAction(this.action, this.index);
        } else {
            this.fragment.showBasketUpdateDialog(this.fragment.getActivity(), this.flag, this.message, this.count, 1, this.action, this.index);
        }
    }
}
