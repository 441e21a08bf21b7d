/*
 * Forwards OTA broadcasts and Alexa initiate-update intents to SoftwareUpdateHandlerService,
 * copying the action and any extras so the service can tell the two apart. For OTA broadcasts that
 * report InstallPendingReboot, it also schedules a reboot job unless DeviceConfig.isRseDevice is
 * true.
 */
package com.amazon.tv.settings.v2.alexa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.tv.settings.v2.ABSilentOTARebootJob;
import com.amazon.tv.settings.v2.tv.DeviceConfig;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Arrays;
import java.util.List;

public class SoftwareUpdateReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag("SoftwareUpdateReceiver");

    /**
     * Only these actions are forwarded; a null intent or any other action is logged and dropped.
     */
    public static final List<String> INTENT_ACTION =
        Arrays.asList(
            "com.amazon.dcp.ota.action.OTA_BROADCAST",
            "com.amazon.speech.SoftwareUpdate_InitiateSoftwareUpdate");

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || !INTENT_ACTION.contains(intent.getAction())) {
            SLog.e(TAG, "Received null or unsupported intent action.");
            return;
        }

        SLog.i(TAG, "Received intent action: " + intent.getAction());

        // Dispatch this broadcast to SoftwareUpdateHandlerService, which will ensure processing
        // of all intents sequentialy.
        Intent handlerIntent = new Intent(context, SoftwareUpdateHandlerService.class);
        // The service branches on the action, so the action must be copied; replaceExtras is
        // skipped when there are no extras.
        handlerIntent.setAction(intent.getAction());
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            handlerIntent.replaceExtras(extras);
        }

        // Both actions use the same job id, which enqueueWork expects for one service class, so
        // they are queued to one service.
        SoftwareUpdateHandlerService.enqueueWork(
                context,
                SoftwareUpdateHandlerService.class,
                1009,
                handlerIntent);

        // The reboot job is scheduled here, beside the enqueue, whether or not an initiate request
        // is being tracked.
        if ("com.amazon.dcp.ota.action.OTA_BROADCAST".equals(intent.getAction())) {
            boolean installPending =
                "InstallPendingReboot"
                    .equals(intent.getStringExtra("com.amazon.dcp.ota.updateState"));
            boolean isRseDevice = DeviceConfig.isRseDevice(context);
            // Example: InstallPendingReboot on an Rse device gives true && false, so no job is
            // scheduled.
            installPending = installPending && !isRseDevice;
            if (installPending) {
                SLog.i(
                    TAG,
                    "Received InstallPendingReboot event, scheduling job to tigger reboot when device goes idle");
                ABSilentOTARebootJob.RebootJobScheduler scheduler = new ABSilentOTARebootJob.RebootJobScheduler(context);
                Log.i(ABSilentOTARebootJob.TAG, "scheduling a/b silent ota reboot job");
                scheduler.mJobScheduler.schedule(scheduler.mJobInfo);
            }
        }
    }
}
