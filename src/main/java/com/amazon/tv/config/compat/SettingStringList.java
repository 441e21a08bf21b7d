package com.amazon.tv.config.compat;

import com.amazon.tv.config.IConfigValue;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A config value whose default is a JSON array of strings, stored under a single key.
 */
public final class SettingStringList implements IConfigValue {
    public final String mKey;
    public final Collection mDefaultValue;

    public SettingStringList(String key, Collection defaultValue) {
        // The namespace is read here but never stored, so it has no effect on the key.
        SettingsNamespace namespace = SettingsNamespace.DeviceGlobal;
        this.mKey = key;
        this.mDefaultValue = defaultValue;
    }

    @Override
    public final void applyDefaultValue(JSONObject jSONObject) {
        // Builds the array from the collection's iteration order, so a list default keeps its
        // order in the JSON.
        JSONArray jSONArray = new JSONArray(this.mDefaultValue);
        jSONObject.put(this.mKey, jSONArray);
    }
}
