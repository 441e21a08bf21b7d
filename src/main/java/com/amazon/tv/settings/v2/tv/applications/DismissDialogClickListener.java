/*
 * Closes the dialog whose button was clicked, whichever button index is passed.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final NetflixHelper helper;

    DismissDialogClickListener(NetflixHelper netflixHelper) {
        this.helper = netflixHelper;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
