package com.amazon.tv.settings.v2.tv.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Once a drive's apps are loaded, the app-scan dialog is told; a mount without a volume is dropped. */
@RunWith(RobolectricTestRunner.class)
public class AppScanReceiverTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // A device with a USB port for storage.
        shadowOf(mApp.getPackageManager()).setSystemFeature("com.amazon.capability.external_storage", true);
        shadowOf(mApp).clearNextStartedActivities();
    }

    @Test
    public void thePackageLoadReachesTheScanDialog() {
        new AppScanReceiver().onReceive(mApp, new Intent("amazon.intent.action.ACTION_EXTERNAL_MEDIA_PKG_LOAD_COMPLETE"));
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AppScanActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("amazon.intent.action.ACTION_EXTERNAL_MEDIA_PKG_LOAD_COMPLETE", started.getAction());
    }

    @Test
    public void aMountWithoutAVolumeIsDropped() {
        new AppScanReceiver().onReceive(mApp, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb"))
                .putExtra("unrelated", 1));
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }
}
