/*
 * Click listener that only dismisses the dialog, whichever button was pressed, and does nothing
 * else.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.content.DialogInterface;

public final class NetflixDialogDismissListener implements DialogInterface.OnClickListener {
    public NetflixDialogDismissListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
