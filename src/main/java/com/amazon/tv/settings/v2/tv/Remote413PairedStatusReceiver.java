/*
 * Schedules a single Remote413PairedStatusWorker run whenever a broadcast reaches this receiver;
 * the intent's action is not checked.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.amazon.tv.settings.v2.util.Utils;

/**
 * Enqueue one time work request so that Remote413PairedStatusWorker can
 * check if a Remote413 has been paired
 */

public class Remote413PairedStatusReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag(Remote413PairedStatusReceiver.class.getSimpleName());

    @Override
    public final void onReceive(final Context context, Intent intent) {
        Log.i(TAG, "Enqueuing Remote413PairedStatusWorker on receiving BOOT_COMPLETED");
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(Remote413PairedStatusWorker.class).build();

        WorkManager workManager = WorkManager.getInstance(context);

        // The unique name with REPLACE means a second broadcast cancels any pending or running
        // check and queues a new one, so at most one check exists at a time.
        workManager.enqueueUniqueWork(
                "remote_413_paired_status",
                ExistingWorkPolicy.REPLACE,
                request
        );
    }
}
