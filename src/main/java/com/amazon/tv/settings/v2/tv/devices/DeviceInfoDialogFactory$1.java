/*
 * Click handler for the dialog's dismiss button: it closes the dialog and then runs the optional
 * follow-up action when one is set.
 */
package com.amazon.tv.settings.v2.tv.devices;

import android.app.AlertDialog;
import android.view.View;

public final class DeviceInfoDialogFactory$1 implements View.OnClickListener {
    public final AlertDialog val$alertDialog;
    public final Runnable val$onClickAction;

    public DeviceInfoDialogFactory$1(AlertDialog alertDialog) {
        this.val$alertDialog = alertDialog;
        this.val$onClickAction = null;
    }

    @Override
    public final void onClick(View view) {
        // Dismissal comes first, so any follow-up action runs with the dialog already closed.
        this.val$alertDialog.dismiss();
        Runnable runnable = this.val$onClickAction;
        if (runnable != null) {
            runnable.run();
        }
    }
}
