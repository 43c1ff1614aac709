package com.weldavel.controller.profile;

import android.content.DialogInterface;

class ProfileFragment$8$1$1 implements DialogInterface.OnClickListener {
    final ProfileFragment$8$1 owner;

    ProfileFragment$8$1$1(ProfileFragment$8$1 owner) {
        this.owner = owner;
    }

    /**
     * -2 only dismisses. -1 dismisses and then deletes, then falls into an empty default.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case -2:
                try {
                    dialog.dismiss();
                    break;
                } catch (Exception e) {
                    timber.log.Timber.d(e, "onSuccessResult method  Exception");
                    break;
                }
            case -1:
                try {
                    dialog.dismiss();
                    this.owner.owner.owner.deleteAddress(this.owner.address);
                } catch (Exception e) {
                    timber.log.Timber.d(e, "onSuccessResult method  Exception");
                }
            default:
        }
    }
}
