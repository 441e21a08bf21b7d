/*
 * Cancel handler for the Dolby confirmation prompt: it closes the dialog without applying the
 * output.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.DialogInterface;

public final class DismissDialogOnClickListenerAlt implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
