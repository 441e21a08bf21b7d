/*
 * Holds a single JSON object that starts empty; the constructor does nothing else.
 */
package com.amazon.tv.config;

import org.json.JSONObject;

public final class DefaultConfigBuilder {
    public final JSONObject mJSONObject = new JSONObject();

    public DefaultConfigBuilder() {
    }
}
