/*
 * Broadcast receiver that forwards USB storage intents to UsbEventsIntentService as queued work.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;

public class UsbEventsReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag("UsbEventsReceiver");

    public final void onReceive(Context context, Intent intent) {
        String str = TAG;
        // Intents with no action are dropped, because the filtering below compares the action.
        if (intent == null || intent.getAction() == null) {
            Log.e(str, "Null intent received; returning");
            return;
        }
        Log.i(str, "Intent recieved for action : " + intent.getAction());
        // Without hybrid ports every event goes to the service; on hybrid-port devices only
        // DISK_SCANNED does, for the service's HDD query.
        if (!Utils.isUsbHybridPortsSupported(context) || "android.os.storage.action.DISK_SCANNED".equals(intent.getAction())) {
            Log.i(str, "starting UsbEventsIntentService to handle action : " + intent.getAction());
            // Retargets the received intent at the service class before enqueueing it.
            intent.setClass(context, UsbEventsIntentService.class);
            Log.d(UsbEventsIntentService.TAG, "enqueuing a job");
            // JobIntentService needs the same job ID on every enqueue for a given service class,
            // and 1017 is that fixed ID here.
            JobIntentService.enqueueWork(context, UsbEventsIntentService.class, 1017, intent);
        }
    }
}
