/*
 * Wraps two newer platform calls so that callers such as ReceiverCompat reach them through one
 * helper.
 */
package com.amazon.identity.auth.device;

import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class ApiModelHelper {
    public static void registerReceiver(AppContext appContext, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // Registers the receiver with RECEIVER_EXPORTED, no broadcast permission and no handler;
        // ReceiverCompat calls this only on API 33 and above.
        appContext.registerReceiver(broadcastReceiver, intentFilter, null, null, Context.RECEIVER_EXPORTED);
    }

    public static void setStorageNotLow(JobInfo.Builder builder, boolean storageNotLow) {
        builder.setRequiresStorageNotLow(storageNotLow);
    }
}
