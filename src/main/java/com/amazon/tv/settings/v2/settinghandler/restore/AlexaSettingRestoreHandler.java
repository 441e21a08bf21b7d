/*
 * Restores backed-up settings that depend on Alexa state; only METRIC_UNITS is acted on. For that
 * key, updateMetricUnitsSetting starts an asynchronous Alexa settings fetch and, on third-party
 * smart TVs, a non-member-mode query. It then blocks the calling thread on a one-count latch for
 * up to ALEXA_SETTINGS_LATCH_TIMEOUT milliseconds. The callbacks write mCachedAlexaSettings and
 * mIsNonMemberMode, and the waiting thread reads both only after the latch is released. The update
 * is applied only when Alexa settings were fetched and the device is not in non-member mode.
 */
package com.amazon.tv.settings.v2.settinghandler.restore;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.NonMemberModeQueryCallback;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.alexa.AlexaSettingHelper;
import com.amazon.tv.settings.v2.alexa.CachedAlexaSettings;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.preferences.settinghandler.MetricUnitsSettingHandler;
import com.amazon.tv.settings.v2.util.Callback;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class AlexaSettingRestoreHandler extends BaseSettingRestoreHandler
    implements SettingRestoreHandler.ISettingRestoreHandler {

    /**
     * In milliseconds; auto-unboxed when passed to CountDownLatch.await.
     */
    public static final Integer ALEXA_SETTINGS_LATCH_TIMEOUT = 2500;

    public final Context mAppContext =
            SettingsApplication.sInstance.getApplicationContext();
    public final ArrayList<RestoreSettingInfo> mRestoreSettingInfoList = new ArrayList<>();

    /**
     * Written on callback threads and read by the waiting thread after await, which the latch
     * orders. It is not reset between calls.
     */
    public boolean mIsNonMemberMode;
    /**
     * Set by a successful fetch. onFailure sets it to null, so after a failed fetch it holds no
     * value from an earlier call.
     */
    public CachedAlexaSettings mCachedAlexaSettings;

    public static final String TAG = Utils.getSafeTag("AlexaSettingRestoreHandler");

    @Override
    public final void addSetting(final RestoreSettingInfo restoreSettingInfo) {
        this.mRestoreSettingInfoList.add(restoreSettingInfo);
    }

    @Override
    public final void restore() {
        SettingKey settingKey;
        UpdateMode updateMode;
        DimensionSettingValue dimensionSettingValue;
        String settingValue;
        for (final RestoreSettingInfo restoreSettingInfo : this.mRestoreSettingInfoList) {
            settingKey = restoreSettingInfo.getSettingKey();
            updateMode = restoreSettingInfo.getUpdateMode();
            dimensionSettingValue = this.getRestoreSettingValue(restoreSettingInfo);
            if (dimensionSettingValue == null) {
                Log.i(TAG, "restore setting : " + settingKey.name() + " value : NOT_FOUND");
            } else {
                settingValue = dimensionSettingValue.getSettingValue();
                try {
                    Log.i(TAG, "restore setting : " + settingKey.name() + " value : " + settingValue);
                    switch (settingKey) {
                        case METRIC_UNITS:
                            if (Utils.isValidBoolean(settingValue)) {
                                // Each METRIC_UNITS entry can block this thread for up to the
                                // latch timeout.
                                this.updateMetricUnitsSetting(Boolean.parseBoolean(settingValue), updateMode);
                            }
                            break;
                        default:
                            // Logs the value, not the key.
                            Log.e(TAG, "Unhandled setting to restore, setting : " + settingValue);
                            break;
                    }
                } catch (final Exception e) {
                    Log.e(TAG, "Exception occurred while restoring setting : " + settingKey.name() + " value : " + settingValue, e);
                }
            }
        }
        this.restoreProfileSettingsToProfilesDb();
    }

    /**
     * Handles updating metric units setting
     *
     * @param settingValue The setting value
     * @param updateMode The UpdateMode
     */
    public final void updateMetricUnitsSetting(final Boolean settingValue, final UpdateMode updateMode) {
        // The cast requires the factory to return a MetricUnitsSettingHandler for this key. A
        // ClassCastException would be caught and logged by restore.
        final MetricUnitsSettingHandler metricUnitsSettingHandler =
                (MetricUnitsSettingHandler) SettingHandlerFactory.getInstance()
                        .getHandler(SettingKey.METRIC_UNITS);

        final AlexaSettingHelper alexaSettingHelper =
                new AlexaSettingHelper();

        // A count of one: exactly one path releases it. Those paths are a fetch failure, a success
        // on a device that is not a third-party TV, or the non-member-mode callback.
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        Log.i(TAG, "Retrieving alexa settings and non-member mode status");

        final NonMemberModeQueryCallback nonMemberModeQueryCallback =
                new NonMemberModeQueryCallback() {
                    @Override
                    public void onNonMemberStatusAvailable(final boolean isNonMemberMode) {
                        AlexaSettingRestoreHandler.this.mIsNonMemberMode = isNonMemberMode;
                        countDownLatch.countDown();
                    }
                };

        alexaSettingHelper.getAlexaSetting(new Callback() {

            @Override
            public void onSuccess(final Object object) {
                AlexaSettingRestoreHandler.this.mCachedAlexaSettings =
                        (CachedAlexaSettings) object;

                if (Utils.is3PSmartTV()) {
                    // For 3P smart TV check for non-member mode as well.
                    AlexaSettingRestoreHandler.this.mIsNonMemberMode = true;
                    Utils.checkNonMemberMode(
                            AlexaSettingRestoreHandler.this.mAppContext,
                            nonMemberModeQueryCallback);
                } else {
                    AlexaSettingRestoreHandler.this.mIsNonMemberMode = false;

                    countDownLatch.countDown();
                }
            }

            @Override
            public void onFailure() {
                // Clears any settings from an earlier call and releases the latch, so the check
                // below skips the update.
                AlexaSettingRestoreHandler.this.mCachedAlexaSettings = null;
                countDownLatch.countDown();
            }
        });

        try {
            Log.i(TAG, "Waiting for retrieving alexa settings and non-member mode status");
            final boolean didCountdown =
                    countDownLatch.await(ALEXA_SETTINGS_LATCH_TIMEOUT, TimeUnit.MILLISECONDS);

            // On a timeout await returns false and nothing is applied, even if a callback fires
            // later.
            if (!didCountdown) {
                Log.e(TAG, "Count down latch timed out; aborting");
                return;
            }
        } catch (final InterruptedException ie) {
            Log.e(TAG, "Exception in the countdown latch", ie);
            return;
        }

        // For example, a third-party TV whose query reports true skips the update. A device that
        // is not a third-party TV, with a successful fetch, applies it.
        if (!this.mIsNonMemberMode && this.mCachedAlexaSettings != null) {
            // The fetched Alexa settings are handed to the handler through its public field before
            // the update runs.
            metricUnitsSettingHandler.mCachedAlexaSettings = this.mCachedAlexaSettings;

            metricUnitsSettingHandler.updateSettingAsync(this.mAppContext, settingValue, updateMode, null);
        }
    }
}
