/*
 * Receives broadcasts and, unless the device supports hybrid USB ports, passes each intent that
 * carries an action to MediaEventsService, which does the work on a background thread.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;

/**
 * MediaEventsReceiver listens for changes to the USB mass storage device
 */
public class MediaEventsReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag("MediaEventsReceiver");

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Intents without an action are logged and dropped before any forwarding.
        if (intent == null || intent.getAction() == null) {
            Log.e(TAG, "Null intent received; returning");
            return;
        }
        // When hybrid ports are supported, the broadcast is ignored without logging.
        if (!Utils.isUsbHybridPortsSupported(context)) {
            Log.i(TAG, "starting MediaEventsService");
            // Perform the actual work in the worker threads.
            intent.setClass(context, MediaEventsService.class);
            // 1018 is the job ID; JobIntentService requires the same ID on every enqueue for this
            // service.
            JobIntentService.enqueueWork(context, MediaEventsService.class, 1018, intent);
        }
    }
}
