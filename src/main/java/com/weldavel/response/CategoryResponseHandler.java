/*
 * Turns a flat JSON array of categories into a tree and passes its root to showCategories.
 * onSuccess first keeps only elements whose isActive is true and copies their fields into
 * CategoryNode objects. It then links the nodes below a synthetic root by matching each node's
 * parent id against the category id of its would-be parent. Only three levels below the root are
 * attached. Deeper nodes, and nodes whose chain never reaches the root id, stay in the flat list
 * but out of the tree.
 */
package com.weldavel.response;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import util.log.Logger;
import com.weldavel.model.CategoryNode;

public abstract class CategoryResponseHandler extends WeldavelResponseHandler {

	public abstract void showCategories(CategoryNode category);

	public abstract void showError(String msg, Throwable throwable);

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONArray response) {
		super.onSuccess(statusCode, headers, response);

        ArrayList<CategoryNode> categoryList = new ArrayList<CategoryNode>();
        if (response != null && response.length() > 0) {

            for(int i = 0; i < response.length(); i++ ) {
                JSONObject categoryJson = response.optJSONObject(i);
                if(categoryJson != null){
                    CategoryNode category  = null;
                    // optBoolean gives false for a missing or non-boolean isActive, so such
                    // categories are dropped before the tree is built.
                    if(categoryJson.optBoolean("isActive")){
                        category = new CategoryNode();
                        // The tree below links nodes through the category id and the parent id.
                        category.setCategoryId(categoryJson.optString("categoryId"));
                        if(!categoryJson.isNull("parentId")){
                            category.setParentId(categoryJson.optString("parentId"));
                        }
                        category.setTitle(categoryJson.optString("name"));
                        category.setUrlPath(categoryJson.optString("urlPath"));
                        category.setCatalogId(categoryJson.optString("catalogId"));
                        category.setLastUpdateTime(categoryJson.optLong("lastUpdateTime"));
                        category.setVisible(categoryJson.optBoolean("isActive"));

                        if(!categoryJson.isNull("photoUrl")){
                            category.setPhotoUrl(categoryJson.optString("photoUrl"));
                        }
                        if(!categoryJson.isNull("iconUrl")){
                            category.setIconUrl(categoryJson.optString("iconUrl"));
                        }
                        categoryList.add(category);
                    }
                }
            }
        }



        // Build a three-level tree below a synthetic root
        CategoryNode root = new CategoryNode();
        // Top-level categories are the ones whose parentId equals this root id.
        root.setCategoryId("00000000000000000000000000000000");
        Logger.log("category Listing");
        // Each level rescans the whole list. For example, with A (parent root), B (parent A), C
        // (parent B) and D (parent C), A, B and C are linked and D is never attached.
        for (CategoryNode cat : categoryList) {
            if (cat.getParentId() != null) {
                if (cat.getParentId().equals(root.getCategoryId())) {
                    cat.setParent(root);
                    root.addChild(cat);

                    for (CategoryNode cat2 : categoryList) {
                        if (cat2.getParentId() != null) {
                            if (cat2.getParentId().equals(cat.getCategoryId())) {
                                cat2.setParent(cat);
                                cat.addChild(cat2);

                                for (CategoryNode cat3 : categoryList) {
                                    if (cat3.getParentId() != null) {

                                        if (cat3.getParentId().equals(cat2.getCategoryId())) {

                                            cat3.setParent(cat2);
                                            cat2.addChild(cat3);
                                        }

                                    }
                                }
                            }
                        }
                    }
                }

            }
        }

		// The root is passed even when no category survived, so showCategories may get a root with
		// no children.
		showCategories(root);
	}

    @Override
	public void onFailure(int statusCode, Header[] headers,
			String content, Throwable errorResponse) {
		super.onFailure(statusCode, headers, content, errorResponse);
		// The raw text body itself becomes the error message.
		showError(content, errorResponse);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		if (throwable != null) {
			Logger.logException(throwable, "Request Exception");
		}

		if (errorResponse != null) {
			Logger.logException(throwable, "Request Error Message: %s",
					errorResponse.toString());
		}

        String errorMessage = (errorResponse == null) ? "İstek Hata ile sonuçlandı" : errorResponse.toString();
		showError(errorMessage, throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		// Expects a non-null array body, whose JSON text becomes the message.
		showError(errorResponse.toString(), throwable);
	}

}
