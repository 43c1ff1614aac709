package com.weldavel.model;

/**
 * Two strings shown together (a notification's date and text).
 */
public class NamePair {
    private final String first;
    private final String second;

    /**
     * Either value may be null; nothing is checked.
     */
    public NamePair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
