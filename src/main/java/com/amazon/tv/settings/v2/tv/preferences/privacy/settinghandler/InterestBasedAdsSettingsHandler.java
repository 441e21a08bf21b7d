package com.amazon.tv.settings.v2.tv.preferences.privacy.settinghandler;

import amazon.app.ads.AdvertisingIdManager;

import android.content.Context;
import android.util.Log;

import com.amazon.adidmanager.manager.AmazonAdIdManager;
import com.amazon.tv.settings.v2.easyupgrade.EUBackupSettingsHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.settinghandler.UpdateTask;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.tv.preferences.privacy.PrivacySettingHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Settings handler for interest-based ads: reads the inverted limit_ad_tracking secure setting and
 * writes through AmazonAdIdManager on Streamline FOS builds, or through the AdvertisingIdManager
 * system service otherwise. Only asynchronous updates are supported.
 */
public final class InterestBasedAdsSettingsHandler implements SettingHandler {
    /**
     * Replaced on every Streamline update; each callback acts on its own manager, not this field.
     */
    public AmazonAdIdManager mAmazonAdIdManager;
    /**
     * Set under the handler lock just before the task runs and copied by the task at its start,
     * so each update makes its backup decision with its own mode.
     */
    public UpdateMode mUpdateMode;
    public static final String TAG = Utils.getSafeTag("InterestBasedAdsSettingsHandler");

    public final UpdateTask mUpdateTask =
            new UpdateTask() {
                @Override
                public final void execute(
                        Context context, Object input, UpdateTask.Callback callback) {
                    // The caller must pass a Boolean; any other type throws ClassCastException on
                    // the executor thread and no callback fires.
                    final Boolean enabled = (Boolean) input;
                    final UpdateMode updateMode = mUpdateMode;
                    Log.i(TAG, "Update " + SettingKey.INTEREST_BASED_ADS.toString() + " to "
                                    + enabled);

                    // Set the ad tracking setting
                    if (com.amazon.tv.settings.v2.Utils.isStreamlineFOS()) {
                        // Create a CountDownLatch to wait for manager initialization
                        final CountDownLatch latch = new CountDownLatch(1);
                        // The constructor may call onConnected before it returns, before
                        // manager[0] is assigned; the latch makes that callback wait until
                        // the assignment below and countDown have run.
                        final AmazonAdIdManager[] manager = new AmazonAdIdManager[1];
                        manager[0] = new AmazonAdIdManager(context, new AmazonAdIdManager.ServiceStateListener() {
                            @Override
                            public void onConnected() {
                                // If onConnected runs synchronously inside the constructor on this
                                // same thread, await can never be released and times out after 10
                                // seconds.
                                try {
                                    // Wait for up to 10 seconds
                                    if (!latch.await(10, TimeUnit.SECONDS)) {
                                        Log.e(TAG, "Timeout waiting for manager initialization");
                                        // The manager is left connected on the timeout and
                                        // interrupt paths; only the success path disconnects.
                                        callback.onExecuteFailed();
                                        return;
                                    }
                                } catch (InterruptedException e) {
                                    Log.e(TAG, "Interrupted waiting for manager", e);
                                    callback.onExecuteFailed();
                                    return;
                                }
                                Log.i(TAG, "AmazonAdIdManager.onConnected; setting ad tracking");
                                manager[0].setAdvertisingTracking(enabled);
                                // Success is reported before disconnecting and before the backup,
                                // so the broadcast and caller callback precede both.
                                callback.onExecuteSuccess();
                                manager[0].disconnectFromService();
                                // back up the new value unless it came from an easy upgrade restore
                                if (updateMode != UpdateMode.EASYUPGRADE) {
                                    Log.i(TAG, "adverid calling EUBackupSettingsHelper.backupSetting");
                                    EUBackupSettingsHelper.backupSetting(
                                            "setting_interest_based_ads",
                                            enabled.toString(),
                                            SettingKey.INTEREST_BASED_ADS);
                                }
                            }
                            @Override
                            public void onDisconnected() {
                                Log.i(TAG, "AmazonAdIdManager.onDisconnected");
                            }
                        });
                        mAmazonAdIdManager = manager[0];
                        // Released only after the constructor returns and the field is assigned,
                        // which is what onConnected waits for.
                        latch.countDown();
                    } else {
                        AdvertisingIdManager advertisingIdManager =
                                (AdvertisingIdManager)
                                        context.getSystemService(
                                                "AdvertisingIdManagerService");
                        // The service may be absent on a device; failure is reported and no backup
                        // happens.
                        if (advertisingIdManager == null) {
                            Log.e(TAG, "Error setting Limit Ad Tracking value in"
                                            + " AdvertisingIdManager");
                            callback.onExecuteFailed();
                        } else {
                            // for AdvertisingIdManager the flag is "limit tracking"
                            // which is the opposite of "interest based ads"
                            advertisingIdManager.setLimitAdTracking(!enabled);
                            // back up the new value unless it came from an easy upgrade restore
                            if (updateMode != UpdateMode.EASYUPGRADE) {
                                EUBackupSettingsHelper.backupSetting(
                                    "setting_interest_based_ads",
                                    enabled.toString(),
                                    SettingKey.INTEREST_BASED_ADS);
                            }
                            callback.onExecuteSuccess();
                        }
                    }
                }
            };

    /**
     * Returns true when limit_ad_tracking is 0. The default of 1 means an unset value reads as
     * limited, so interest-based ads off.
     */
    @Override
    public Object getSetting(Context context) {
        final SecureSettingsHelper settingsHelper = new SecureSettingsHelper(context);
        final int limitedAdTracking =
                settingsHelper.readIntFromSettingsDb(
                        1,
                        "limit_ad_tracking");
        return limitedAdTracking == 0;
    }

    @Override
    public void getSettingAsync(Context context, GetSettingCallback callback) {
        // Only the synchronous getSetting is supported.
        throw new UnsupportedOperationException("Handler doesn't support async get operation");
    }

    @Override
    public boolean updateSetting(
            Context context, Object input, UpdateMode updateMode, Integer settingVersion) {
        // Updates must go through updateSettingAsync because the Streamline path completes on a
        // service connection callback.
        throw new UnsupportedOperationException(
                "Handler doesn't support synchronous update operation.");
    }

    @Override
    public void updateSettingAsync(
            Context context, Object input, UpdateMode updateMode, UpdateSettingCallback callback) {
        final Boolean enabled = (Boolean) input;
        // Stored in a field rather than passed to the task; it is set under the handler lock on
        // the executor thread just before the task runs.
        UpdateTask.Callback updateTaskCallback =
                new UpdateTask.Callback() {
                    @Override
                    public void onExecuteSuccess() {
                        PrivacySettingHelper.broadcastPrivacySettingChange(
                                context,
                                "advertisingIdApp",
                                "interestBasedAds",
                                String.valueOf(enabled ? 1 : 0));
                        // A null callback is allowed; the broadcast still goes out.
                        if (callback != null) {
                            callback.onUpdateSuccess();
                        }
                    }

                    @Override
                    public void onExecuteFailed() {
                        if (callback != null) {
                            callback.onUpdateFailed();
                        }
                    }
                };
        // Runs off the caller's thread; the result arrives only through updateTaskCallback.
        SettingHandlerThreadFactory.EXECUTOR.execute(
                () -> {
                    synchronized (this) {
                        mUpdateMode = updateMode;
                        mUpdateTask.execute(context, enabled, updateTaskCallback);
                    }
                });
    }
}
