/*
 * Holds one catalogue category as a node in a tree: each node keeps its own fields plus a list of
 * child nodes, and findByCategoryId walks that tree depth first. Children are appended with
 * addChild and read back through getChildren or getCategories, which both return the same list.
 * setParent stores a back reference, but addChild does not set it, so the caller links both
 * directions itself.
 */
package com.weldavel.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A catalogue category and its sub-categories, as CategoryResponseHandler fills it (title from
 * "name"). The root holds the top level as its children.
 */
public class CategoryNode implements Serializable {
    private static final long serialVersionUID = 1L;

    private String categoryId;
    private String parentId;
    private String title;
    private String urlPath;
    private String catalogId;
    private long lastUpdateTime;
    private boolean visible;
    private String photoUrl;
    private String iconUrl;
    private CategoryNode parent;
    /**
     * Starts empty rather than null, so findByCategoryId and the getters can walk a leaf without a
     * null check.
     */
    private ArrayList<CategoryNode> children = new ArrayList<CategoryNode>();

    public void addChild(CategoryNode child) {
        children.add(child);
    }

    /**
     * Returns this node or the first node below it whose category id equals the given one, or
     * null.
     */
    public CategoryNode findByCategoryId(String categoryId) {
        // The null check lets a root without an id be skipped while its subtree is still searched;
        // a null argument never equals a non-null id, so looking up null returns null.
        if (this.categoryId != null && this.categoryId.equals(categoryId)) {
            return this;
        }
        // Depth first, in insertion order: with children A (holding X, id 7) and B (id 7), a
        // search for 7 returns X, because A's whole subtree is searched before B.
        for (CategoryNode child : children) {
            CategoryNode found = child.findByCategoryId(categoryId);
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
        // Hands out the list itself, not a copy, so anything added or removed through it changes
        // this node's children.
        return children;
    }

    public ArrayList<CategoryNode> getChildren() {
        return children;
    }

    public void setParent(CategoryNode parent) {
        this.parent = parent;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
