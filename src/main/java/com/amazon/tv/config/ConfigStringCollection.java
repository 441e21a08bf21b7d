package com.amazon.tv.config;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Assigns a list of string values to a configuration key.
 */
public class ConfigStringCollection implements IConfigValue
{
    public final String mKey;
    /**
     * Serialized as a JSON array in iteration order; a null collection gives an empty array rather
     * than failing.
     */
    public final Collection<String> mDefaultValue;

    /**
     * @param key The configuration key
     * @param defaultValue The default string values
     */
    public ConfigStringCollection(String key, Collection<String> defaultValue)
    {
        mKey = key;
        mDefaultValue = defaultValue;
    }

    @Override
    public final void applyDefaultValue(JSONObject defaultValues) throws JSONException
    {
        // Replaces any value already stored under mKey in defaultValues.
        defaultValues.put(mKey, new JSONArray(mDefaultValue));
    }
}
