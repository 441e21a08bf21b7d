/*
 * Performs the last step of a factory reset after partner services are handled: it marks the
 * owning FactoryResetService as cleared, releases both of its helpers, cancels the pending
 * timeout, sends the system reset broadcast and stops the service.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.amazon.tv.settings.v2.tv.applications.PackageInstallationReceiver;

public final class FactoryResetCompletion implements
        PackageInstallationReceiver.PackageInstallationListener,
        PartnerFactoryResetHelper.PartnerServicesCallback {

    private final Object factoryResetService;

    public FactoryResetCompletion(Object factoryResetService) {
        this.factoryResetService = factoryResetService;
    }

    @Override
    public void onCompleted() {
        FactoryResetService service = (FactoryResetService) factoryResetService;
        // Repeat calls return here, so the reset broadcast goes out at most once per service
        // instance.
        if (service.mMasterCleared) {
            Log.w(FactoryResetService.TAG, "Duplicated masterClear");
            return;
        }
        service.mMasterCleared = true;
        service.mFactoryResetHelper.cleanUp();
        service.mPartnerFactoryResetHelper.cleanUp();
        // Cancelling the timeout keeps it from calling notifyPartnerServicesAndMasterClear again
        // once the reset is under way.
        service.mHandler.removeCallbacks(service.mTimeoutRunnable);
        final Intent intent;
        // Use MASTER_CLEAR broadcast for older products.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            intent = new Intent("android.intent.action.MASTER_CLEAR");
        } else {
            intent = new Intent("android.intent.action.FACTORY_RESET");
            intent.setComponent(new ComponentName("android",
                    "com.android.server.MasterClearReceiver"));
        }
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        service.sendBroadcast(intent);
        Log.i(FactoryResetService.TAG, "sent broadcast for factory reset");
        Log.i(FactoryResetService.TAG, "Exiting factory reset service");
        // stopForeground(true) also removes the notification posted in onCreate before stopSelf
        // ends the service.
        service.stopForeground(true);
        service.stopSelf();
    }
}
