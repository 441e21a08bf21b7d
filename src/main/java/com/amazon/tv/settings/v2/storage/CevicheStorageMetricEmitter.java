package com.amazon.tv.settings.v2.storage;

import android.content.Context;
import android.util.Log;

import com.amazon.ceviche.Ceviche;
import com.amazon.tv.settings.v2.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Storage Metric Emitter - builds storage app info for Ceviche
 */
public final class CevicheStorageMetricEmitter {
    public static final String TAG = Utils.getSafeTag("CevicheStorageMetricEmitter");

    /**
     * Created once per emitter; the static JSON builders below never touch it.
     */
    public final Ceviche mCeviche;

    public CevicheStorageMetricEmitter(final Context context) {
        mCeviche = Ceviche.with(context);
    }

    /**
     * Gets the JSON object of extra storage app info
     * @param storageAppsInfo The app info to serialize
     * @return the serialized app info, or null if it could not be built
     */
    public static JSONObject getAppExtraInfoJson(final AppStorageInfo storageAppsInfo) {
        try {
            final JSONObject appInfoJson = new JSONObject();
            appInfoJson.put("app_package_name", storageAppsInfo.getAppName());
            appInfoJson.put("app_version", storageAppsInfo.getAppVersion());
            // Any app that is not third-party is reported as a system app; there is no third
            // value.
            appInfoJson.put("app_type", (storageAppsInfo.is3pApp() ? "3p_app" : "system_app"));
            // The installation source key is added only for sideloaded apps and is absent
            // otherwise, never set to another value.
            if(storageAppsInfo.isSideloadedApp()) {
                appInfoJson.put("app_installation_source", "sideloaded");
            }
            // Written for every app, third-party or system, so consumers always find this key.
            appInfoJson.put("is_updated_system_app", storageAppsInfo.isUpdatedSystemApp());
            // -1 means the unused days are not available
            if(storageAppsInfo.getUnusedDays() != -1L) {
                appInfoJson.put("app_unused_days", storageAppsInfo.getUnusedDays());
            }
            return appInfoJson;
        } catch (final JSONException e) {
            Log.e(TAG, "Failed to construct app extra info json", e);
            return null;
        }
    }

    /**
     * Gets the JSON object of storage app sizes
     * @param storageAppsInfo The app info to serialize
     * @return the serialized app info, or null if it could not be built
     */
    public static JSONObject getAppInfoJson(final AppStorageInfo storageAppsInfo) {
        try {
            final JSONObject appInfoJson = new JSONObject();
            appInfoJson.put("app_package_name", storageAppsInfo.getAppName());
            // The sizes are truncated toward zero by the long cast, so 12.9 is reported as 12.
            appInfoJson.put("code_size_in_MB", (long) storageAppsInfo.getCodeSize());
            appInfoJson.put("cache_size_in_MB", (long) storageAppsInfo.getCacheSize());
            appInfoJson.put("data_size_in_MB", (long) storageAppsInfo.getDataSize());
            return appInfoJson;
        } catch (final JSONException e) {
            Log.e(TAG, "Failed to construct app info json", e);
            return null;
        }
    }
}
