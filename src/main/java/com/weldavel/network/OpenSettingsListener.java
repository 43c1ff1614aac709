package com.weldavel.network;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * "Ayarlara Git" button of the no-connection dialog: opens the device's network settings.
 */
public class OpenSettingsListener implements DialogInterface.OnClickListener {
    private final Context context;

    public OpenSettingsListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The context is the activity under the dialog, so no new-task flag is added to the
        // intent.
        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
