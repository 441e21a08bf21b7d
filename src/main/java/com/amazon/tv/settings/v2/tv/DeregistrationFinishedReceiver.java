/*
 * Records that account deregistration finished during a factory reset, stops listening for that
 * broadcast, and continues the reset on the owning service if the remotes are already wiped.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class DeregistrationFinishedReceiver extends BroadcastReceiver {
    private final FactoryResetService factoryResetService;

    public DeregistrationFinishedReceiver(FactoryResetService factoryResetService) {
        this.factoryResetService = factoryResetService;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (Log.isLoggable(FactoryResetService.TAG, Log.DEBUG)) {
            Log.d(FactoryResetService.TAG,
                    "onReceive: amazon.tv.oobe.extras.deregistrationFinished");
        }
        factoryResetService.mAccountDeregistered = true;
        // The timeout in FactoryResetService only unregisters while mAccountDeregistered is false,
        // because this receiver has already removed itself and a second unregister would throw.
        factoryResetService.unregisterReceiver(factoryResetService.mDeregistrationFinishedReceiver);
        Log.i(FactoryResetService.TAG, "Account deregistered");
        // If the wipe is still pending, onRemoteWiped continues the reset later, since it checks
        // mAccountDeregistered.
        if (factoryResetService.mControllerWiped) {
            factoryResetService.notifyPartnerServicesAndMasterClear();
        }
    }
}
