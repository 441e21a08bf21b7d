/*
 * Click listener that only dismisses the dialog, whichever button was pressed, and does nothing
 * else.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.content.DialogInterface;

public final class NetflixHelper$2 implements DialogInterface.OnClickListener {
    public NetflixHelper$2() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
