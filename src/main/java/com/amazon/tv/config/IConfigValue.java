/*
 * Contract for a value that writes its default into a JSON object and may throw JSONException.
 */
package com.amazon.tv.config;

import org.json.JSONException;
import org.json.JSONObject;

public interface IConfigValue {
    void applyDefaultValue(JSONObject jSONObject) throws JSONException;
}
