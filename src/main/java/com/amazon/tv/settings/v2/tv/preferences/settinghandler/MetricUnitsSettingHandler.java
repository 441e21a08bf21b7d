/*
 * Maps one on/off metric-units choice onto two fields of a cached preferences JSON
 * (temperatureScale and distanceUnits) and reads it back from them. updateSettingAsync records the
 * update mode, wraps the caller's callback, and runs mUpdateTask on
 * SettingHandlerThreadFactory.EXECUTOR. The task edits the JSON, hands a put request to the
 * settings manager's cookie fetcher, and reports back. On success the value is cached in the
 * metric_units_cache shared preferences and may be broadcast. getSetting derives the value from
 * the JSON when it is loaded and refreshes that cache; otherwise it returns the cached value.
 */
package com.amazon.tv.settings.v2.tv.preferences.settinghandler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.alexa.AlexaSettingsManager;
import com.amazon.tv.settings.v2.alexa.PreferencesPutCallback;
import com.amazon.tv.settings.v2.alexa.CachedAlexaSettings;
import com.amazon.tv.settings.v2.alexa.DevicePreferences;
import com.amazon.tv.settings.v2.easyupgrade.EUBackupSettingsHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.settinghandler.UpdateTask;
import com.amazon.tv.settings.v2.tv.DeviceConfig;
import com.amazon.tv.settings.v2.tv.models.SystemConfig;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class MetricUnitsSettingHandler implements SettingHandler {
    public static final String TAG = Utils.getSafeTag("MetricUnitsSettingHandler");
    /**
     * Shared by mUpdateTask and getSetting but not assigned here; while it is null every update
     * fails and every read falls back to the shared-preferences cache.
     */
    public CachedAlexaSettings mCachedAlexaSettings;
    /**
     * Set by updateSettingAsync and read later on the executor thread, so the task sees the mode
     * of the most recent call.
     */
    public UpdateMode mUpdateMode;
    public final UpdateTask mUpdateTask = new UpdateTask() {
        public final void execute(Context context, Object obj, Callback callback) {
            Boolean updateValue = (Boolean) obj;
            String str = MetricUnitsSettingHandler.TAG;
            StringBuilder sb = new StringBuilder();
            sb.append("Update ");
            sb.append(SettingKey.METRIC_UNITS.toString());
            sb.append(" to ");
            sb.append(updateValue);
            Log.i(str, sb.toString());
            // With no settings object there is nothing to edit, so the update fails at once.
            if (MetricUnitsSettingHandler.this.mCachedAlexaSettings == null) {
                Log.e(MetricUnitsSettingHandler.TAG, "Alexa settings is null; aborting");
                callback.onExecuteFailed();
            } else if (MetricUnitsSettingHandler.this.mCachedAlexaSettings.mPrefs == null) {
                // The preferences are not loaded yet: a server fetch is started and this update
                // still fails, so a caller must retry once the fetch has filled mPrefs.
                MetricUnitsSettingHandler.this.mCachedAlexaSettings.fetchFromServer();
                callback.onExecuteFailed();
            } else {
                CachedAlexaSettings alexaSettings = MetricUnitsSettingHandler.this.mCachedAlexaSettings;
                boolean metricEnabled = updateValue.booleanValue();
                JSONObject json = alexaSettings.mPrefs.mJson;
                boolean succeeded;
                try {
                    // true writes CELSIUS and METRIC, and false writes FAHRENHEIT and IMPERIAL;
                    // the JSON is edited in place, so if the second put throws, the first one has
                    // already been applied.
                    json.put("temperatureScale", metricEnabled ? "CELSIUS" : "FAHRENHEIT");
                    json.put("distanceUnits", metricEnabled ? "METRIC" : "IMPERIAL");
                    succeeded = true;
                } catch (JSONException e) {
                    Log.e(DevicePreferences.TAG, "Failed to change distance or temperature scale", e);
                    succeeded = false;
                }
                if (!succeeded) {
                    callback.onExecuteFailed();
                    return;
                }
                alexaSettings = MetricUnitsSettingHandler.this.mCachedAlexaSettings;
                DevicePreferences prefs = alexaSettings.mPrefs;
                AlexaSettingsManager alexaSettingsManager = SettingsApplication.sInstance.getAlexaSettingsManager();
                // The put request is built from the edited preferences together with the cache
                // object's mSetPrefsCallback, and is handed to getCookies as its callback.
                PreferencesPutCallback preferencesPutCallback = new PreferencesPutCallback(alexaSettingsManager, prefs, alexaSettings.mSetPrefsCallback);
                alexaSettingsManager.mCookieFetcher.getCookies(preferencesPutCallback);
                // Values applied during EASYUPGRADE are not backed up again; any other mode stores
                // the value as text, e.g. "true".
                if (MetricUnitsSettingHandler.this.mUpdateMode != UpdateMode.EASYUPGRADE) {
                    EUBackupSettingsHelper.backupSetting("setting_metric_units", updateValue.toString(), SettingKey.METRIC_UNITS);
                }
                // Success is reported right after getCookies returns, without a result from the
                // put itself.
                callback.onExecuteSuccess();
            }
        }
    };

    public final void updateSettingAsync(Context context, Object obj, UpdateMode updateMode, UpdateSettingCallback updateSettingCallback) {
        // The cast gives the static type Boolean, so overload resolution calls the Boolean
        // overload below rather than recursing; a non-Boolean value throws ClassCastException.
        updateSettingAsync(context, (Boolean) obj, updateMode, updateSettingCallback);
    }

    public final void getSettingAsync(Context context, GetSettingCallback getSettingCallback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation");
    }

    public final boolean updateSetting(Context context, Object obj, UpdateMode updateMode, Integer num) {
        // The cast runs first, so a non-Boolean value throws ClassCastException instead of the
        // UnsupportedOperationException below.
        Boolean bool = (Boolean) obj;
        throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
    }

    public final void updateSettingAsync(final Context context, final Boolean updateValue, UpdateMode updateMode, final UpdateSettingCallback callback) {
        this.mUpdateMode = updateMode;
        UpdateTask.Callback updateCallback = new UpdateTask.Callback() {
            public final void onExecuteSuccess() {
                // Caches the new value so getSetting can still answer while the preferences JSON
                // is unavailable.
                context.getSharedPreferences("metric_units_cache", 0).edit().putBoolean("last_known_value", updateValue.booleanValue()).apply();
                if (callback != null) {
                    callback.onUpdateSuccess();
                }
                SystemConfig config = DeviceConfig.getSystemConfig(context);
                // The broadcast is sent only when a system config exists and enables it; receivers
                // must hold the permission passed to sendBroadcast.
                if (config != null && config.broadcastMetricUnitChange) {
                    Log.i(MetricUnitsSettingHandler.TAG, "Broadcasting metric units changed event");
                    Intent intent = new Intent("com.amazon.tv.action.METRIC_UNITS_CHANGED");
                    intent.putExtra("METRIC_UNITS_ENABLED", updateValue);
                    context.sendBroadcast(intent, "com.amazon.tv.settings.permission.RECEIVE_SETTINGS_EVENT");
                }
            }

            public final void onExecuteFailed() {
                if (callback != null) {
                    callback.onUpdateFailed();
                }
            }
        };
        final UpdateTask.Callback taskCallback = updateCallback;
        // The task runs off the calling thread, and the result reaches the caller only through
        // updateCallback.
        SettingHandlerThreadFactory.EXECUTOR.execute(new Runnable() {
            public final void run() {
                MetricUnitsSettingHandler.this.mUpdateTask.execute(context, updateValue, taskCallback);
            }
        });
    }

    public final Boolean getSetting(Context context) {
        boolean metricEnabled;
        if (this.mCachedAlexaSettings != null) {
            DevicePreferences prefs = this.mCachedAlexaSettings.mPrefs;
            if (prefs != null) {
                String temperatureUnit = "";
                boolean isCelsius = false;
                // A missing key or a JSON error leaves isCelsius false; the comparison ignores
                // case, so "celsius" also counts.
                if (prefs.mJson.has("temperatureScale")) {
                    try {
                        temperatureUnit = prefs.mJson.getString("temperatureScale");
                        isCelsius = "CELSIUS".equals(temperatureUnit.toUpperCase(Locale.US));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Metric needs both fields: CELSIUS with METRIC gives true, while CELSIUS with
                // IMPERIAL or FAHRENHEIT with METRIC gives false.
                if (isCelsius) {
                    String distanceUnit = "";
                    boolean isMetric = false;
                    if (prefs.mJson.has("distanceUnits")) {
                        try {
                            distanceUnit = prefs.mJson.getString("distanceUnits");
                            isMetric = "METRIC".equals(distanceUnit.toUpperCase(Locale.US));
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                    if (isMetric) {
                        metricEnabled = true;
                        SharedPreferences cachedValue = context.getSharedPreferences("metric_units_cache", 0);
                        cachedValue.edit().putBoolean("last_known_value", metricEnabled).apply();
                        return Boolean.valueOf(metricEnabled);
                    }
                }
                // Every non-metric combination, including missing fields, is stored and returned
                // as false.
                metricEnabled = false;
                SharedPreferences cachedValue = context.getSharedPreferences("metric_units_cache", 0);
                cachedValue.edit().putBoolean("last_known_value", metricEnabled).apply();
                return Boolean.valueOf(metricEnabled);
            }
        }
        // Without loaded preferences, the last cached value is returned, or false if none was ever
        // stored.
        return Boolean.valueOf(context.getSharedPreferences("metric_units_cache", 0).getBoolean("last_known_value", false));
    }
}
