/*
 * Builds banners from a JSON array and sorts each banner's link into a PageType, with a target
 * string stored in the description field. onSuccess skips elements that fail to parse or that
 * parseBanner rejects, logging JSON errors, and always ends with showBanners, even when the list
 * is empty. parseBanner first tries the link as an absolute URL. Only when java.net.URL rejects it
 * is the string matched against relative path prefixes. The signup case reads the application
 * session, so its result depends on the login state at parse time.
 */
package com.weldavel.response;

import com.weldavel.controller.WeldavelApplication;
import com.weldavel.model.NamedEntity;
import com.weldavel.model.PageType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.log.Logger;

public abstract class BannerResponseHandler extends WeldavelResponseHandler {

	public abstract void showBanners(ArrayList<NamedEntity> banners);

	public abstract void showError(String msg, Throwable t);

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONArray response) {
		super.onSuccess(statusCode, headers, response);
		ArrayList<NamedEntity> banners = new ArrayList<NamedEntity>();
		for (int i = 0; i < response.length(); i++) {
			try {
				// getJSONObject throws for a non-object element. The catch below logs it and the
				// loop moves to the next index, so one bad element does not drop the rest.
				if (response.getJSONObject(i) != null) {
					NamedEntity entity = parseBanner(response.getJSONObject(i));
					if (entity != null) {
						banners.add(entity);
					}

				}
			} catch (JSONException e) {
				Logger.logException(e, "BannerResponseHandler onSuccess Method JSONException");
			}
		}
		showBanners(banners);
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

    private static NamedEntity parseBanner(JSONObject obj) {
        // Stays null unless a branch accepts the link. Banners lacking imageUrl or url, or with an
        // unrecognised relative path, are left out.
        NamedEntity banner = null;

        NamedEntity entity = new NamedEntity();

        // isNull is true both for an absent key and for JSON null, so both fields must hold real
        // values.
        if (!obj.isNull("imageUrl") && !obj.isNull("url")) {
            if (!obj.isNull("description")) {
                entity.setSlug(obj.optString("description"));
            }
            entity.setImageUrl(obj.optString("imageUrl"));
            entity.setUrl(obj.optString("url"));

            try {
                // The URL object is built only to test parsing. A link with a scheme, such as
                // https, passes and becomes a web page whose description is the whole link.
                new URL(entity.getUrl());
                entity.setDescription(entity.getUrl());
                entity.setPageType(PageType.WEB);
                banner = entity;
            } catch (MalformedURLException e) {
                // Pattern.matches must cover the whole string, so each ".+" needs at least one
                // character after the slash; "/category/" alone matches none of these.
                if (Pattern.matches("^/category/.+", entity.getUrl())) {
                    Logger.log("category");
                    entity.setPageType(PageType.CATEGORY);
                    // substring(10) drops the ten characters of "/category/", so "/category/shoes"
                    // gives "shoes".
                    entity.setDescription(entity.getUrl().substring(10));
                    banner = entity;
                } else if (Pattern.matches("^/product/.+", entity.getUrl())) {
                    Logger.log("product");
                    entity.setPageType(PageType.PRODUCT);
                    entity.setDescription(entity.getUrl().substring(8));
                    banner = entity;
                } else if (Pattern.matches("^/referral", entity.getUrl())) {
                    Logger.log("refferral");
                    entity.setPageType(PageType.REFERRAL);
                    entity.setDescription("");
                    banner = entity;
                } else if (Pattern.matches("^/arama/.+", entity.getUrl())) {
                    Logger.log("arama");
                    entity.setPageType(PageType.SEARCH);
                    entity.setDescription(entity.getUrl().substring(6));
                    banner = entity;
                } else if (Pattern.matches("^/smartlist/.+", entity.getUrl())) {
                    Logger.log("smartlist");
                    entity.setPageType(PageType.SMARTLIST);
                    entity.setDescription(entity.getUrl().substring(10));
                    banner = entity;
                } else if (Pattern.matches("^/brand/.+", entity.getUrl())) {
                    entity.setPageType(PageType.BRAND);
                    // Brand links keep the full path, for example "/brand/x", as the description.
                    entity.setDescription(entity.getUrl());
                    banner = entity;
                } else if (Pattern.matches("^/signup", entity.getUrl())
                        && !WeldavelApplication.getInstance().getSession().isLoggedIn()) {
                    // Reached only for the exact path "/signup" while the session is logged out.
                    // For a logged-in user the banner stays null and is dropped.
                    entity.setPageType(PageType.REGISTER);
                    entity.setDescription("");
                    banner = entity;
                }
            }
        }
        return banner;
    }

}
