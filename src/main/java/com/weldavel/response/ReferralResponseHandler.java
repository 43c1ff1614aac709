/*
 * Builds one Referral for each share target whose code appears as a key in the response object,
 * and passes the map to handleReferrals. Targets come from ShareTarget.values(), so a key that
 * matches no target is ignored. A target without a key is absent from the map rather than mapped
 * to null. parseReferral reads up to four optional text fields from the target's nested object.
 */
package com.weldavel.response;

import java.util.HashMap;

import timber.log.Timber;
import com.weldavel.model.Referral;
import com.weldavel.model.ShareTarget;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReferralResponseHandler extends WeldavelResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
        super.onSuccess(statusCode, headers, res);
        HashMap<ShareTarget, Referral> referrals = new HashMap<>();
        if (res != null) {
            for (ShareTarget shareTarget : ShareTarget.values()) {
                if (res.has(shareTarget.getCode())) {
                    Referral e = parseReferral(res, shareTarget);
                    referrals.put(shareTarget, e);
                }
            }
        } else {
            // A null body is reported through handleError and handleReferrals is still called with
            // an empty map, so a subclass can receive both callbacks for one response.
            handleError("Response boş geldi", null);
        }
        handleReferrals(referrals);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
        super.onFailure(statusCode, headers, res, error);
        handleError(res, error);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, error, errorResponse);
        // With a null JSON array body, no callback runs at all for this failure.
        if (errorResponse != null) {
            handleError(errorResponse.toString(), error);
        }
    }

    /**
     * Each field stays null unless its key is present in the target's nested object. If the value
     * under the target's code is not a JSON object, the first getJSONObject call throws before any
     * field is set. The Referral is then built with every field null except the target.
     */
    private Referral parseReferral(JSONObject referralJsonObject, ShareTarget shareTarget) {
        String shareLink = null;
        String shareContent = null;
        String shareImageUrl = null;
        String shareSubject = null;
        try {
            //shareContent
            shareContent = referralJsonObject.getJSONObject(shareTarget.getCode()).has("content") ?
                    referralJsonObject.getJSONObject(shareTarget.getCode()).optString("content") : null;
            //shareLink
            shareLink =referralJsonObject.getJSONObject(shareTarget.getCode()).has("link") ?
                    referralJsonObject.getJSONObject(shareTarget.getCode()).optString("link") : null;
            //shareImageUrl
            shareImageUrl = referralJsonObject.getJSONObject(shareTarget.getCode()).has("imageUrl") ?
                    referralJsonObject.getJSONObject(shareTarget.getCode()).optString("imageUrl") : null;
            //shareSubject
            shareSubject = referralJsonObject.getJSONObject(shareTarget.getCode()).has("subject") ?
                    referralJsonObject.getJSONObject(shareTarget.getCode()).optString("subject") : null;
        } catch (JSONException e) {
            Timber.d(e, "ReferralModel JSONParse Exception");
        }

        // The constructor takes image URL, link, content, target and subject, an order different
        // from the one in which the fields are read.
        Referral referralModel = new Referral(shareImageUrl, shareLink, shareContent, shareTarget, shareSubject);
        return referralModel;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, error, errorResponse);
        if (error != null) {
            Timber.d(error, "Request Exception");
        }
        if (errorResponse != null) {
            Timber.d(error, "Request Error Message: %s", errorResponse.toString());
        }
        handleError("Ürün Listesi Yüklenemedi!", error);
    }

    public abstract void handleError(String errorMessage, Throwable error);

    public abstract void handleReferrals(HashMap<ShareTarget, Referral> stringReferralHashMap);
}
