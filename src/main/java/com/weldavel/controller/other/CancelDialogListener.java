package com.weldavel.controller.other;

import android.content.DialogInterface;

import util.log.Logger;

/**
 * Handles both buttons of the order-cancel confirmation dialog. The positive button asks
 * OrderOnRoadFragment to send the cancel request and then closes the dialog; the negative button
 * only closes it.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    final OrderOnRoadFragment orderFragment;

    CancelDialogListener(OrderOnRoadFragment orderFragment) {
        this.orderFragment = orderFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                try {
                    orderFragment.sendCancelRequest();
                    dialogInterface.dismiss();
                } catch (Exception e) {
                    // If sendCancelRequest throws, dismiss is skipped, so the dialog stays open
                    // after the error is logged.
                    Logger.logError(e, "cancelOrder method Exception");
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                try {
                    dialogInterface.dismiss();
                } catch (Exception e) {
                    Logger.logError(e, "cancelOrder method Exception");
                }

                break;
            // Any other button code, such as the neutral button, is ignored.
            default:
                break;
        }
    }
}
