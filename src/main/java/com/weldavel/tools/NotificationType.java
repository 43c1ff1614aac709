/*
 * Kinds of notification the app distinguishes, with INVALID at ordinal zero.
 */
package com.weldavel.tools;

public enum NotificationType {
    INVALID,
    PURCHASE_DELIVERY,
    REFERRAL,
    ANNOUNCEMENT
}
