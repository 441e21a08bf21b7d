/*
 * Cancels the dialog on any click, whatever the button position, so the dialog's cancel handling
 * runs rather than a plain dismiss.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.DialogInterface;

final class DialogCancelClickListener implements DialogInterface.OnClickListener {

    DialogCancelClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int position) {
        dialogInterface.cancel();
    }

}
