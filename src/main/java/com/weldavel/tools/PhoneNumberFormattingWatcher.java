/*
 * Keeps an editable phone field in a leading-zero, bracketed form while the user types.
 * beforeTextChanged runs first for each edit: it records whether the edit is a single-character
 * deletion and takes a snapshot of the text. afterTextChanged then either refills an emptied field
 * with "0" or rewrites the whole text with the result of formatInput. formatInput falls back to
 * that snapshot for rejected input. formatPhone and format are separate stateless helpers for a
 * ten-digit raw number.
 */
package com.weldavel.tools;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

/**
 * Formats a phone field as the user types, toward the 15-character shape "0(XXX) XXX XXXX".
 */
public class PhoneNumberFormattingWatcher implements TextWatcher {


    /**
     * Whether the last change was a single-character deletion.
     */
    private boolean deleting;

    /**
     * Previous text before modifications.
     */
    private CharSequence lastValidText = "";

    /**
     * Whether the text had reached the maximum length before the change.
     */
    private boolean longText = false;

    /**
     * Set when the character about to be deleted is ')'. parenPosition then holds that character's
     * index.
     */
    private boolean closingParenTyped;
    private int parenPosition;
    /**
     * True while afterTextChanged rewrites the text, so the watcher callbacks that the rewrite
     * itself fires return at once.
     */
    private boolean selfEditing = false;


    public PhoneNumberFormattingWatcher() {
    }


    @Override
    public synchronized void beforeTextChanged(CharSequence s, int start,
                                               int count, int after) {

        if (selfEditing || selfEditing) {
            return;
        }

        int selectionStart = Selection.getSelectionStart(s);
        int selectionEnd = Selection.getSelectionEnd(s);

        // A deletion counts only when exactly one character is removed, nothing is inserted, and
        // there is no selected range. Deleting a selection, or typing over it, therefore goes
        // through formatInput.
        if (s.length() >= 1 && count == 1 && after == 0 && selectionStart == selectionEnd) {
            deleting = true;
            if (s.charAt(start) == ')') {
                closingParenTyped = true;
                this.parenPosition = start;
            } else
                closingParenTyped = false;
        } else {
            deleting = closingParenTyped = false;
        }

        // The snapshot is only taken while the text is at most 15 characters, so a rejected
        // keystroke on a full number restores the last text of valid length.
        if (s.length() <= 15)
            lastValidText = s.toString();
        longText = s.length() < 15 ? false : true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (selfEditing) {
            return;
        }
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        if (selfEditing) {
            return;
        }
        // Must be set before the Editable is changed, because append and replace call this watcher
        // again synchronously.
        selfEditing = true;

        if (closingParenTyped && parenPosition > 0) {
        }

        // Deletions are left as the user made them, except that an emptied field gets its leading
        // "0" back.
        if (deleting) {
            if (s.length() == 0) {
                s.append("0");
            }
        } else {
            String formatted = formatInput(s);
            if (formatted != null)
                s.replace(0, s.length(), formatted, 0, formatted.length());
        }

        selfEditing = false;
    }

    /**
     * Chooses the new text from the length and the last character. A non-digit last character
     * restores the snapshot. Digits follow fixed positions: "5" becomes "0", "05" becomes "0(5",
     * "0(532" becomes "0(532)", "0(532)1" becomes "0(532) 1", and "0(532) 123" becomes "0(532) 123
     * ". Empty input gives "0".
     */
    public String formatInput(CharSequence input) {
        String formatted;

        if (input.length() == 0)
            formatted = "0";
        else {
            switch (input.charAt(input.length() - 1)) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    if (input.length() == 1)
                        formatted = "0";
                    else if (input.length() == 2)
                        if (input.toString().substring(1).contains("0"))
                            formatted = "0(";
                        else
                            formatted = "0(" + input.toString().substring(1);
                    else if (input.length() == 3) {
                        if (input.toString().substring(1).contains("0"))
                            formatted = "0(";
                        else
                            formatted = input.toString();

                    } else if (input.length() == 4)
                        formatted = input.toString();
                    else if (input.length() == 5)
                        formatted = input.toString() + ")";
                    else if (input.length() == 7)
                        formatted = input.toString().substring(0, input.length() - 1)
                                + " " + input.charAt(input.length() - 1);
                    else if (input.length() == 10)
                        formatted = input.toString() + " ";
                    else if (input.length() == 11)
                        formatted = input.toString().substring(0, input.length() - 1)
                                + input.charAt(input.length() - 1);
                    else if (longText)
                        formatted = (String) lastValidText;
                    else
                        formatted = input.toString();
                    break;
                default:
                    // The cast holds because lastValidText is only ever assigned a String.
                    formatted = (String) lastValidText;
                    break;
            }
        }
        return formatted;
    }

    /**
     * Formats the first ten characters of rawPhoneNumber as "(XXX) XXX XX XX",
     * or returns an empty string if it is shorter.
     */
    public String formatPhone(String rawPhoneNumber) {

        // Characters past the tenth are ignored. For example, "5321234567" gives "(532) 123 45
        // 67", while null or a shorter string gives "".
        if (rawPhoneNumber != null && rawPhoneNumber.length() >= 10) {
            return ("(" + rawPhoneNumber.substring(0, 3)
                    + ") " + rawPhoneNumber.substring
                    (3, 6)
                    + " " + rawPhoneNumber.substring
                    (6, 8)
                    + " " + rawPhoneNumber.substring
                    (8, 10));
        }

        return "";
    }

    public String format(String rawPhoneNumber) {
        return formatPhone(rawPhoneNumber);
    }
}
