/*
 * Listener for the delete-confirmation dialog built by $8$1. It reaches the fragment's
 * deleteAddress through three owner hops and passes the address captured for that row.
 */
package com.weldavel.controller.profile;

import android.content.DialogInterface;

class ProfileFragment$8$1$1 implements DialogInterface.OnClickListener {
    final ProfileFragment$8$1 owner;

    ProfileFragment$8$1$1(ProfileFragment$8$1 owner) {
        this.owner = owner;
    }

    /**
     * The negative button only dismisses. The positive one dismisses and then deletes, then falls
     * into an empty default.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                try {
                    dialog.dismiss();
                    break;
                } catch (Exception e) {
                    timber.log.Timber.d(e, "onSuccessResult method  Exception");
                    break;
                }
            case DialogInterface.BUTTON_POSITIVE:
                try {
                    dialog.dismiss();
                    // dismiss comes first, so the dialog is closed even if deleteAddress throws,
                    // and such an exception is logged.
                    this.owner.owner.owner.deleteAddress(this.owner.address);
                } catch (Exception e) {
                    timber.log.Timber.d(e, "onSuccessResult method  Exception");
                }
            default:
        }
    }
}
