package com.weldavel.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * "Çıkış Yap" button of the no-connection dialog: closes every screen of the app's task.
 */
public class ExitAppListener implements DialogInterface.OnClickListener {
    private final Context context;

    /**
     * context must be an Activity, or the cast in onClick throws ClassCastException.
     */
    public ExitAppListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing first closes the dialog's window before finishAffinity tears down the
        // activities under it.
        dialog.dismiss();
        // The dialog is only ever shown over an activity, see WeldavelClient.showConnectionDialog.
        ((Activity) context).finishAffinity();
    }
}
