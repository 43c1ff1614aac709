/*
 * Carries one home banner: its image, its link, the page type the link leads to and the target
 * taken from that link.
 */
package com.weldavel.model;

/**
 * A home banner. BannerResponseHandler fills it: slug = description; pageType and description
 * (the route's target) come from the url.
 */
public class NamedEntity {
    private String imageUrl;
    private String url;
    private String slug;
    private String description;
    /**
     * Null until setPageType is called; PageType lists the places a banner can lead to.
     */
    private PageType pageType;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PageType getPageType() {
        return pageType;
    }

    public void setPageType(PageType pageType) {
        this.pageType = pageType;
    }
}
