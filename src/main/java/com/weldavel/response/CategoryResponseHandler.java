package com.weldavel.response;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import util.log.Logger;
import com.weldavel.model.CategoryNode;

/**
 * Base for handlers that build a category tree from a flat JSON array.
 */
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
                    // Inactive categories are left out, and so is everything beneath them, since
                    // their children find no parent.
                    if(categoryJson.optBoolean("isActive")){
                        category = new CategoryNode();
                        // The category id goes into name and the parent id into slug; the tree
                        // below links nodes through these two fields.
                        category.setName(categoryJson.optString("categoryId"));
                        if(!categoryJson.isNull("parentId")){
                            category.setSlug(categoryJson.optString("parentId"));
                        }
                        category.setCode(categoryJson.optString("name"));
                        category.setImageUrl(categoryJson.optString("urlPath"));
                        category.setMetaTitle(categoryJson.optString("catalogId"));
                        category.setSortOrder(categoryJson.optLong("lastUpdateTime"));
                        category.setVisible(categoryJson.optBoolean("isActive"));

                        if(!categoryJson.isNull("photoUrl")){
                            category.setIconUrl(categoryJson.optString("photoUrl"));
                        }
                        if(!categoryJson.isNull("iconUrl")){
                            category.setBannerUrl(categoryJson.optString("iconUrl"));
                        }
                        categoryList.add(category);
                    }
                }
            }
        }



        // Build a three-level tree below a synthetic root
        CategoryNode root = new CategoryNode();
        // Top-level categories are those whose parentId equals this all-zero id.
        root.setName("00000000000000000000000000000000");
        Logger.log("category Listing");
        // Only three levels below the root are attached; deeper nodes and orphans are silently
        // left out. Cost grows with the cube of the list size.
        for (CategoryNode cat : categoryList) {
            if (cat.getSlug() != null) {
                if (cat.getSlug().equals(root.getName())) {
                    cat.setParent(root);
                    root.addChild(cat);

                    for (CategoryNode cat2 : categoryList) {
                        if (cat2.getSlug() != null) {
                            if (cat2.getSlug().equals(cat.getName())) {
                                cat2.setParent(cat);
                                cat.addChild(cat2);

                                for (CategoryNode cat3 : categoryList) {
                                    if (cat3.getSlug() != null) {

                                        if (cat3.getSlug().equals(cat2.getName())) {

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

		showCategories(root);
	}

    @Override
	public void onFailure(int statusCode, Header[] headers,
			String content, Throwable errorResponse) {
		super.onFailure(statusCode, headers, content, errorResponse);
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
		// Throws if errorResponse is null.
		showError(errorResponse.toString(), throwable);
	}

}
