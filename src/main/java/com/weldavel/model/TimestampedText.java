package com.weldavel.model;

/**
 * A saved card. CardResponseHandler fills it: timestamp = cardId, text = cardName, source =
 * maskedCardNumber.
 */
public class TimestampedText {
    private long timestamp;
    private String text;
    private String source;

    public TimestampedText() {
    }

    public TimestampedText(String source, Long timestamp) {
        this.source = source;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
