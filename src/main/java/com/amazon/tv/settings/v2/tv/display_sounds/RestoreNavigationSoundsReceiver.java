/*
 * Handles a restore-navigation-sounds broadcast by running a few checks and then passing the work
 * to RestoreNavigationSoundsService through JobIntentService. It drops the broadcast if the intent
 * is null, if the device is a smart TV, or if the profiles feature is unsupported. Otherwise it
 * records a counter metric and enqueues an intent that carries the action the service checks.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.v2.tv.device.DeviceCapability;

import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Collections;

public class RestoreNavigationSoundsReceiver
        extends BroadcastReceiver {

    public static final String TAG =
            Utils.getSafeTag("RestoreNavigationSoundsReceiver");

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        Log.i(TAG, "Restore Navigation Sounds broadcast received");
        if (intent == null) {
            Log.e(TAG, "Ignoring; received null intent");
            return;
        }

        if (Utils.isSmartTv(context)) {
            Log.e(TAG, "received broadcast in smart tv device; ignoring");
            return;
        }

        if (!DeviceCapability.isProfilesFeatureSupported()) {
            Log.i(TAG, "Profiles feature not supported; ignoring broadcast");
            return;
        }

        MinervaMetricHelper.recordCounterMetrics(context, "po28gwd8",
                "1vbi/2/06330400", "displayCounter",
                Collections.singletonList(Pair.create("displayKey", "RestoreNavigationSoundsBroadcastReceived")));

        Intent serviceIntent = new Intent();
        serviceIntent.setAction("com.amazon.avls.NAVIGATION_SOUNDS_RESTORE");
        serviceIntent.setClass(context, RestoreNavigationSoundsService.class);
        // JobIntentService requires the same job id, 1015, for every enqueue of this service
        // class. The action set above must match the string that onHandleWork compares, or the
        // service returns without doing anything.
        JobIntentService.enqueueWork(context, RestoreNavigationSoundsService.class, 1015, serviceIntent);
    }
}
