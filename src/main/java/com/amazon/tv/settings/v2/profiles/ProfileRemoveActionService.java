/*
 * Runs queued background work that deletes stored profile settings from the settings database.
 * PROFILE_REMOVE deletes the rows keyed by one profile id through ProfileSettingHelper.
 * ACCOUNT_REMOVE deletes every PROFILES-dimension row at once. Each branch first records a counter
 * metric that names the trigger, and database errors are logged, not thrown.
 */
package com.amazon.tv.settings.v2.profiles;

import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.support.v4.app.JobIntentService;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Collections;

/**
 * Used to clear all the profile-related data in the DB
 */
@SuppressWarnings({"checkstyle:magicnumber", "checkstyle:requirethis"})
public final class ProfileRemoveActionService extends JobIntentService {

    public static final String TAG = Utils.getSafeTag(ProfileRemoveActionService.class.getSimpleName());

    @Override
    public final void onHandleWork(final Intent intent) {
        final String action = intent.getAction();

        Log.i(TAG, "action = " + action);

        // Work for this action is queued by ProfileRemoveReceiver, which puts the id under
        // PROFILE_ID_EXTRA.
        if ("com.amazon.tv.settings.action.PROFILE_REMOVE".equals(action)) {
            MinervaMetricHelper.recordCounterMetrics(getApplicationContext(), "e363k8q3", "paff/2/03330400",
                    "profileOpCounter", Collections.singletonList(
                            Pair.create("profileOpKey", "ProfileRemoveActionStarted_ProfileRemoved")));

            final String profileId = intent.getStringExtra("PROFILE_ID_EXTRA");
            // clearAllProfileSettings rejects a null id through its NonNull check; the receiver
            // only enqueues non-null ids.
            ProfileSettingHelper.clearAllProfileSettings(profileId);
        } else if ("com.amazon.tv.settings.action.ACCOUNT_REMOVE".equals(action)) {
            MinervaMetricHelper.recordCounterMetrics(getApplicationContext(), "e363k8q3", "paff/2/03330400",
                    "profileOpCounter", Collections.singletonList(
                            Pair.create("profileOpKey", "ProfileRemoveActionStarted_AccountRemoved")));

            try {
                // No dimension key is given, so rows for every profile are removed, not just one
                // profile's rows.
                int rowsAffected = ProfileSettingHelper.mSettingDao.removeSettingsByDimensionType("PROFILES");
                Log.i(ProfileSettingHelper.TAG,
                        "Cleared all profile specific settings; number of settings cleared = " + rowsAffected);
            } catch (SQLiteException ex) {
                // The SQLite failure is swallowed, so the job still completes and is not retried.
                Log.wtf(ProfileSettingHelper.TAG,"Error while clearing profile settings", ex);
            }
        } else {

            // Any other action is logged and dropped without touching the database.
            Log.e(TAG, "Unknown action. Returning.");
        }
    }
}
