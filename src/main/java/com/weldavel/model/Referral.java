/*
 * Holds one share channel's invite content: image, link, text, target channel and subject. It is
 * fixed at construction, because every field is final.
 */
package com.weldavel.model;

/**
 * The invite content of one share channel.
 */
public class Referral {
    private final String imageUrl;
    private final String link;
    private final String text;
    private final ShareTarget target;
    private final String subject;

    public Referral(String imageUrl, String link, String text, ShareTarget target, String subject) {
        this.imageUrl = imageUrl;
        this.link = link;
        this.text = text;
        this.target = target;
        this.subject = subject;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getText() {
        return text;
    }

    public ShareTarget getTarget() {
        return target;
    }

    /**
     * Returns the same field as getTarget, so both getters always give the same value.
     */
    public ShareTarget getShareTarget() {
        return target;
    }

    public String getSubject() {
        return subject;
    }
}
