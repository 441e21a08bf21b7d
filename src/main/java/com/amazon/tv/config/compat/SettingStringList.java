package com.amazon.tv.config.compat;

import com.amazon.tv.config.IConfigManager;
import com.amazon.tv.config.IConfigValue;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A config value whose default is a JSON array of strings, stored under a single key.
 */
public final class SettingStringList implements IConfigValue {
    public static final long VALUE_WAIT_MILLIS = 10000L;
    public final String mKey;
    public final Collection mDefaultValue;
    public final SettingsNamespace mNamespace;

    public SettingStringList(String key, Collection defaultValue) {
        // Values are read from the config synced for this namespace's app config id.
        this.mNamespace = SettingsNamespace.DeviceGlobal;
        this.mKey = key;
        this.mDefaultValue = defaultValue;
    }

    /**
     * The synced value of this key in the namespace's config, or the default value while no config
     * has been synced (waits up to VALUE_WAIT_MILLIS for the first sync) or the config lacks the key.
     */
    public final Collection<String> getValue() {
        final IConfigManager manager = ConfigManagerProvider.getConfigManager(mNamespace.mAppConfigId, VALUE_WAIT_MILLIS);
        if (manager == null) {
            return mDefaultValue;
        }
        return manager.getStringCollection(mKey, mDefaultValue);
    }

    @Override
    public final void applyDefaultValue(JSONObject jSONObject) throws JSONException {
        // Builds the array from the collection's iteration order, so a list default keeps its
        // order in the JSON.
        JSONArray jSONArray = new JSONArray(this.mDefaultValue);
        jSONObject.put(this.mKey, jSONArray);
    }
}
