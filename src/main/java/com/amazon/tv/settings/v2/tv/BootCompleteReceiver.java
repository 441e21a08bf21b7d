/*
 * Runs start-up housekeeping in a fixed sequence: it queues the timezone job that suits the device
 * type, sends a one-time update check if one was remembered, runs the cookie consent step,
 * schedules the periodic wifi validator check, and queues search hint indexing with a delay read
 * from the search config. Only the update check depends on stored state, and that state is cleared
 * once used.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.alexa.TimeZoneSyncService;
import com.amazon.tv.settings.v2.alexa.TimezoneUpdateService;
import com.amazon.tv.settings.v2.remoteconfig.SecurityNotificationsWeblabConfigProvider;
import com.amazon.tv.settings.v2.remoteconfig.SettingsConfigProvider;
import com.amazon.tv.settings.v2.remoteconfig.SettingsSearchConfigProvider;
import com.amazon.tv.settings.v2.search.index.BootIndexingWorker;
import com.amazon.tv.settings.v2.search.models.SettingsSearchConfig;
import com.amazon.tv.settings.v2.security.WifiValidatorConsistencyCheckingWorker;
import com.amazon.tv.settings.v2.tv.device.details.OtaHelper;
import com.amazon.tv.settings.v2.tv.preferences.privacy.CookieConsentUtils;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.concurrent.TimeUnit;

public class BootCompleteReceiver extends BroadcastReceiver {

    public static final String TAG = Utils.getSafeTag("BootCompleteReceiver");

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();

        // For Stark device, system timezone is not configured.
        // Need to configure all timezone pieces on any system start up.
        if (deviceInfo.getDeviceType() == DeviceInfo.DeviceType.STARK) {
            Log.i(TAG, "Device boot completed broadcast received; Starting timezone update "
                    + "service");
            // Uses job ID 1002 for TimezoneUpdateService, the same ID AccountChangeReceiver uses
            // for it.
            Intent timezoneUpdateIntent = new Intent();
            timezoneUpdateIntent.setAction("com.amazon.tv.settings.action.UPDATE_TIMEZONE");
            timezoneUpdateIntent.setClass(context, TimezoneUpdateService.class);
            JobIntentService.enqueueWork(context, TimezoneUpdateService.class, 1002,
                    timezoneUpdateIntent);
        } else {
            Log.i(TimeZoneSyncService.TAG, "Starting timezone sync service");
            Intent timezoneSyncIntent = new Intent(context, TimeZoneSyncService.class);
            JobIntentService.enqueueWork(context, TimeZoneSyncService.class, 1021,
                    timezoneSyncIntent);
        }


        // The remember_system_ota flag defaults to false when absent, so a device that never
        // stored it sends no check.
        boolean checkForUpdates = context.getApplicationContext()
                .getSharedPreferences("settings_ota", Context.MODE_PRIVATE)
                .getBoolean("remember_system_ota", false);
        Log.i(TAG, "Check for updates? " + checkForUpdates);
        if (checkForUpdates) {
            Intent checkUpdates = new Intent(
                    "com.amazon.tv.forcedotaupdater.v2.action.CHECK_FOR_UPDATES");
            // setPackage limits delivery of the broadcast to that one package.
            checkUpdates.setPackage("com.amazon.tv.forcedotaupdater.v2");
            context.sendBroadcast(checkUpdates);
            Log.i(TAG, "Sending CheckForUpdates Broadcast");
            SharedPreferences.Editor prefOta = context.getApplicationContext()
                    .getSharedPreferences("settings_ota", Context.MODE_PRIVATE).edit();
            // Resetting the flag after sending makes the check one-shot: the next boot sends
            // nothing unless the flag is set to true again.
            prefOta.putBoolean("remember_system_ota", false);
            prefOta.apply();
            Log.i(OtaHelper.TAG, "Cleared Prefs");
        }
        CookieConsentUtils.triggerDialogOrSetApsFlags(context);
        SecurityNotificationsWeblabConfigProvider securityNotificationsWeblabConfigProvider =
                new SecurityNotificationsWeblabConfigProvider(context);
        new SettingsConfigProvider(context);
        WifiValidatorConsistencyCheckingWorker.enqueuePeriodicWork(context,
                securityNotificationsWeblabConfigProvider);
        SettingsSearchConfigProvider settingsSearchConfigProvider =
                new SettingsSearchConfigProvider(context);

        SettingsSearchConfig settingsSearchConfig =
                (SettingsSearchConfig) settingsSearchConfigProvider.getConfig();
        // A delay of 30 gives the request an initial delay of 30 seconds; 0 or a negative value
        // adds no delay and the work is eligible at once.
        int delay = settingsSearchConfig.getBootIndexingDelaySeconds();

        WorkRequest.Builder bootIndexingWorkRequestBuilder =
                new OneTimeWorkRequest.Builder(BootIndexingWorker.class);
        if (delay > 0) {
            bootIndexingWorkRequestBuilder.setInitialDelay(delay, TimeUnit.SECONDS);
            Log.i(TAG, "Scheduling boot search hint indexing with " + delay + " seconds delay");
        } else {
            Log.i(TAG, "Scheduling immediate boot search hint indexing");
        }

        // REPLACE cancels any unfinished work under settings_search_indexing_job and enqueues this
        // one, so repeated boot broadcasts leave a single indexing request. The cast is needed
        // because the builder is held as a WorkRequest.Builder, whose build returns a general
        // WorkRequest.
        WorkManager.getInstance(context).enqueueUniqueWork("settings_search_indexing_job",
                ExistingWorkPolicy.REPLACE,
                (OneTimeWorkRequest) bootIndexingWorkRequestBuilder.build());
    }
}
