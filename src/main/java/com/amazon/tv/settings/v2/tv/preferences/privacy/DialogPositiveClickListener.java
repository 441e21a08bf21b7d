/*
 * On click, runs an optional action and then dismisses the dialog; with a null action it only
 * dismisses.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.DialogInterface;

final class DialogPositiveClickListener implements DialogInterface.OnClickListener {

    private final Runnable runnable;

    DialogPositiveClickListener(final Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int position) {
        // The action runs before the dismiss, so it executes while the dialog is still showing.
        if (runnable != null) {
            runnable.run();
        }
        dialogInterface.dismiss();
    }
}
