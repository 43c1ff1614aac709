package com.weldavel.tools;

import android.content.Context;

import java.math.BigDecimal;

import timber.log.Timber;

/**
 * Facebook app-events reporting. The app-events service is not available to this build, so each
 * event is only logged.
 */
public class FacebookEvents {
    /**
     * Used only for its class name in the log lines.
     */
    private final Context context;

    public FacebookEvents(Context context) {
        this.context = context;
    }

    public void logActivateApp() {
        Timber.d("Facebook event: activate app (%s)", context.getClass().getSimpleName());
    }

    public void logDeactivateApp() {
        Timber.d("Facebook event: deactivate app (%s)", context.getClass().getSimpleName());
    }

    public void logCompleteRegistration() {
        Timber.d("Facebook event: complete registration");
    }

    /**
     * Logged with "TRY" after it, so pass the amount in lira (as toLira gives), not in kuruş.
     */
    public void logPurchase(BigDecimal amount) {
        Timber.d("Facebook event: purchase %s TRY", amount);
    }
}
