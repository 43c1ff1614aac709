package com.weldavel.model;

/**
 * A server error message, optionally tied to a form field ("email", "password").
 */
public class ErrorResult {
    private final String field;
    private final String message;

    public ErrorResult(String field, String message) {
        this.field = field;
        this.message = message;
    }

    public boolean hasField() {
        // A null or empty field both mean the message is general, e.g. new ErrorResult("",
        // "x").hasField() is false.
        return field != null && !field.isEmpty();
    }

    public String getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }
}
