/*
 * Receives the Alexa check-software-update broadcast and hands the work to
 * CheckSoftwareUpdateHandlerService through JobIntentService; a null intent or any other action is
 * only logged as an error.
 */
package com.amazon.tv.settings.v2.alexa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;

public class CheckSoftwareUpdateDirectiveReceiver extends BroadcastReceiver {

    private static final String TAG = Utils.getSafeTag("CheckSoftwareUpdateDirectiveReceiver");

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ((intent != null)
                && ("com.amazon.speech.SoftwareUpdate_CheckSoftwareUpdate".equals(
                        intent.getAction()))) {
            SLog.i(TAG, "onReceive: " + intent.getAction());
            Intent startupIntent = new Intent(context, CheckSoftwareUpdateHandlerService.class);
            // JobIntentService requires every enqueue for one service class to use the same job
            // id, so this value must match any other enqueue of that service.
            JobIntentService.enqueueWork(context, CheckSoftwareUpdateHandlerService.class, 1008,
                    startupIntent);
        } else {
            SLog.e(TAG, "Received null or unsupported intent action.");
        }
    }
}
