package com.amazon.identity.auth.device;

import org.json.JSONObject;

/**
 * Null-safe reads of JSON fields.
 */
public final class JsonFieldReader {
    private JsonFieldReader() {
    }

    /** The object under the key; null for a null parent or a missing or non-object field. */
    public static JSONObject readObject(String key, JSONObject parent) {
        return parent == null ? null : parent.optJSONObject(key);
    }

    /** The string under the key; the default for a null parent or a missing field. */
    public static String readString(String key, String defaultValue, JSONObject parent) {
        if (parent == null || !parent.has(key) || parent.isNull(key)) {
            return defaultValue;
        }
        return parent.optString(key, defaultValue);
    }
}
