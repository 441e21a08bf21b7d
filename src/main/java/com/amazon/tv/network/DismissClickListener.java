/*
 * Closes whichever dialog owns the button it is attached to when that button is clicked.
 */
package com.amazon.tv.network;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
