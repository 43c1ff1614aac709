package com.weldavel.model;

/**
 * A home banner. BannerResponseHandler fills it: title = imageUrl, code = url, slug =
 * description; pageType and description (the route's target) come from the url.
 */
public class NamedEntity {
    private String title;
    private String code;
    private String slug;
    private String description;
    private PageType pageType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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
