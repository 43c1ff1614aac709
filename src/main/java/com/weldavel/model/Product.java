package com.weldavel.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A catalogue product. CatalogJsonParser.parseProduct fills it; the member names do not match
 * the JSON keys: price = productId, stock = price (list price), maxOrder = soldPrice (current
 * price), minOrder = allowedCount (max quantity), brandName = availability, attributes = brandName,
 * currency = name, id = text (description), shareUrl = freshUntil (conditions), reviewCount =
 * brandId, variants = photos, barcode = properties (nutrition facts).
 */
public class Product implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String sku;
    private long price;
    private int stock;
    private String shortDescription;
    private String longDescription;
    private int minOrder;
    private int maxOrder;
    private String brandName;
    private String categoryName;
    private String imageUrl;
    private boolean featured;
    private String shareUrl;
    private String videoUrl;
    private boolean available;
    private boolean giftable;
    private boolean returnable;
    private long updatedAt;
    private String seoTitle;
    private boolean discounted;
    private String currency;
    private String attributes;
    private int reviewCount;
    private ArrayList<NutritionFact> barcode;
    private ArrayList<Attribute> variants;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public int getMinOrder() {
        return minOrder;
    }

    public void setMinOrder(int minOrder) {
        this.minOrder = minOrder;
    }

    public int getMaxOrder() {
        return maxOrder;
    }

    public void setMaxOrder(int maxOrder) {
        this.maxOrder = maxOrder;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    /**
     * The availability code ("02" = can be added), which is kept in brandName.
     */
    public String getAvailability() {
        return brandName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setGiftable(boolean giftable) {
        this.giftable = giftable;
    }

    public void setReturnable(boolean returnable) {
        this.returnable = returnable;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setSeoTitle(String seoTitle) {
        this.seoTitle = seoTitle;
    }

    public void setDiscounted(boolean discounted) {
        this.discounted = discounted;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public ArrayList<NutritionFact> getBarcode() {
        return barcode;
    }

    public void setBarcode(ArrayList<NutritionFact> barcode) {
        this.barcode = barcode;
    }

    public ArrayList<Attribute> getVariants() {
        return variants;
    }

    public void setVariants(ArrayList<Attribute> variants) {
        this.variants = variants;
    }
}
