/*
 * Wraps a single SharedPreferences string key, together with an optional default.
 */
package com.weldavel.tools;

import android.content.SharedPreferences;

public class PreferenceString {

    private final SharedPreferences preferences;

    private final String key;

    private final String defaultValue;

    /**
     * With this constructor, getValue returns null while the key is unset.
     */
    public PreferenceString(SharedPreferences preferences, String key) {
        this(preferences, key, null);
    }

    public PreferenceString(SharedPreferences preferences, String key,
                            String defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getValue() {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Checks only whether the key is stored, whatever the default, so it can be false while
     * getValue returns a non-null default.
     */
    public boolean hasValue() {
        return preferences.contains(key);
    }

    public void setValue(String newValue) {
        // apply writes to disk asynchronously, but the new value is readable through getValue at
        // once.
        preferences.edit().putString(key, newValue).apply();
    }

}
