/*
 * Handles RRO installation events for a language chosen in LanguageSelectActivity. A successful
 * LANGUAGE_SELECT install unregisters the callback and applies the chosen entry through setLocale.
 * A failed one asks the client to restore the previous locale's overlays and stays registered, so
 * the rollback outcome arrives back here under LANGUAGE_SELECT_ROLLBACK. Both rollback outcomes
 * unregister and show an error screen. Every timing metric is measured from the start time taken
 * when the item was clicked.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.os.SystemClock;
import android.util.Log;

import com.amazon.storage.rro.client.RROInstallationStateObserver;
import com.amazon.storage.rro.client.internal.RROServiceClient;
import com.amazon.storage.rro.client.models.InstallReason;
import com.amazon.storage.rro.screen.RROInstallationProgressScreenOnSettingsCore;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.RROMetricsRecorder;
import com.amazon.tv.sysappsutilslib.locale.LocaleInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * RRO installation state callback.
 */
final class RroInstallCallback implements
        RROInstallationStateObserver.StateChangeCallback {
    private final RROInstallationStateObserver observer;
    /**
     * Taken from the current index before the install request, so it names the setting active
     * before the selection.
     */
    private final LocaleInfo rollbackLocale;
    private final Locale chosenLocale;
    private final RROServiceClient client;
    /**
     * An elapsedRealtime value from onSelectionItemClicked. For example, a start of 10000 and a
     * rollback finishing at 14500 record 4500 ms, which includes the time of the failed install.
     */
    private final long startTime;
    private final LanguageSelectActivity languageActivity;

    RroInstallCallback(final LanguageSelectActivity languageActivity,
                       final long startTime,
                       final RROInstallationStateObserver observer,
                       final Locale chosenLocale, final LocaleInfo rollbackLocale,
                       final RROServiceClient client) {
        this.languageActivity = languageActivity;
        this.startTime = startTime;
        this.observer = observer;
        this.chosenLocale = chosenLocale;
        this.rollbackLocale = rollbackLocale;
        this.client = client;
    }

    @Override
    public void onInstallSuccess(final Locale locale, final InstallReason installReason) {
        // A call matches at most one of the two reason checks. Start events and other reasons
        // reach neither branch here.
        if (installReason.equals(InstallReason.LANGUAGE_SELECT)) {
            Log.i(LanguageSelectActivity.TAG,
                    "RROInstallCallback.onInstallSuccessful: Overlay installation completed for "
                            + "locale=" + (languageActivity.mChosenLocaleInfo != null
                            ? languageActivity.mChosenLocaleInfo.getTitle() : "null"));
            RROMetricsRecorder.recordMetricEventForPackage("rroLanguageSelectInstallSuccess",
                    "com.amazon.tv.settings.v2");
            long endTime = SystemClock.elapsedRealtime();
            long totalTime = endTime - startTime;
            RROMetricsRecorder.recordTimingMetricForPackage("rroLanguageSelectTotalInstallationTimeMs",
                    "com.amazon.tv.settings.v2", totalTime);
            Log.i(LanguageSelectActivity.TAG, "Language select RRO installation time: "
                    + totalTime + "ms for locale: " + locale);

            // The locale applied is the activity's mChosenLocaleInfo at this moment, not the
            // locale argument or chosenLocale.
            observer.unRegisterCallbacks();
            languageActivity.setLocale(languageActivity.mChosenLocaleInfo);
        }

        if (installReason.equals(InstallReason.LANGUAGE_SELECT_ROLLBACK)) {
            Log.wtf(LanguageSelectActivity.TAG, "RROInstallCallback.onInstallFailed: "
                    + "RRO rollback completed for locale: " + locale);
            RROMetricsRecorder.recordMetricEventForPackage("rroLanguageSelectRollbackSuccess",
                    "com.amazon.tv.settings.v2");
            long endTime = SystemClock.elapsedRealtime();
            long totalTime = endTime - startTime;
            RROMetricsRecorder.recordTimingMetricForPackage("rroLanguageSelectTotalRollbackTimeMs",
                    "com.amazon.tv.settings.v2", totalTime);
            Log.i(LanguageSelectActivity.TAG, "Language select RRO rollback time: "
                    + totalTime + "ms for locale: " + locale);

            // The error names chosenLocale, the language that failed, not the one the rollback
            // restored.
            observer.unRegisterCallbacks();
            RROInstallationProgressScreenOnSettingsCore
                    .showErrorScreen(languageActivity.mContext, chosenLocale);

            android.content.Context context =
                    languageActivity.mContext.getApplicationContext();
            // The locale change workflows start again once the rollback is in place.
            Utils.startLocaleChangeWorkflows(context);
        }
    }

    @Override
    public void onInstallStart(final Locale locale, final InstallReason installReason) {
        // Only logs and counts. Starts for any reason, rollbacks included, share one metric name.
        Log.i(LanguageSelectActivity.TAG, "RROInstallCallback.onInstallStart: "
                + "Starting Overlay installation for locale= " + locale + " "
                + "with install reason: " + installReason);
        RROMetricsRecorder.recordMetricEventForPackage("rroLanguageSelectInstallStart",
                "com.amazon.tv.settings.v2");
    }

    @Override
    public void onInstallFail(final Locale locale, final InstallReason installReason) {
        if (installReason.equals(InstallReason.LANGUAGE_SELECT)) {
            Log.wtf(LanguageSelectActivity.TAG, "RROInstallCallback.onInstallFailed: "
                    + "Overlay installation failed for locale: "
                    + locale + " will rollback to locale: " + rollbackLocale);
            RROMetricsRecorder.recordMetricEventForPackage("rroLanguageSelectInstallFail",
                    "com.amazon.tv.settings.v2");

            // Rollback to previous locale
            Locale rollbackLanguageLocale = rollbackLocale.getLocaleSetting().getPrimaryLocale();
            // Restores the overlays for the primary locale of the setting in use before the
            // selection. The callback stays registered after a successful submission, so the
            // rollback outcome comes back through this class.
            boolean isSubmitted =
                    client.fixInconsistentRROsForLanguage(rollbackLanguageLocale,
                            InstallReason.LANGUAGE_SELECT_ROLLBACK, new ArrayList<>());

            // If the rollback cannot be submitted, the flow ends here: the time is recorded, the
            // callback unregistered, and the error shown for the failed locale.
            if (!isSubmitted) {
                Log.e(LanguageSelectActivity.TAG, "Failed to submit rollback request.");
                RROMetricsRecorder.recordMetricEventForPackage("rroLanguageSelectRollbackSubmitFail",
                        "com.amazon.tv.settings.v2");
                long endTime = SystemClock.elapsedRealtime();
                long failureTime = endTime - startTime;
                RROMetricsRecorder.recordTimingMetricForPackage("rroLanguageSelectTotalFailureTimeMs",
                        "com.amazon.tv.settings.v2", failureTime);
                Log.i(LanguageSelectActivity.TAG, "Language select RRO failure time: "
                        + failureTime + "ms for locale: " + locale);
                observer.unRegisterCallbacks();
                RROInstallationProgressScreenOnSettingsCore
                        .showErrorScreen(languageActivity.mContext, locale);
            }
        }
        if (installReason.equals(InstallReason.LANGUAGE_SELECT_ROLLBACK)) {
            Log.e(LanguageSelectActivity.TAG, "RROInstallCallback.onInstallFailed: "
                    + "RRO rollback failed for locale: " + locale);
            RROMetricsRecorder.recordMetricEventForPackage("rroLanguageSelectRollbackFail",
                    "com.amazon.tv.settings.v2");
            long endTime = SystemClock.elapsedRealtime();
            long totalTime = endTime - startTime;
            RROMetricsRecorder.recordTimingMetricForPackage("rroLanguageSelectTotalRollbackFailureTimeMs",
                    "com.amazon.tv.settings.v2", totalTime);
            Log.i(LanguageSelectActivity.TAG, "Language select RRO rollback failure time: "
                    + totalTime + "ms for locale: " + locale);

            // With this branch, every rollback outcome ends by unregistering the callback.
            observer.unRegisterCallbacks();
            // Show error screen for rollback failure
            RROInstallationProgressScreenOnSettingsCore
                    .showErrorScreen(languageActivity.mContext, locale);
        }
    }
}
