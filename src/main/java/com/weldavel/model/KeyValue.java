package com.weldavel.model;

/**
 * A spinner entry: shown key and sent value (gender "Kadın" / "F").
 */
public class KeyValue {
    private String key;
    private String value;

    /**
     * There is no equals override, so two entries with the same strings are distinct objects.
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
