/*
 * Listens for a profile-removed broadcast and moves the cleanup off the receiver thread. It takes
 * the profile id from the broadcast, counts the event, and enqueues an explicit PROFILE_REMOVE
 * intent to ProfileRemoveActionService, which deletes that profile's settings.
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
 * Action to be taken on broadcast reception when a profile is removed
 */
@SuppressWarnings({"checkstyle:magicnumber", "checkstyle:requirethis"})
public final class ProfileRemoveReceiver extends BroadcastReceiver {

    public static final String TAG = Utils.getSafeTag(ProfileRemoveReceiver.class.getSimpleName());

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        Log.i(TAG, "Profile Remove broadcast received");

        final String profileId = intent.getStringExtra("PROFILE_ID_EXTRA");

        // A missing id stops here, before the metric is recorded and before any work is queued.
        if (profileId == null) {
            Log.e(TAG, "Profile Id is null; aborting");
            return;
        }

        MinervaMetricHelper.recordCounterMetrics(context, "e363k8q3", "paff/2/03330400", "profileOpCounter",
                Collections.singletonList(Pair.create("profileOpKey", "ProfileRemovedBroadcastReceived")));

        // A fresh intent is built so that only the action and the id reach the service, with
        // nothing else from the incoming broadcast.
        final Intent originalIntent = new Intent();
        originalIntent.setAction("com.amazon.tv.settings.action.PROFILE_REMOVE");
        originalIntent.putExtra("PROFILE_ID_EXTRA", profileId);
        // explicit intent, delivered only to our own service
        originalIntent.setClass(context,ProfileRemoveActionService.class);

        // enqueueWork needs the same job id on every call for a given service; 1012 keeps this
        // work apart from the update service's 1011.
        JobIntentService.enqueueWork(context,ProfileRemoveActionService.class,
                1012, originalIntent);
    }
}
