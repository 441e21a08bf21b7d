/*
 * Dialog click listener whose onClick takes no action, for buttons that need a listener but no
 * behaviour.
 */
package com.amazon.tv.settings.v2.tv.network;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
    final NetworkActivity networkActivity;

    EmptyClickListener(NetworkActivity networkActivity) {
        this.networkActivity = networkActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
