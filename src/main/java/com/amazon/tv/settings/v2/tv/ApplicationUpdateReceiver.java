/*
 * Runs the same refresh on boot completion and on any other action it receives: it starts the card
 * push service and queues ApplicationUpdateService. Only non-boot actions go on to count the
 * update as a metric and, except on STARK devices, queue the timezone sync service.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.ApplicationUpdateService;
import com.amazon.tv.settings.v2.alexa.TimeZoneSyncService;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Collections;

public class ApplicationUpdateReceiver extends BroadcastReceiver {

    public static final String TAG = Utils.getSafeTag("ApplicationUpdateReceiver");

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        Log.i(TAG, "Refreshing cards on app update or boot.");
        Utils.startCardPushService(context);

        Log.i(TAG, "Starting ApplicationUpdateService.");
        // An empty intent is enough here; ID 1024 must stay fixed for this service class.
        JobIntentService.enqueueWork(context, ApplicationUpdateService.class, 1024, new Intent());

        // The remaining work is only done on application updates, not on boot
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            return;
        }

        MinervaMetricHelper.recordCounterMetrics(context.getApplicationContext(),
                "wvdtkq44", "gken/2/02330400", "userCounter",
                Collections.singletonList(Pair.create("userKey", "app_ota_update")));

        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // Returning here on STARK skips only the timezone sync; the metric above has already been
        // recorded.
        if (deviceInfo.getDeviceType() == DeviceInfo.DeviceType.STARK) {
            return;
        }

        Log.i(TAG, "Receiver to handle application update triggered.");


        Log.i(TimeZoneSyncService.TAG, "Starting timezone sync service");
        Intent timezoneSyncIntent = new Intent(context, TimeZoneSyncService.class);
        // ID 1021 matches the other receivers that queue TimeZoneSyncService.
        JobIntentService.enqueueWork(context, TimeZoneSyncService.class, 1021, timezoneSyncIntent);
    }

}
