/*
 * Button handler for the headset warning that only dismisses the dialog, which then fires the
 * listener that clears mDialog.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.DialogInterface;

public final class DismissDialogOnClickListener implements DialogInterface.OnClickListener {
        public DismissDialogOnClickListener() {
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
        }
    }
