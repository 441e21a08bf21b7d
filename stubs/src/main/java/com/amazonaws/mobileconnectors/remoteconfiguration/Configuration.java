/*
 * Stand-in for the AWS remote configuration SDK (com.amazonaws.mobileconnectors.remoteconfiguration):
 * a configuration as JSON.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

import org.json.JSONObject;

public interface Configuration {
    JSONObject getAsJsonObject();
}
