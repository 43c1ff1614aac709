package com.weldavel.tools;

import com.weldavel.model.ErrorResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the first entry of an error body {"errors":[{"field":…, "message":…}]}.
 */
public final class JsonErrorParser {

    private JsonErrorParser() {
    }

    /**
     * A body without errors gives the default message and no field.
     *
     * @throws JSONException when the first entry of "errors" is not an object
     */
    public static ErrorResult parseError(JSONObject errorResponse, String defaultMessage) throws JSONException {
        // A null body or a missing or non-array "errors" counts as no errors.
        JSONArray errors = errorResponse != null ? errorResponse.optJSONArray("errors") : null;
        if (errors == null || errors.length() == 0) {
            return new ErrorResult(null, defaultMessage);
        }
        // Only the first entry is read; later ones are ignored.
        JSONObject error = errors.getJSONObject(0);
        // isNull is true both for a missing key and for JSON null, so neither becomes the text
        // "null".
        String field = error.isNull("field") ? null : error.optString("field");
        String message = error.isNull("message") ? defaultMessage : error.optString("message");
        return new ErrorResult(field, message);
    }
}
