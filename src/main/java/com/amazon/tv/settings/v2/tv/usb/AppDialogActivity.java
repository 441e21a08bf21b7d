/*
 * Shows a one-button alert saying that apps are unavailable after unsafe storage removal. The
 * plural message is chosen from the count in the "unavailable_app_count" extra, with a separate
 * variant for devices that support SD card storage. The activity lasts only as long as the dialog:
 * pressing OK, dismissing it, or stopping the activity all end it. mDialog also serves as the
 * guard against building a second dialog.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.util.ResourceMgr;

public class AppDialogActivity extends Activity {
    public AlertDialog mDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (this.mDialog != null) {
            Log.e("AppDialogActivity", "Already displaying dialog!");
            return;
        }
        // A missing extra gives 0, which selects the zero plural form of the message.
        int unavailableAppCount = getIntent().getIntExtra("unavailable_app_count", 0);
        String title = ResourceMgr.getInstance(this).getString(R.string.unsafe_removal_title, new Object[0]);
        try {
            String message = DeviceInfo.getInstance().supportsSdCardStorage() ? getResources().getQuantityString(R.plurals.unsafe_removal_message_dev112, unavailableAppCount, Integer.valueOf(unavailableAppCount)) : getResources().getQuantityString(R.plurals.unsafe_removal_message, unavailableAppCount, Integer.valueOf(unavailableAppCount));
            this.mDialog = builder.setTitle(title).setMessage(message).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    AppDialogActivity.this.finish();
                }
            }).create();
            this.mDialog.show();
            // Dismissal by any route, including the cancel in onStop, clears mDialog and finishes
            // the activity.
            this.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    AppDialogActivity.this.mDialog = null;
                    AppDialogActivity.this.finish();
                }
            });
            // -1 is DialogInterface.BUTTON_POSITIVE, and focusing it lets the remote's select key
            // confirm right away. The button only exists once the dialog has been shown, so this
            // call must come after show.
            this.mDialog.getButton(-1).requestFocus();
        } catch (Resources.NotFoundException e) {
            // If a string or plural resource is missing, no dialog appears and finish is never
            // called here.
            Log.w("AppDialogActivity", "Resource Manager could not find the ID. Did not show eject dialog.", e);
        }
    }

    @Override
    public final void onStop() {
        // cancel dismisses the dialog, which fires the dismiss listener above, so the activity
        // also finishes when it stops.
        if (this.mDialog != null) {
            this.mDialog.cancel();
            this.mDialog = null;
        }
        super.onStop();
    }
}
