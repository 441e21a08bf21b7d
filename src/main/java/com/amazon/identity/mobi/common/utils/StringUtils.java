/*
 * Converts text to URL-safe Base64 over UTF-8 bytes, and decodes such text back into a parsed JSON
 * object.
 */
package com.amazon.identity.mobi.common.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class StringUtils {
    public static JSONObject decodeBase64URLToJSON(String str) throws JSONException {
        String str2 = "UTF-8";
        try {
            // The decoded bytes are read as UTF-8 before they are checked and parsed.
            String str3 = new String(Base64.decode(str, 11), str2);
            if (!TextUtils.isEmpty(str3)) {
                return new JSONObject(str3);
            }
            // An empty decoded result is reported as a JSONException, so callers handle it the
            // same way as malformed JSON.
            throw new JSONException("fail to base64 decode the input");
        } catch (UnsupportedEncodingException unused) {
            // UTF-8 support is required on every Java platform, so reaching this branch means a
            // broken runtime, not bad input.
            throw new IllegalStateException("Error during decoding, this is a system bug that this device doesn't support UTF-8 encoding.");
        }
    }

    public static String encodeToBase64URL(String str) {
        String str2 = "UTF-8";
        // Null input gives null output here, while decodeBase64URLToJSON has no such check.
        if (str == null) {
            return null;
        }
        try {
            return Base64.encodeToString(str.getBytes(str2), 11);
        } catch (UnsupportedEncodingException unused) {
            throw new IllegalStateException("Error during encoding, this is a system bug that this device doesn't support UTF-8 encoding.");
        }
    }
}
