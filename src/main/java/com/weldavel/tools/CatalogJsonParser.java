/*
 * Turns catalog JSON from the server into model objects: a single Product, a list of Option
 * categories, and lists of LoginRequest filters in two JSON shapes. Every method is static and
 * reads with org.json's opt accessors, so a missing or mistyped key gives an empty string, 0 or
 * false instead of an exception. The one exception path is parseCheckedFilters, which calls
 * parseFilter, and both use getJSONObject. Nested arrays and entries that do not have the expected
 * shape are skipped, so a list may come back shorter than its JSON array.
 */
package com.weldavel.tools;

import java.util.ArrayList;

import com.weldavel.model.Attribute;
import com.weldavel.model.LoginRequest;
import com.weldavel.model.NutritionFact;
import com.weldavel.model.Option;
import com.weldavel.model.Product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogJsonParser {

    /**
     * Builds a fresh Product from a single catalog item, one key per setter. Absent keys leave the
     * opt defaults: "" for strings, 0 for numbers, false for flags. Only the two nested arrays,
     * "properties" and "photos", replace list fields, and only when they are present as arrays.
     */
    public static Product parseProduct(JSONObject jsonObject) {
        Product product = new Product();
        product.setId(jsonObject.optString("text"));
        product.setUrlPath(jsonObject.optString("urlPath"));
        product.setProductId(jsonObject.optLong("productId", 0));
        product.setListPrice(jsonObject.optInt("price", 0));
        product.setCategoryId(jsonObject.optString("categoryId"));
        product.setMaterialNumber(jsonObject.optString("materialNumber"));
        // optInt with no fallback still yields 0 when "allowedCount" is missing, so a 0 maximum
        // can mean either "absent" or a real zero.
        product.setMaxQuantity(jsonObject.optInt("allowedCount"));
        product.setSoldPrice(jsonObject.optInt("soldPrice", 0));
        product.setAvailability(jsonObject.optString("availability"));
        product.setGuid(jsonObject.optString("guid"));
        product.setTag(jsonObject.optString("tag"));
        product.setNewProduct(jsonObject.optBoolean("isNew"));
        // A JSON null would come back from optString as the text "null", so the conditions are set
        // only when the key holds a real value.
        if (!jsonObject.isNull("freshUntil")) {
            product.setConditions(jsonObject.optString("freshUntil"));
        }
        product.setMainImageName(jsonObject.optString("mainImageName"));
        product.setDailyDeal(jsonObject.optBoolean("idDailyDeal"));
        product.setCampaign(jsonObject.optBoolean("isCampaign"));
        product.setNeedProvision(jsonObject.optBoolean("needProvision"));
        product.setUpdatedAt(jsonObject.optLong("lastUpdateTime", 0));
        product.setPropertyHeadline(jsonObject.optString("propertyHeadline"));
        product.setHasAlternative(jsonObject.optBoolean("hasAlternative"));
        product.setName(jsonObject.optString("name"));
        product.setBrand(jsonObject.optString("brandName"));
        product.setBrandId(jsonObject.optInt("brandId"));
        // The nutrition facts are set only when "properties" is an array; otherwise the Product keeps
        // whatever default its nutritionFacts field has. Entries that are not objects are skipped.
        JSONArray propertiesArray = jsonObject.optJSONArray("properties");
        if (propertiesArray != null) {
            ArrayList<NutritionFact> propertyList = new ArrayList<NutritionFact>();
            for (int i = 0; i < propertiesArray.length(); i++) {
                JSONObject propertyJson = propertiesArray.optJSONObject(i);
                if (propertyJson != null) {
                    NutritionFact nutritionFact = new NutritionFact(propertyJson.optString("name"), propertyJson.optString("value"));
                    propertyList.add(nutritionFact);
                }
            }

            product.setNutritionFacts(propertyList);
        }

        // A photo is kept only when its "urls" object holds all three sizes. For example, an entry
        // with only ORIGINAL and MOBILE_PRODUCT_DETAIL is dropped, because the list URL stays
        // unset and fails the check below.
        JSONArray photosArray = jsonObject.optJSONArray("photos");
        if (photosArray != null) {
            ArrayList<Attribute> photoList = new ArrayList<Attribute>();
            for (int i = 0; i < photosArray.length(); i++) {
                JSONObject jsonPhotoObject = photosArray.optJSONObject(i);
                if (jsonPhotoObject != null && !jsonPhotoObject.isNull("urls")) {
                    JSONObject urlsObject = jsonPhotoObject.optJSONObject("urls");
                    Attribute attribute = new Attribute();
                    // isNull is true both for a missing key and for JSON null, so each URL setter
                    // runs only for a real value, and an unset URL leaves its getter returning
                    // whatever the Attribute holds by default.
                    if (!urlsObject.isNull("MOBILE_PRODUCT_LIST")) {
                        attribute.setListImageUrl(urlsObject.optString("MOBILE_PRODUCT_LIST"));
                    }
                    if (!urlsObject.isNull("MOBILE_PRODUCT_DETAIL")) {
                        attribute.setDetailImageUrl(urlsObject.optString("MOBILE_PRODUCT_DETAIL"));
                    }
                    if (!urlsObject.isNull("ORIGINAL")) {
                        attribute.setOriginalImageUrl(urlsObject.optString("ORIGINAL"));
                    }
                    if (attribute.getDetailImageUrl() != null
                            && attribute.getListImageUrl() != null
                            && attribute.getOriginalImageUrl() != null) {
                        photoList.add(attribute);
                    }
                }
            }

            product.setPhotos(photoList);
        }
        return product;
    }

    /**
     * Never returns null. A null or empty array gives an empty list, and non-object entries are
     * skipped. A category without "id" gets 0, and one without "name" gets "".
     */
    public static ArrayList<Option> parseCategories(JSONArray jsonArray) {
        ArrayList<Option> list = new ArrayList<Option>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    Option option = new Option();
                    option.setOptionId(jsonObject.optInt("id", 0));
                    option.setOptionName(jsonObject.optString("name", ""));

                    list.add(option);
                }
            }
        }

        return list;
    }

    /**
     * Reads the flat filter shape. Each element wraps a "filter" object whose label, urlPath and
     * value are plain strings, while "checked" is read from the outer element. Elements without a
     * "filter" object are left out, and missing strings become "".
     */
    public static ArrayList<LoginRequest> parseFilters(JSONArray jsonArray) {
        ArrayList<LoginRequest> list = new ArrayList<LoginRequest>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    JSONObject filterJson = jsonObject.optJSONObject("filter");
                    if (filterJson != null) {
                        LoginRequest filter = new LoginRequest();
                        filter.setLabel(filterJson.optString("label", ""));
                        filter.setUrlPath(filterJson.optString("urlPath", ""));
                        filter.setValue(filterJson.optString("value", ""));
                        filter.setChecked(jsonObject.optBoolean("checked", false));
                        list.add(filter);
                    }
                }
            }
        }

        return list;
    }

    /**
     * JSON nulls in the array are skipped, but any other non-object element makes getJSONObject
     * throw JSONException. That exception reaches the caller and no list is returned.
     */
    public static ArrayList<LoginRequest> parseCheckedFilters(JSONArray jsonArray) throws JSONException {
        ArrayList<LoginRequest> checkedList = new ArrayList<LoginRequest>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                if (!jsonArray.isNull(i)) {
                    JSONObject objectToParse = jsonArray.getJSONObject(i);
                    checkedList.add(parseFilter(objectToParse));
                }
            }
        }

        return checkedList;
    }

    /**
     * Reads the nested filter shape, where "label" is itself an object carrying "name" and
     * "urlPath", unlike the flat strings in parseFilters. When "filter" is missing or null, the
     * result carries only the checked flag. When "label" is missing, only value and checked are
     * set.
     */
    private static LoginRequest parseFilter(JSONObject object) throws JSONException {
        LoginRequest filter = new LoginRequest();
        filter.setChecked(object.optBoolean("checked", false));
        if (!object.isNull("filter")) {
            // Throws JSONException if "filter" is present but is not an object.
            JSONObject filterJson = object.getJSONObject("filter");
            filter.setValue(filterJson.optString("value"));
            if (!filterJson.isNull("label")) {
                JSONObject labelJson = filterJson.getJSONObject("label");
                filter.setLabel(labelJson.optString("name"));
                filter.setUrlPath(labelJson.optString("urlPath"));
            }
        }

        return filter;
    }
}
