package com.weldavel.tools;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats a card number field as the user types: only the allowed characters are kept, at most 16
 * of them, in groups of four separated by a space ("1234 5678 9012 3456", 19 characters).
 */
public class CardNumberWatcher implements TextWatcher {
    /**
     * Counts kept characters, not string length: 16 kept characters plus 3 spaces give the
     * 19-character limit.
     */
    private static final int MAX_DIGITS = 16;
    private static final int GROUP_SIZE = 4;

    private final String allowedChars;

    /**
     * Set while afterTextChanged rewrites the text, so the change it causes is not formatted again.
     */
    private boolean selfEditing = false;

    public CardNumberWatcher(String allowedChars) {
        this.allowedChars = allowedChars;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // replace() below calls this method again before it returns; the flag makes that nested
        // call do nothing.
        if (selfEditing) {
            return;
        }
        StringBuilder formatted = new StringBuilder();
        int digits = 0;
        // Kept characters past the 16th are dropped, whether typed or pasted.
        for (int i = 0; i < s.length() && digits < MAX_DIGITS; i++) {
            char c = s.charAt(i);
            if (allowedChars.indexOf(c) >= 0) {
                // A space goes before the 5th, 9th and 13th kept character, never at the end, so a
                // deleted space is not re-added after the last group.
                if (digits > 0 && digits % GROUP_SIZE == 0) {
                    formatted.append(' ');
                }
                formatted.append(c);
                digits++;
            }
        }
        // Text already in this form is left alone, so normal typing causes no second replace.
        if (!formatted.toString().equals(s.toString())) {
            selfEditing = true;
            s.replace(0, s.length(), formatted);
            selfEditing = false;
        }
    }
}
