package com.weldavel.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A catalogue category and its sub-categories. CategoryResponseHandler fills it: name =
 * categoryId, slug = parentId, code = title ("name"), imageUrl = urlPath, metaTitle = catalogId,
 * sortOrder = lastUpdateTime, iconUrl = photoUrl, bannerUrl = iconUrl. The root holds the top
 * level as its children.
 */
public class CategoryNode implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String slug;
    private String code;
    private String imageUrl;
    private String metaTitle;
    private long sortOrder;
    private boolean visible;
    private String iconUrl;
    private String bannerUrl;
    private CategoryNode parent;
    private ArrayList<CategoryNode> children = new ArrayList<CategoryNode>();

    public void addChild(CategoryNode child) {
        children.add(child);
    }

    /**
     * Returns this node or the first node below it whose name (the category id) equals the given
     * one, or null.
     */
    public CategoryNode findByName(String name) {
        if (this.name != null && this.name.equals(name)) {
            return this;
        }
        for (CategoryNode child : children) {
            CategoryNode found = child.findByName(name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The top-level categories, when called on the root.
     */
    public ArrayList<CategoryNode> getCategories() {
        return children;
    }

    public ArrayList<CategoryNode> getChildren() {
        return children;
    }

    public void setParent(CategoryNode parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The category's url path, kept in the imageUrl field.
     */
    public String getPath() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMetaTitle(String metaTitle) {
        this.metaTitle = metaTitle;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }
}
