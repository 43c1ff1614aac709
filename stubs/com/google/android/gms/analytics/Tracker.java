// Stands in for Google Analytics' Tracker (play-services-analytics), an outside service: it keeps
// its parameters and drops every hit, with no network.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> params = new HashMap<>();

    Tracker(String trackingId) {
        params.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        params.put(key, value);
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    /**
     * The hit goes nowhere.
     */
    public void send(Map<String, String> hit) {
    }
}
