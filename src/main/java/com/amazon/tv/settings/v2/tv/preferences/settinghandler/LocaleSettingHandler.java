/*
 * Reads the current locale setting from the application's LocaleSettingManager and applies new
 * ones asynchronously; the synchronous update and the asynchronous read throw
 * UnsupportedOperationException. Each asynchronous update creates a separate handler holding that
 * call's mode, wraps the caller's callback in a LocaleUpdateCallback and queues a
 * LocaleUpdateRunnable on the shared setting executor. When run, mUpdateTask updates the Alexa
 * locale provider, writes the primary locale tag to a secure setting, changes the device locale if
 * it differs, records a pass or fail counter metric and reports the outcome. Unless the mode is
 * PROFILE_SWITCH, it then stores a locale string as a profile setting, whether or not the provider
 * update succeeded.
 */
package com.amazon.tv.settings.v2.tv.preferences.settinghandler;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.LauncherLibrary;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.profiles.ProfileSettingHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.settinghandler.UpdateTask;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsutilslib.locale.LocaleSetting;
import com.amazon.tv.sysappsutilslib.locale.LocaleUtils;
import com.amazon.tv.sysappsutilslib.locale.manager.LocaleSettingManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * SettingHandler implementation
 * to handle common functionality for setting locales.
 */
public final class LocaleSettingHandler implements SettingHandler {

    public static final String TAG = Utils.getSafeTag("LocaleSettingHandler");

    @Override
    public Object getSetting(Context context) {
        LocaleSettingManager localeSettingManager =
                SettingsApplication.sInstance.getLocaleSettingManager();
        // The context argument is not used; the value comes from the manager held by the
        // application instance.
        return localeSettingManager.getCurrentLocaleSetting();
    }

    @Override
    public void getSettingAsync(Context context, GetSettingCallback getSettingCallback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation");
    }

    @Override
    public boolean updateSetting(Context context, Object setting, UpdateMode mode,
                                 Integer attemptNumber) {
        // A value of another type throws ClassCastException here, before the unsupported-operation
        // exception.
        LocaleSetting localeSetting = (LocaleSetting) setting;
        throw new UnsupportedOperationException("Handler doesn't support synchronous update "
                + "operation.");
    }

    @Override
    public void updateSettingAsync(Context context, Object setting, final UpdateMode updateMode,
                                   UpdateSettingCallback updateSettingCallback) {
        LocaleSetting settingVal = (LocaleSetting) setting;
        // The queued task runs on its own handler, which holds the mode of this call.
        mUpdateMode = updateMode;
        // Because the queued runnable gets this fresh handler, a later call that changes this
        // handler's mUpdateMode cannot alter the mode an already queued task reads.
        LocaleSettingHandler taskHandler = new LocaleSettingHandler();
        taskHandler.mUpdateMode = updateMode;
        UpdateTask.Callback callback = new LocaleUpdateCallback(updateSettingCallback);

        SettingHandlerThreadFactory.EXECUTOR.execute(
                new LocaleUpdateRunnable(taskHandler, context, settingVal, callback));
    }

    public UpdateMode mUpdateMode;
    public final UpdateTask mUpdateTask = new UpdateTask() {
        @Override
        public void execute(final Context context, final Object settingValue,
                            final Callback callback) {
            LocaleSettingManager localeSettingManager =
                    SettingsApplication.sInstance.getLocaleSettingManager();

            LocaleSetting locale = (LocaleSetting) settingValue;

            SecureSettingsHelper secureSettingsHelper = new SecureSettingsHelper(context);
            // Language tag form of the primary locale, e.g. "en-US" for Locale.US.
            String primaryLocaleCode = locale.primaryLocale.toLanguageTag();
            String secondaryLocalesCode = locale.getSecondaryLocalesCode();
            Log.i(TAG, "Update " + SettingKey.LOCALE.toString() + " - Primary locale to "
                    + primaryLocaleCode + " & Secondary locale to " + secondaryLocalesCode);

            // Only this boolean decides success; the secure setting and device locale steps below
            // run either way.
            boolean success = localeSettingManager.updateAlexaLocaleContentProvider(locale);

            // Write the requested primary locale before checking the result.
            Settings.Secure.putString(secureSettingsHelper.mContext.getContentResolver(),
                    "device_primary_locale", primaryLocaleCode);

            // Updates the device locale.
            Locale currentDevLocale = Locale.getDefault();
            // Compared with Locale.getDefault(), so setLocale runs only when the device locale
            // would change; a request for the current locale skips it.
            Locale newDevLocale = locale.primaryLocale;
            if (!newDevLocale.equals(currentDevLocale)) {
                LauncherLibrary.i("LocaleSettingManager", "Setting device locale to " + newDevLocale);
                localeSettingManager.mGenericSettings.setLocale(newDevLocale);
            }

            // Records a counter keyed alexa_locale_update_passed, then builds the profile value
            // before reporting success.
            if (success) {
                MinervaMetricHelper.recordCounterMetrics(context, "5f68roj5", "g5kl/2/02330400",
                        "prefUserCounter", Collections.singletonList(
                                Pair.create("prefUserKey", "alexa_locale_update_passed")));

                List<Locale> unsupportedLocales = LocaleUtils.VOICEVIEW_UNSUPPORTED_LANGUAGE_STRINGS;
                // The stored profile value combines the primary and secondary locales.
                StringBuilder localeCodes = new StringBuilder(primaryLocaleCode);
                // Without secondary locales the profile value is the primary tag alone; with a
                // secondary code X it becomes, e.g., "en-US/X".
                if (secondaryLocalesCode != null) {
                    localeCodes.append("/");
                    localeCodes.append(secondaryLocalesCode);
                }
                // primaryLocaleCode is reused to hold the combined value, which the profile insert
                // below reads.
                primaryLocaleCode = localeCodes.toString();
                // Success is reported before the profile write below runs.
                callback.onExecuteSuccess();
            } else {
                // On failure the counter key is alexa_locale_update_failed, and primaryLocaleCode
                // keeps only the primary tag.
                MinervaMetricHelper.recordCounterMetrics(context, "5f68roj5", "g5kl/2/02330400",
                        "prefUserCounter", Collections.singletonList(
                                Pair.create("prefUserKey", "alexa_locale_update_failed")));
                callback.onExecuteFailed();
            }

            // Runs after either outcome; for PROFILE_SWITCH nothing is stored, otherwise the
            // failure path stores just the primary tag, e.g. "en-US".
            if (mUpdateMode != UpdateMode.PROFILE_SWITCH) {
                ProfileSettingHelper.insertProfileSetting(
                        SettingKey.LOCALE.name(), primaryLocaleCode);
            }
        }
    };
}
