/*
 * Runs on the UI thread after setLocale's update succeeds, posted by onLocaleUpdate. It stores the
 * new setting in the activity's cache, marks the intent for onBackPressed, and counts a metric
 * when only the secondary locales changed. When RRO installation is supported and the system
 * default locale still differs from the new primary locale, it schedules a relaunch of the
 * activity and ends the process. Otherwise it leaves the loading screen for the locale-setting
 * observer to dismiss.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import com.amazon.storage.rro.Utils;
import com.amazon.storage.rro.screen.RROInstallationProgressScreenOnSettingsCore;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.sysappsutilslib.locale.LocaleSetting;

import java.util.Collections;
import java.util.Locale;

final class LocaleUpdateRunnable implements Runnable {
    private final LanguageSelectActivity languageActivity;
    private final LocaleSetting          localeSetting;

    LocaleUpdateRunnable(final LanguageSelectActivity languageActivity,
                         final LocaleSetting localeSetting) {
        this.languageActivity = languageActivity;
        this.localeSetting = localeSetting;
    }

    @Override
    public void run() {
        if (languageActivity.isFinishing()) {
            Log.i(LanguageSelectActivity.TAG,
                    "onLocaleUpdate: Activity is finishing, not updating UI");
            return;
        }

        // Compares primary locales only. For example, en-US with secondary es-US changing to en-US
        // alone gives false and is counted as a secondary-only change.
        boolean localesDiffer =
            !localeSetting.getPrimaryLocale()
                    .equals(languageActivity.mCachedLocaleSetting.getPrimaryLocale());
        // Once cached, any observer notification carrying this same setting compares equal and
        // triggers no refresh.
        languageActivity.mCachedLocaleSetting = localeSetting;
        // onBackPressed reads this extra to decide whether to emit the preferences screen
        // disappear event.
        languageActivity.getIntent().putExtra("isLanguageSelected", true);

        if (!localesDiffer) {
            MinervaMetricHelper.recordCounterMetrics(
                    languageActivity.mContext,
                    "5f68roj5",
                    "g28n/2/02330400",
                    "langSelectCounter",
                    Collections.singletonList(Pair.create(
                            "langSelectKey", "ALEXA_SECONDARY_LOCALE_CHANGE")));

            Log.i(LanguageSelectActivity.TAG, "onLocaleUpdate: Only secondary locale changed");
        }

        if (Utils.isRROInstallationFeatureSupported(languageActivity.mContext)) {
            Locale systemLocale = Locale.getDefault();
            Locale expectedLocale = localeSetting.getPrimaryLocale();

            // A match skips the restart and only logs. A mismatch restarts the whole process.
            boolean localeMismatch = !systemLocale.equals(expectedLocale);

            if (localeMismatch) {
                Log.wtf(LanguageSelectActivity.TAG,
                        "MISMATCH - System locale=" + systemLocale
                                + " doesn't match expected locale=" + expectedLocale
                                + ". Restarting the app.");

                Log.i(LanguageSelectActivity.TAG, "Restarting the app due to locale mismatch.");

                Intent intent =
                        new Intent(languageActivity, LanguageSelectActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                // onCreate in the relaunched activity sees this extra and starts the locale change
                // workflows.
                intent.putExtra("forceCardPushService", true);
                SettingsApplication settingsInstance =
                        SettingsApplication.sInstance;
                // Dismissed here because the process ends below, before the observer could dismiss
                // it.
                RROInstallationProgressScreenOnSettingsCore
                        .dismissLoadingScreen(settingsInstance.getApplicationContext());
                // FLAG_CANCEL_CURRENT replaces any earlier pending relaunch with request code 0,
                // so repeated mismatches leave a single scheduled relaunch.
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(languageActivity, 0, intent,
                                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarm =
                        (AlarmManager) languageActivity.getSystemService(
                                Context.ALARM_SERVICE);
                // The relaunch fires 100 ms later on wall-clock time. finishAffinity and
                // System.exit(0) then end this process, so the static list and flags start fresh
                // in the new one.
                alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                        pendingIntent);

                languageActivity.finishAffinity();
                System.exit(0);
            }

            Log.i(LanguageSelectActivity.TAG, "onLocaleUpdate: Loading screen dismissal "
                    + "delegated to mLocaleSettingObserver.onNewValue()");
        }
    }
};
