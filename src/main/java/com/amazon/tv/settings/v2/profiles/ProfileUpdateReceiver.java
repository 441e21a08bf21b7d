/*
 * Filters profile-updated broadcasts and queues the matching ones for background handling. A
 * broadcast is accepted only when it carries a profile id and its program id equals the device's
 * default program id, as reported by the profile manager's underlying service. Accepted broadcasts
 * are counted and re-sent as an explicit PROFILE_UPDATE intent to ProfileUpdateActionService.
 */
package com.amazon.tv.settings.v2.profiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Collections;

/**
 * Action to be taken on broadcast reception when an attribute of a profile is updated
 */
@SuppressWarnings({"checkstyle:magicnumber", "checkstyle:requirethis"})
public final class ProfileUpdateReceiver extends BroadcastReceiver {

    public static final String TAG = Utils.getSafeTag(ProfileUpdateReceiver.class.getSimpleName());

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        Log.i(TAG, "Profile Update broadcast received");

        // Uses the PROFILE_ID key here, while the remove flow uses PROFILE_ID_EXTRA.
        final String profileId = intent.getStringExtra("PROFILE_ID");

        if (profileId == null) {
            Log.e(TAG, "Profile Id is null; aborting");
            return;
        }

        final String programId = intent.getStringExtra("PROGRAM_ID");

        // Creates the singleton on first use so that its default program id can be checked.
        final IProfileManager profileManager =
                ProfileManagerFactory.getInstance().getProfileManager();

        // A null program id fails the check first, before equals is called.
        if (programId == null ||
               !programId.equals(((ProfileManager) profileManager).mAmazonProfileManager
                       .getDefaultProgramIdOnDevice())) {

            Log.e(TAG, "Program Id does not match default program; aborting");
            return;
        }

        MinervaMetricHelper.recordCounterMetrics(context, "e363k8q3", "paff/2/03330400",
                "profileOpCounter", Collections.singletonList(
                        Pair.create("profileOpKey", "ProfileUpdateBroadcastReceived")));

        // Only the action and the profile id are carried over; the program id is not needed after
        // the check.
        final Intent originalIntent = new Intent();
        originalIntent.setAction("com.amazon.tv.settings.action.PROFILE_UPDATE");
        originalIntent.putExtra("PROFILE_ID", profileId);
        // explicit intent, delivered only to our own service
        originalIntent.setClass(context, ProfileUpdateActionService.class);

        // The fixed job id 1011 is the same on every call, as enqueueWork requires for a given
        // service.
        JobIntentService.enqueueWork(context, ProfileUpdateActionService.class,
                1011, originalIntent);
    }
}
