/*
 * Handles the confirm button of the suspend-to-RAM dialog. It closes the dialog, then suspends
 * through the power manager if one was supplied, and otherwise through the bound core service's
 * forceSuspend.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.tv.settings.v2.util.SLog;
import com.android.server.power.AmazonPowerManager;

/**
 * Handle suspend to RAM confirm button click.
 */
public final class SuspendToRamConfirmListener implements DialogInterface.OnClickListener {
    public final SuspendToRamLayout suspendLayout;

    public SuspendToRamConfirmListener(final SuspendToRamLayout suspendToRamLayout) {
        suspendLayout = suspendToRamLayout;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int id) {
        // The dialog is dismissed first, so it closes whichever path follows, including the paths
        // that only log an error.
        suspendLayout.mFindMySTRAlert.dismiss();
        SLog.i(SuspendToRamLayout.TAG, "Device is put to suspend to ram");
        final AmazonPowerManager powerManager = suspendLayout.mAmazonPowerManager;
        // The power manager takes priority; the core service is used only when the power manager
        // is null.
        if (powerManager != null) {
            powerManager.putDeviceToSuspendToRam();
            return;
        }
        try {
            // With no core service, no suspend happens and only an error is logged.
            if (suspendLayout.mSettingsCoreService == null) {
                Log.e(SuspendToRamLayout.TAG,
                        "Could not force suspend. Settings not bound to core service");
                return;
            }
            suspendLayout.mSettingsCoreService.forceSuspend();
            return;
        } catch (RemoteException e) {
            Log.e(SuspendToRamLayout.TAG, "Cannot force suspend", e);
            return;
        }
    }
}
