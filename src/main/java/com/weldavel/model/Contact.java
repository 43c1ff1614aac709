package com.weldavel.model;

/**
 * One contact entry: its text and its index in the response.
 */
public class Contact {
    /**
     * Both fields are final, so an entry never changes after parsing.
     */
    private final String text;
    private final int id;

    public Contact(String text, int id) {
        this.text = text;
        this.id = id;
    }

    public String getText() {
        return text;
    }
}
