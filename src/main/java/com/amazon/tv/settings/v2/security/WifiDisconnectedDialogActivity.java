/*
 * Shows a non-cancelable alert as soon as the activity is created, telling the user the wifi
 * connection was denied, and closes the activity when the user presses its single OK button.
 */
package com.amazon.tv.settings.v2.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.amazon.tv.settings.v2.R;

public class WifiDisconnectedDialogActivity extends Activity{

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AlertDialog.Builder wifiDeniedDialogBuilder = new AlertDialog.Builder(this);
        // Cancelable is off, so a back press or an outside tap cannot dismiss the dialog. The OK
        // button is the only way out, and it finishes the activity.
        wifiDeniedDialogBuilder
                .setTitle(R.string.wifi_denied_dialog_title)
                .setMessage(R.string.wifi_denied_dialog_description)
                .setCancelable(false)
                .setPositiveButton(R.string.button_okay_text, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        final AlertDialog wifiDeniedDialog = wifiDeniedDialogBuilder.create();
        wifiDeniedDialog.show();
    }
}
