package com.weldavel;

import com.adjust.sdk.AdjustConfig;

/**
 * Build-time settings. The server address can be overridden with the system property
 * "weldavel.baseUrl"; it must end with "/", because request paths are appended to it as they are.
 */
public final class ApiConfig {
    /**
     * Used when the "weldavel.baseUrl" system property is unset.
     */
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";
    private static final String ANALYTICS_TRACKING_ID = "YOUR_ANALYTICS_TRACKING_ID";
    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    private ApiConfig() {
    }

    /**
     * The property is read on every call, so a value set after start-up applies to the next
     * request path built from it.
     */
    public static String getBaseUrl() {
        return System.getProperty("weldavel.baseUrl", DEFAULT_BASE_URL);
    }

    public static String getAnalyticsTrackingId() {
        return ANALYTICS_TRACKING_ID;
    }

    public static String getGcmSenderId() {
        return GCM_SENDER_ID;
    }

    /**
     * This always returns the Adjust SDK's sandbox environment.
     */
    public static String getAdjustEnvironment() {
        return AdjustConfig.ENVIRONMENT_SANDBOX;
    }
}
