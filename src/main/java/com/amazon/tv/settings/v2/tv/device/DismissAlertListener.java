/*
 * Closes the suspend-to-RAM confirmation dialog when its cancel button is pressed, using the
 * dialog stored on the shared SuspendToRamLayout.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.DialogInterface;

/**
 * Handle dismissal of suspend to RAM confirmation dialog.
 */
public final class DismissAlertListener implements DialogInterface.OnClickListener {
    public final SuspendToRamLayout suspendLayout;

    public DismissAlertListener(final SuspendToRamLayout suspendToRamLayout) {
        suspendLayout = suspendToRamLayout;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        // The field is set by onResetToDeepSleepClicked just before the dialog is shown, so it
        // holds this dialog when the button is clicked.
        suspendLayout.mFindMySTRAlert.dismiss();
    }
}
