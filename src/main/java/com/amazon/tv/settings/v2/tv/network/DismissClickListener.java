/*
 * Dialog button listener that closes its dialog and does nothing else.
 */
package com.amazon.tv.settings.v2.tv.network;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final NetworkActivity networkActivity;

    DismissClickListener(NetworkActivity networkActivity) {
        this.networkActivity = networkActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
