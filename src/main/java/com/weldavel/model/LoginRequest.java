package com.weldavel.model;

import java.io.Serializable;

/**
 * A product-list filter entry (brand, category or special diet), as CatalogJsonParser fills it:
 * value is the number of products it matches.
 */
public class LoginRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String label;
    private String urlPath;
    /**
     * The match count is kept as a string, e.g. "12", and is never parsed here.
     */
    private String value;
    /**
     * Starts false, and is serialized along with the entry.
     */
    private boolean checked;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
