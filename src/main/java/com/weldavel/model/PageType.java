package com.weldavel.model;

/**
 * Where a home banner leads.
 */
public enum PageType {
    /**
     * Adding or reordering constants changes their ordinal() values.
     */
    WEB,
    CATEGORY,
    PRODUCT,
    REFERRAL,
    SEARCH,
    SMARTLIST,
    BRAND,
    REGISTER
}
