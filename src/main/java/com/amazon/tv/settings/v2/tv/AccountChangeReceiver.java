/*
 * Reacts to account sign-in and sign-out broadcasts by queuing follow-up work. Every action,
 * recognised or not, first starts the card push service and finally starts search indexing for the
 * account change. An added account also schedules a config fetch, an immediate default profile
 * update, metric unit and timezone jobs, and either zip code migration or, off the main thread, a
 * non-member zip persist. A removed account queues profile removal and browser reset jobs, clears
 * the stored default profile id and sets a config sync flag to false on a separate thread.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.nonmember.NonMemberMode;
import com.amazon.tv.settings.v2.alexa.ResetDefaultBrowserPrefService;
import com.amazon.tv.settings.v2.alexa.TimeZoneSyncService;
import com.amazon.tv.settings.v2.alexa.TimezoneUpdateService;
import com.amazon.tv.settings.v2.alexa.UpdateMetricUnitsService;
import com.amazon.tv.settings.v2.alexa.ZipcodeMigrationService;
import com.amazon.tv.settings.v2.profiles.ProfileManager;
import com.amazon.tv.settings.v2.profiles.ProfileManagerFactory;
import com.amazon.tv.settings.v2.profiles.ProfileRemoveActionService;
import com.amazon.tv.settings.v2.remoteconfig.SettingsConfigProvider;
import com.amazon.tv.settings.v2.search.index.IndexRequest;
import com.amazon.tv.settings.v2.search.index.SearchIndexingDataWorkersManager;
import com.amazon.tv.settings.v2.search.models.IndexAction;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AccountChangeReceiver extends BroadcastReceiver {

    public static final String TAG = Utils.getSafeTag("AccountChangeReceiver");

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "action = " + action);

        Log.i(TAG, "Pushing cards to CDA on account change");
        Utils.startCardPushService(context);

        if ("com.amazon.dcp.sso.action.account.added".equals(action)) {
            Utils.scheduleRemoteConfigFetchJob(context.getApplicationContext(), true);

            Log.i(TAG, "starting default profile update job immediately");
            // A delay of 0 runs the default profile update without waiting, as the log says.
            Utils.scheduleDefaultProfileUpdateJob(context, 0);

            Intent metricUnitsIntent = new Intent();
            metricUnitsIntent
                    .setAction("com.amazon.tv.settings.action.UPDATE_METRIC_UNITS");
            metricUnitsIntent.setClass(context, UpdateMetricUnitsService.class);
            // JobIntentService needs one fixed job ID per service class across all callers, so
            // 1003 here and the other IDs below must stay the same wherever the same service is
            // queued.
            JobIntentService.enqueueWork(context, UpdateMetricUnitsService.class, 1003,
                    metricUnitsIntent);


            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            // STARK devices get the full timezone update service with ID 1002, as at boot; every
            // other device type gets the sync service with ID 1021, the same pairing
            // BootCompleteReceiver uses.
            if (deviceInfo.getDeviceType() == DeviceInfo.DeviceType.STARK) {
                // For a given account sign-in, the system should automatically be updated with
                // the correct timezone.
                Log.i(TAG, "Account added broadcast received; Starting timezone update service");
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

            // The extras bundle holds a namespace and a nested properties bundle; only when the
            // namespace and the properties' Subject both equal the two literals below is the
            // sign-in treated as a promotion. For example, the right namespace with no properties
            // bundle leaves promotionType null and the flag false.
            boolean isAccountPromotion = false;
            Bundle extras = intent.getBundleExtra("com.amazon.dcp.sso.extra.client_event_context");
            // Both extras and the properties bundle are null-checked. The properties bundle may be
            // missing even when extras are present.
            if (extras != null) {
                String namespace = extras.getString(
                        "com.amazon.dcp.sso.extra.client_event_context.namespace");
                Bundle bundle = extras.getBundle(
                        "com.amazon.dcp.sso.extra.client_event_context.properties");
                String promotionType = bundle != null ? bundle.getString("Subject") : null;
                if ("FireTV".equals(namespace) && "AccountPromotion".equals(promotionType)) {
                    isAccountPromotion = true;
                }
            }

            // A promotion migrates the zip code; any other sign-in only persists it, and only in
            // non-member mode.
            if (isAccountPromotion) {
                Intent zipcodeMigrationIntent = new Intent();
                zipcodeMigrationIntent.setAction("com.amazon.tv.settings.action.MIGRATE_ZIP");
                zipcodeMigrationIntent.setClass(context, ZipcodeMigrationService.class);
                JobIntentService.enqueueWork(context, ZipcodeMigrationService.class, 1004,
                        zipcodeMigrationIntent);
            } else {
                // goAsync keeps the broadcast open after onReceive returns, until
                // pendingResult.finish is called on the executor thread; finish sits outside the
                // if so it runs whether or not the zip intent is queued.
                final PendingResult pendingResult = goAsync();
                AsyncTaskManager.getExecutor(2, false).execute(new Runnable() {
                            @Override
                            public void run() {
                              NonMemberMode nonMemberMode = new NonMemberMode(context);
                              if (nonMemberMode.isNonMemberMode()) {
                                      Intent persistZipIntent = new Intent();
                                      persistZipIntent
                                              .setAction(
                                                      "com.amazon.tv.settings.action.PERSIST_ZIP");
                                      persistZipIntent.setClass(context,
                                              ZipcodeMigrationService.class);
                                      // Uses job ID 1004 like the migration branch, as the same
                                      // service class requires.
                                      JobIntentService.enqueueWork(context,
                                              ZipcodeMigrationService.class, 1004,
                                              persistZipIntent);
                              }
                              pendingResult.finish();
                            }
                        });
            }
        } else if ("com.amazon.dcp.sso.action.account.removed".equals(action)) {
            Intent profileRemoveActionIntent = new Intent();
            profileRemoveActionIntent
                    .setAction("com.amazon.tv.settings.action.ACCOUNT_REMOVE");
            profileRemoveActionIntent.setClass(context, ProfileRemoveActionService.class);
            JobIntentService.enqueueWork(context, ProfileRemoveActionService.class, 1012,
                    profileRemoveActionIntent);

            ProfileManager profileManager = (ProfileManager) ProfileManagerFactory.getInstance()
                    .getProfileManager();
            Log.i(ProfileManager.TAG, "cleared default profile id in shared pref");
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so later reads in this process already see default_profile_id gone.
            SharedPreferences.Editor editor = profileManager.mSharedPreferences.edit();
            editor.remove("default_profile_id");
            editor.apply();

            Intent resetDefaultBrowserIntent = new Intent();
            resetDefaultBrowserIntent
                    .setAction("com.amazon.tv.settings.action.RESET_DEFAULT_BROWSER_PREF");
            resetDefaultBrowserIntent.setClass(context, ResetDefaultBrowserPrefService.class);
            JobIntentService.enqueueWork(context, ResetDefaultBrowserPrefService.class, 1001,
                    resetDefaultBrowserIntent);

            // A fresh single-thread executor runs the one preference write; shutdown right after
            // execute still lets that queued task finish, then the thread ends, and the receiver
            // does not wait for it.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "Setting Arcus config refresh status to false");
                    new SettingsConfigProvider(context);
                    // The false value lands in the default shared preferences on the executor
                    // thread, not on the thread running onReceive.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putBoolean("arcusConfigSyncOnAccountChange", false).apply();
                }
            });
            executor.shutdown();
        }

        // Sits after both branches, so indexing starts for added, removed and any other action
        // alike.
        SearchIndexingDataWorkersManager.getInstance(context.getApplicationContext())
                .startDataIndexingWorkers(
                IndexRequest
                        .builder()
                        .indexAction(IndexAction.INDEX_ALL_INTENT_ACTION_FOR_ACCOUNT_CHANGE)
                        .build());
    }
}
