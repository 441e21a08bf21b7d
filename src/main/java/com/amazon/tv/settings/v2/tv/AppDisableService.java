/*
 * Runs as queued background work that disables or re-enables installed apps whose package names
 * come from two configured string lists. The constructor points the default settings namespace at
 * an app config ID that depends on the build type, then builds both list settings with their
 * defaults. onCreate registers both lists with the config manager, and onHandleWork reads their
 * current values and applies them through PackageManager. Disabling runs before enabling, so a
 * package named in both lists ends up in its default state.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.amazon.tv.config.IConfigValue;
import com.amazon.tv.config.compat.ConfigManagerProvider;
import com.amazon.tv.config.compat.SettingStringList;
import com.amazon.tv.config.compat.SettingsNamespace;
import com.amazon.tv.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

public class AppDisableService extends JobIntentService {
    private static final String TAG = AppDisableService.class.getSimpleName();
    /**
     * Built with two package names as its default value, while ENABLE_APPS defaults to an empty
     * list.
     */
    private final SettingStringList DISABLE_APPS;
    private final SettingStringList ENABLE_APPS;
    private static final String DISABLE_APP_SETTINGS_ID =
            Utils.isUserBuild()
                    ? "arn:aws:remote-config:us-west-2:000000000000:appConfig:USER_BUILD_APP_CONFIG_ID"
                    : "arn:aws:remote-config:us-west-2:000000000000:appConfig:DEV_BUILD_APP_CONFIG_ID";

    public AppDisableService() {
        // Writes a static field shared by everything that uses SettingsNamespace.Default, not only
        // this service. It must be set before onCreate reads it back.
        SettingsNamespace.Default.mAppConfigId = DISABLE_APP_SETTINGS_ID;
        final List<String> disableAppsDefaultValue = new ArrayList<>();
        disableAppsDefaultValue.add("com.altusapps.firedtvlauncher");
        disableAppsDefaultValue.add("de.belu.firestarter");
        DISABLE_APPS = new SettingStringList("DisableApps", disableAppsDefaultValue);
        ENABLE_APPS = new SettingStringList("EnableApps", new ArrayList<String>());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final Collection<IConfigValue> configValues = new ArrayList<>();
        configValues.add(DISABLE_APPS);
        configValues.add(ENABLE_APPS);
        // If this throws JSONException the error is only logged. onHandleWork still runs and reads
        // whatever values the two settings hold.
        try {
            ConfigManagerProvider.init(getApplicationContext(), SettingsNamespace.Default.mAppConfigId,
                    new ArrayList<>(configValues), null);
        } catch (JSONException e) {
            Log.e(TAG, "Could not initialize the configuration manager", e);
        }
    }


    public static void enqueueWork(Context context, Intent work) {
        // 1005 is the job ID, and every enqueue for this service must use the same ID.
        enqueueWork(context, AppDisableService.class, 1005, work);
    }

    @Override
    public final void onHandleWork(final Intent intent) {
        setAppEnabledSetting(DISABLE_APPS.getValue(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        setAppEnabledSetting(ENABLE_APPS.getValue(), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
    }

    private void setAppEnabledSetting(Collection<String> names, int state) {
        PackageManager packageManager = getPackageManager();
        for (String packageName : names) {
            try {
                // Double quotes are stripped from each name before use, so a value written with
                // surrounding quote marks becomes the bare package name. The log lines below still
                // print the raw name.
                String cleanedPackageName = packageName.replaceAll("\"", "");
                if (Utils.isSafeLoggable(TAG, 3)) {
                    Log.d(TAG, "attempting to change enabled state for: " + cleanedPackageName);
                }
                // A flags value of 0 lets the system stop the app's processes when its state
                // changes. An unknown package throws IllegalArgumentException, which skips that
                // name and its success log.
                packageManager.setApplicationEnabledSetting(cleanedPackageName, state, 0);
            } catch (IllegalArgumentException e) {
                continue;
            }

            // 3 is the value of Log.DEBUG.
            if (Utils.isSafeLoggable(TAG, 3)) {
                switch (state) {
                    case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                        String str = "disabled";
                        Log.d(TAG, String.format("%s %s", new Object[]{str, packageName}));
                        break;
                    case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                        Log.d(TAG, String.format("revert to default state %s", new Object[]{packageName}));
                        break;
                    default:
                        Log.d(TAG, String.format("change state of %s to state %s",
                                new Object[]{packageName, Integer.valueOf(state)}));
                        break;
                }
            }
        }

    }
}
