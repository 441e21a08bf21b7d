/*
 * Click handler for the dialog's dismiss button: it closes the dialog and then runs the optional
 * follow-up action when one is set.
 */
package com.amazon.tv.settings.v2.tv.devices;

import android.app.AlertDialog;
import android.view.View;

public final class ShortcutsDialogDismissClickListener implements View.OnClickListener {
    public final AlertDialog alertDialog;
    public final Runnable onClickAction;

    public ShortcutsDialogDismissClickListener(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
        this.onClickAction = null;
    }

    @Override
    public final void onClick(View view) {
        // Dismissal comes first, so any follow-up action runs with the dialog already closed.
        this.alertDialog.dismiss();
        Runnable runnable = this.onClickAction;
        if (runnable != null) {
            runnable.run();
        }
    }
}
