/*
 * Loads the searchable-package index as a JSONObject from a raw resource bundled with the app.
 * getConfig delegates to getDefaultConfig, which reads the resource as UTF-8 text and parses it.
 * If the text is not valid JSON, it returns a built-in config with no packages.
 */
package com.amazon.tv.settings.v2.search.index;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchPackageIndexDataConfig {
    private static final String TAG = Utils.getSafeTag("SearchPackageIndexDataConfig");

    /**
     * Fallback with an empty package list, so callers have nothing to index.
     */
    private static final String DEFAULT_NOOP_CONFIG = "{\"schemaVersion\": \"0.0\", \"version\": \"0.0\", \"searchIndexPackageInfo\":[]}";

    private final Context mContext;

    public SearchPackageIndexDataConfig(final Context context) {
        mContext = context;
    }

    private String readJSONFromRaw(final int resourceId) {
        Resources resources = mContext.getResources();
        try (InputStream inputStream = resources.openRawResource(resourceId)) {
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Turns read failures into an unchecked exception, so getDefaultConfig does not
            // declare IOException.
            throw new RuntimeException("Error while reading the resource: " + e);
        }
    }

    /**
     * Lets a JSONException from parsing the fallback leave the method without being declared.
     */
    @SneakyThrows
    public JSONObject getDefaultConfig() {
        Log.i(TAG, "Reading Indexable packages list from local json");
        final String jsonConfig = readJSONFromRaw(R.raw.settings_search_index_package_configs);
        try {
            return new JSONObject(jsonConfig);
        } catch (JSONException exception) {
            // Only parse errors reach this branch; read errors have already been rethrown from
            // readJSONFromRaw.
            Log.wtf(TAG, "Invalid indexable packages json, returning default");
            return new JSONObject(DEFAULT_NOOP_CONFIG);
        }
    }

    public JSONObject getConfig() {
        return getDefaultConfig();
    }
}
