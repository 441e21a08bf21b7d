/*
 * Checks which broadcasts UsbEventsReceiver hands on as queued jobs, with and without the
 * hybrid-ports system feature. The count comes from the JobScheduler's pending jobs. setUp empties
 * JobIntentService's static enqueuer map by reflection and installs a fresh DeviceInfo, so every
 * test queues against the current scheduler. One test calls UsbEventsIntentService.onHandleWork
 * directly, with the registration and hybrid features on and user setup complete, and expects no
 * broadcast.
 */
package com.amazon.tv.settings.v2.tv.usb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.amazon.tv.config.DeviceInfo;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** USB events go to UsbEventsIntentService (job 1017); on hybrid-port devices only DISK_SCANNED does. */
@RunWith(RobolectricTestRunner.class)
public class UsbEventsReceiverTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // JobIntentService keeps one enqueuer per service (with its JobScheduler) across tests.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // Replaces the shared DeviceInfo with one built on this test's application.
        DeviceInfo.sInstance = new DeviceInfo(mApp, false);
    }

    private int queuedJobs() {
        // Counts every pending job, whatever its id, so the expected values are absolute totals.
        return ((JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size();
    }

    @Test
    public void withoutHybridPortsEveryEventIsQueued() {
        new UsbEventsReceiver().onReceive(mApp, new Intent("android.hardware.usb.action.USB_DEVICE_ATTACHED"));
        // With no hybrid-port feature, a device-attached broadcast queues one job.
        assertEquals(1, queuedJobs());
    }

    @Test
    public void onHybridPortsOnlyDiskScannedIsQueued() {
        shadowOf(mApp.getPackageManager()).setSystemFeature(
                "com.amazon.capability.feature_usb_hybrid_ports_supported", true);
        new UsbEventsReceiver().onReceive(mApp, new Intent("android.hardware.usb.action.USB_DEVICE_ATTACHED"));
        // With the hybrid-port feature on, the same broadcast queues nothing.
        assertEquals(0, queuedJobs());
        new UsbEventsReceiver().onReceive(mApp, new Intent("android.os.storage.action.DISK_SCANNED"));
        // DISK_SCANNED is the event still passed on.
        assertEquals(1, queuedJobs());
    }

    @Test
    public void aDiskScannedBeforeTheHddServiceConnectsIsHandled() {
        shadowOf(mApp.getPackageManager()).setSystemFeature("com.amazon.capability.usb_registration_support", true);
        shadowOf(mApp.getPackageManager()).setSystemFeature(
                "com.amazon.capability.feature_usb_hybrid_ports_supported", true);
        // Marks user setup as complete, so the service does not take a not-yet-set-up path.
        android.provider.Settings.Secure.putInt(mApp.getContentResolver(), "user_setup_complete", 1);
        UsbEventsIntentService service = Robolectric.buildService(UsbEventsIntentService.class).create().get();
        // Called straight on a freshly created service, so no outside service connection has
        // happened before the event arrives.
        service.onHandleWork(new Intent("android.os.storage.action.DISK_SCANNED"));
        // The event is handled without throwing and without sending any broadcast.
        assertEquals(0, shadowOf(mApp).getBroadcastIntents().size());
    }

    @Test
    public void anIntentWithoutActionIsDropped() {
        new UsbEventsReceiver().onReceive(mApp, new Intent());
        // A broadcast with a null action is dropped before anything is queued.
        assertEquals(0, queuedJobs());
    }
}
