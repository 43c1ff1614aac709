package com.weldavel.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.weldavel.controller.checkout.CheckoutActivity;

/**
 * Error messages of the delivery step.
 */
public final class MessageHelper {

    private MessageHelper() {
    }

    /**
     * First line of the error's message; parser messages (Jackson, Gson) carry the input location on
     * the following lines.
     */
    public static String splitErrorMessage(Throwable error) {
        if (error == null || error.getMessage() == null) {
            return "Beklenmeyen bir hata oluştu.";
        }
        // Only "\n" splits; a message that starts with a newline gives an empty string.
        return error.getMessage().split("\n")[0];
    }

    /**
     * Shows the message with a retry button that loads the delivery step again.
     */
    public static void showReloadDialog(final CheckoutActivity activity, String message) {
        // A dialog shown on a finishing activity fails with a window error, so the message is
        // dropped instead.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Bir hata oluştu")
                .setMessage(message)
                .setPositiveButton("Tekrar Dene", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Retry loads the whole delivery step again rather than repeating only the
                        // failed request.
                        activity.showDeliveryStep();
                    }
                })
                .setNegativeButton("Kapat", null)
                .show();
    }
}
