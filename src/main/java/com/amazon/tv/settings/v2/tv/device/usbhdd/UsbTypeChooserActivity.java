/*
 * Asks the user whether a newly mounted USB drive is to hold recordings or general storage, then
 * passes the choice on and closes. onCreate gets the shared MediaEventsHandler and builds storage
 * volume settings from the "defaultImpl" factory before showing a dialog that cannot be cancelled.
 * The recordings button hands the activity to MediaEventsHandler.handleMediaMountedForHdd. The
 * storage button resolves the removable volume's USB port sysfs path and passes it to
 * handleExternalStorage. Each button records one counter metric, tagged with a different
 * usbTypeKey value, and then finishes the activity.
 */
package com.amazon.tv.settings.v2.tv.device.usbhdd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.widget.Button;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.usb.MediaEventsHandler;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.StorageVolumeSettings;

import java.util.Collections;

public class UsbTypeChooserActivity extends Activity {

    public static final String TAG = Utils.getSafeTag("UsbTypeChooserActivity");

    /**
     * Shared singleton; the storage button reads its removable volume cache and fills that cache
     * when it is empty.
     */
    public MediaEventsHandler mMediaEventsHandler;
    /**
     * Built in onCreate and used only by the storage button.
     */
    public StorageVolumeSettings storageVolumeSettings;
    /**
     * Kept so that its negative button can be looked up after show().
     */
    public AlertDialog mDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_type_chooser);
        mMediaEventsHandler = MediaEventsHandler.getInstance();
        FireTvSysappsLibFactory sysappsLibFactory = FireTvSysappsLibFactory.getInstance("defaultImpl");
        storageVolumeSettings = sysappsLibFactory.createVolumeSettings(getApplicationContext());
        final String title = getString(R.string.usb_type_chooser_title);
        final String message = getString(R.string.usb_type_chooser_message);
        mDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNeutralButton(R.string.usb_type_recordings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "clicked on Use for Recording button");
                        MediaEventsHandler.handleMediaMountedForHdd(UsbTypeChooserActivity.this);
                        // Both buttons send the same counter name; only the usbTypeKey value tells
                        // a recordings choice apart from a storage choice.
                        MinervaMetricHelper.recordCounterMetrics(UsbTypeChooserActivity.this,
                                "yvrymjv6",
                                "36lt/2/02330400",
                                "usbTypeCounter",
                                Collections.singletonList(Pair.create(
                                        "usbTypeKey",
                                        "MediaMountedHybridHdd")));
                        // The dialog is not cancelable, so the back key does not close it; a
                        // button press is the only path that ends the activity.
                        UsbTypeChooserActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.usb_type_storage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "clicked on Use for Storage button");
                        // Lazily resolve the removable storage volume
                        if (mMediaEventsHandler.mExternalStorage == null) {
                            // Stored on the shared handler, so later callers reuse the resolved
                            // volume rather than querying it again.
                            mMediaEventsHandler.mExternalStorage =
                                    mMediaEventsHandler.mStorageVolumeSettings.getRemovableStorageVolume();
                        }
                        String path = mMediaEventsHandler.mExternalStorage.getUsbPortSysPath();
                        // The sysfs path of the drive's port and the value 2 go to the sysapps
                        // storage settings, which act on the drive.
                        storageVolumeSettings.handleExternalStorage(path, 2);
                        MinervaMetricHelper.recordCounterMetrics(UsbTypeChooserActivity.this,
                                "yvrymjv6",
                                "36lt/2/02330400",
                                "usbTypeCounter",
                                Collections.singletonList(Pair.create(
                                        "usbTypeKey",
                                        "MediaMountedHybridNormal")));
                        UsbTypeChooserActivity.this.finish();
                    }
                })
                .create();
        mDialog.show();
        // The dialog's buttons exist only after it has been shown, so this lookup must follow
        // show(); focus starts on the storage button.
        Button button = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        button.requestFocus();
    }
}
