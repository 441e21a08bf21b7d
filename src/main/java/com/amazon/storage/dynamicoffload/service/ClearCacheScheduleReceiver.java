package com.amazon.storage.dynamicoffload.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.storage.dynamicoffload.ClearCacheJobScheduler;

/**
 * Schedules the first cache-clearing run (job 4001) after boot or an update of this app, unless one is pending;
 * each run then schedules the next.
 */
public class ClearCacheScheduleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.i(ClearCacheService.TAG, "Scheduling cache clearing on " + intent.getAction());
        ClearCacheJobScheduler.scheduleJob(context, false, ClearCacheService.NEXT_RUN_DELAY_MS);
    }
}
