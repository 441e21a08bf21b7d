/*
 * Parses a pushed authorization JSON reply into either a request URI or an error. A null object
 * throws, but a server error or a missing URI is stored in error rather than thrown, so callers
 * check error before using requestUri.
 */
package com.amazon.identity.auth.device;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushedAuthorizationResponse {
    public final String requestUri;
    public final Exception error;

    public PushedAuthorizationResponse(JSONObject json) throws JSONException {
        Exception missingUriError = null;
        if (json == null) {
            throw new JSONException("PandaPushedAuthorizationResponse JSON is null");
        } else if (json.has("error")) {
            String errorCode = json.optString("error");
            String errorDescription = json.optString("error_description");
            // For {"error":"invalid_request","error_description":"x"} the message reads "Error
            // received from panda (invalid_request): x".
            this.error = new Exception(String.format("Error received from panda (%s): %s", new Object[]{errorCode, errorDescription}));
            this.requestUri = null;
        } else {
            this.requestUri = json.optString("request_uri");
            // optString gives "" for an absent key, so a missing or empty request_uri both set
            // error, while requestUri keeps the "" value.
            if (TextUtils.isEmpty(this.requestUri)) {
                missingUriError = new JSONException("Missing request_uri in JSON response from panda");
            }
            this.error = missingUriError;
        }
    }
}
