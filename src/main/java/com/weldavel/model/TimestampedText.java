/*
 * Holds a saved card's id, name and masked number. It is built empty for the setters, or built
 * from a masked number and an id.
 */
package com.weldavel.model;

/**
 * A saved card, as CardResponseHandler fills it.
 */
public class TimestampedText {
    private long cardId;
    private String cardName;
    private String maskedCardNumber;

    public TimestampedText() {
    }

    /**
     * cardId arrives as a boxed Long and is unboxed into the long field, so passing a null id
     * throws NullPointerException here.
     */
    public TimestampedText(String maskedCardNumber, Long cardId) {
        this.maskedCardNumber = maskedCardNumber;
        this.cardId = cardId;
    }

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setMaskedCardNumber(String maskedCardNumber) {
        this.maskedCardNumber = maskedCardNumber;
    }
}
