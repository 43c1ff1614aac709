package com.weldavel.model;

/**
 * Referral share channels; the code is the channel's key in the referral response. PAGE is the
 * invite page's own content, not a channel.
 */
public enum ShareTarget {
    GOOGLEPLUS("googleplus"),
    FACEBOOK("facebook"),
    WHATSAPP("whatsapp"),
    TWITTER("twitter"),
    LINKEDIN("linkedin"),
    SMS("sms"),
    EMAIL("email"),
    COPY("copy"),
    PAGE("page");

    /**
     * code must match the channel's key in the referral response exactly, including lower case.
     */
    private final String code;

    ShareTarget(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
