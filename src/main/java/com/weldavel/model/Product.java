/*
 * Holds one catalogue product as a plain serializable bean: prices, a quantity limit, an
 * availability code, flags, the brand, its property list and its photo list. Every field is set
 * through a setter, and several fields have a setter but no getter. The two list fields start null
 * and are replaced whole by their setters, never merged.
 */
package com.weldavel.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A catalogue product. CatalogJsonParser.parseProduct fills it, mostly under the JSON keys' names:
 * listPrice = price, maxQuantity = allowedCount, conditions = freshUntil, nutritionFacts =
 * properties, id = text (description).
 */
public class Product implements Serializable {
    /**
     * Fixed serialization version, so changing it makes previously serialized products unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A string, unlike productId: a product with productId 12345 that is read through an order
     * line returns "12345" here.
     */
    private String id;
    private String urlPath;
    private long productId;
    /**
     * Prices are whole ints as parsed; this class does no scaling or rounding on them.
     */
    private int listPrice;
    private String categoryId;
    private String materialNumber;
    /**
     * Stored as given; nothing here checks a requested quantity against it.
     */
    private int maxQuantity;
    private int soldPrice;
    /**
     * Kept as a string code, so compare it with equals and not as a number, because "02" and "2"
     * are different values.
     */
    private String availability;
    private String guid;
    private String tag;
    private boolean newProduct;
    private String conditions;
    private String mainImageName;
    private boolean dailyDeal;
    private boolean campaign;
    private boolean needProvision;
    private long updatedAt;
    private String propertyHeadline;
    private boolean hasAlternative;
    private String name;
    private String brand;
    private int brandId;
    /**
     * Null until setNutritionFacts runs; the getter returns that same list, so a caller who
     * changes the list changes this product.
     */
    private ArrayList<NutritionFact> nutritionFacts;
    /**
     * Null until setPhotos runs; like nutritionFacts, the list is stored by reference and not
     * copied.
     */
    private ArrayList<Attribute> photos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public int getListPrice() {
        return listPrice;
    }

    public void setListPrice(int listPrice) {
        this.listPrice = listPrice;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setMaterialNumber(String materialNumber) {
        this.materialNumber = materialNumber;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public int getSoldPrice() {
        return soldPrice;
    }

    public void setSoldPrice(int soldPrice) {
        this.soldPrice = soldPrice;
    }

    /**
     * The availability code ("02" = can be added).
     */
    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setNewProduct(boolean newProduct) {
        this.newProduct = newProduct;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public void setMainImageName(String mainImageName) {
        this.mainImageName = mainImageName;
    }

    public void setDailyDeal(boolean dailyDeal) {
        this.dailyDeal = dailyDeal;
    }

    public void setCampaign(boolean campaign) {
        this.campaign = campaign;
    }

    public void setNeedProvision(boolean needProvision) {
        this.needProvision = needProvision;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setPropertyHeadline(String propertyHeadline) {
        this.propertyHeadline = propertyHeadline;
    }

    public void setHasAlternative(boolean hasAlternative) {
        this.hasAlternative = hasAlternative;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public ArrayList<NutritionFact> getNutritionFacts() {
        return nutritionFacts;
    }

    public void setNutritionFacts(ArrayList<NutritionFact> nutritionFacts) {
        this.nutritionFacts = nutritionFacts;
    }

    public ArrayList<Attribute> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<Attribute> photos) {
        this.photos = photos;
    }
}
