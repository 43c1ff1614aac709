package com.weldavel.model;

import java.io.Serializable;

/**
 * One product property ("properties" name/value), shown in the nutrition facts table.
 */
public class NutritionFact implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;

    /**
     * Both fields are final, so a fact is fixed once it is built. Nothing here checks for null.
     */
    public NutritionFact(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
