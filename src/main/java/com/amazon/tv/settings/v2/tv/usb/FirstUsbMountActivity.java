/*
 * Shows a one-time explanation dialog the first time USB storage is mounted, offering Continue or
 * Eject. Choosing Eject runs an UnmountStorageTask with this activity as its listener. The
 * activity finishes when the unmount completes or whenever the dialog is dismissed. The mDialog
 * field is set while the dialog is up and cleared on dismiss and in onStop.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.util.ResourceMgr;

public class FirstUsbMountActivity extends Activity implements UnmountStorageTask.IUnmountCompletedListener {

    /**
     * Holds the dialog while it is shown. It is reset to null by the dismiss listener and by
     * onStop, so a non-null value means a dialog is already on screen.
     */
    public AlertDialog mDialog;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (mDialog != null) {
            Log.e("FirstUsbMountActivity", "Already displaying dialog!");
        } else {
            // The URL is looked up by string key and substituted into the formatted first-time
            // message.
            final String msgUrl = ResourceMgr.getInstance(this)
                    .getString("usb_first_time_message_url");
            final String message = ResourceMgr.getInstance(this)
                    .getString(R.string.usb_first_time_message, msgUrl);
            mDialog = builder
                    .setTitle(ResourceMgr.getInstance(this).getString(R.string.usb_first_time_title))
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.continue_label),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(final DialogInterface dialog,
                                        final int which) {
                                    finish();
                                }
                            })
                    .setNegativeButton(getString(R.string.eject_label),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(final DialogInterface dialog,
                                        final int which) {
                                    // The unmount runs in the background. The activity is closed
                                    // later through onUnmountCompleted rather than here.
                                    new UnmountStorageTask(getApplicationContext(),
                                            FirstUsbMountActivity.this).execute();
                                }
                            })
                    .create();

            // Any way the dialog closes (button, back key or cancel from onStop) clears the field
            // and ends the activity, so it never stays open without its dialog.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(final DialogInterface dialogInterface) {
                    mDialog = null;
                    finish();
                }
            });

            mDialog.show();

            // This must come after show(), because the dialog's buttons only exist once it has
            // been set up. Focus lands on Eject by default.
            mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
        }
    }

    @Override
    public final void onStop() {
        if (mDialog != null) {
            // cancel() also fires the dismiss listener, which calls finish() while the activity is
            // stopping.
            mDialog.cancel();
            mDialog = null;
        }
        super.onStop();
    }

    @Override
    public final void onUnmountCompleted() {
        // This is called on the main thread after the background unmount attempt. It is called
        // whether or not a volume was actually unmounted.
        finish();
    }
}
