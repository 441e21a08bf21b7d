/*
 * Stand-in for the AWS remote configuration SDK (...remoteconfiguration.internal): a configuration
 * held as its JSON text, with the time it was taken.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration.internal;

import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationImpl implements Configuration {
    public final String json;
    public final long timestamp;

    public ConfigurationImpl(String json, long timestamp) {
        this.json = json;
        this.timestamp = timestamp;
    }

    @Override
    public JSONObject getAsJsonObject() {
        try {
            return new JSONObject(json == null ? "{}" : json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return json;
    }
}
