/*
 * Tests which intents make AppScanReceiver start AppScanActivity: the external media package load
 * complete action does, a mount does only for an adopted drive's volume, and a mount intent
 * without a storage volume extra starts nothing. The UsbDrive shadow supplies the mounted volume,
 * and setUp declares the external storage feature and clears earlier started activities.
 */
package com.amazon.tv.settings.v2.tv.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.amazon.tv.settings.v2.UsbDrive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A mounted drive with app storage and, once its apps are loaded, the app-scan dialog is told; other mounts are dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbDrive.class)
public class AppScanReceiverTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // A device with a USB port for storage.
        shadowOf(mApp.getPackageManager()).setSystemFeature("com.amazon.capability.external_storage", true);
        // Clearing first makes getNextStartedActivity see only what the receiver starts.
        shadowOf(mApp).clearNextStartedActivities();
    }

    @Test
    public void thePackageLoadReachesTheScanDialog() {
        new AppScanReceiver().onReceive(mApp, new Intent("amazon.intent.action.ACTION_EXTERNAL_MEDIA_PKG_LOAD_COMPLETE"));
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AppScanActivity.class.getName(), started.getComponent().getClassName());
        // The activity is started with the received action copied onto its intent.
        assertEquals("amazon.intent.action.ACTION_EXTERNAL_MEDIA_PKG_LOAD_COMPLETE", started.getAction());
    }

    /** A plain drive holds no apps: its mount isn't scanned (the first-mount dialog stays uncovered); an adopted one's is. */
    @Test
    public void onlyADriveWithAppStorageIsScanned() throws Exception {
        for (boolean adopted : new boolean[] {false, true}) {
            UsbDrive.mount(adopted);
            // Each pass mounts a plain drive, then an adopted one, and takes the first volume the
            // storage manager lists.
            StorageVolume volume = mApp.getSystemService(StorageManager.class).getStorageVolumes().get(0);
            new AppScanReceiver().onReceive(mApp, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(volume.getDirectory()))
                    .putExtra(StorageVolume.EXTRA_STORAGE_VOLUME, volume));
            Intent started = shadowOf(mApp).getNextStartedActivity();
            // A plain drive may start nothing or some other activity, but only an adopted drive
            // may start AppScanActivity.
            assertEquals(adopted, started != null && AppScanActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void aMountWithoutAVolumeIsDropped() {
        // The intent carries no EXTRA_STORAGE_VOLUME, so the receiver has no volume to check and
        // starts nothing.
        new AppScanReceiver().onReceive(mApp, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb"))
                .putExtra("unrelated", 1));
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }
}
