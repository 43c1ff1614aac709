/*
 * Holds one id and name choice, built empty or read from a JSON object with the keys id and name.
 */
package com.weldavel.model;

import org.json.JSONObject;

/**
 * An id/name choice: a city, town, district or street, or a category.
 */
public class Option {
    private int optionId;
    private String optionName;

    public Option() {
    }

    public Option(JSONObject json) {
        // optInt and optString fall back to 0 and an empty string, so {} gives id 0 and an empty
        // name.
        optionId = json.optInt("id");
        optionName = json.optString("name", "");
    }

    public int getOptionId() {
        return optionId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }
}
