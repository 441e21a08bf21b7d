/*
 * Runs the app's reboot path after a silent A/B OTA under Robolectric. An OTA broadcast reporting
 * the android component as InstallPendingReboot makes the app schedule job 1020. runJob then
 * starts that job by hand, as the system would. Afterwards the tests read the reboot reasons
 * PowerManager recorded and whether job 1020 is pending again. The maintenance window setting and
 * a bound DVR service pick the case: reboot, retry an hour later, or hold while recording.
 */
package com.amazon.tv.settings.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.provider.Settings;

import com.amazon.dcp.ota.OTAController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** After a silent A/B update waits for a reboot, job 1020 reboots the idle device in its maintenance window. */
@RunWith(RobolectricTestRunner.class)
public class ABSilentOTARebootJobTest {
    /**
     * Robolectric gives each test a fresh application, so the scheduler and its pending jobs start
     * empty in every test.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final JobScheduler mScheduler = mApp.getSystemService(JobScheduler.class);

    /** The OTA client reports the OS update installed, pending a reboot; returns the job it scheduled. */
    private void otaPendingReboot() {
        mApp.sendBroadcast(new Intent(OTAController.ACTION_OTA_BROADCAST)
                .putExtra(OTAController.EXTRA_SOFTWARE_COMPONENT_ID, "android")
                .putExtra(OTAController.EXTRA_UPDATE_STATE, "InstallPendingReboot"));
        // The broadcast is delivered on the main looper; idling it runs the receiver before any
        // job is looked for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runJob() throws Exception {
        assertNotNull("the reboot job is scheduled", mScheduler.getPendingJob(1020));
        // Because the job is taken off the queue first, any job 1020 pending afterwards was
        // scheduled again by the job itself.
        mScheduler.cancel(1020); // the system takes it off the queue to run it
        // create() runs onCreate; the idle that follows lets anything it posted to the main looper
        // run before the job starts.
        ABSilentOTARebootJob job = Robolectric.buildService(ABSilentOTARebootJob.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The third argument is the job id, 1020, with empty extras. A true result means the job
        // finishes later, so the loop below waits for jobFinished.
        assertTrue(job.onStartJob(new JobParameters(null, null, 1020, new PersistableBundle(), new Bundle(), null, 0,
                false, false, false, null, null, null)));
        // Polls at most 50 times, 20 ms apart, so about one second, for the job to report it has
        // finished.
        for (int i = 0; i < 50 && !shadowOf(job).getIsJobFinished(); i++) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    private ArrayList<String> reboots() {
        // A copy of the recorded reasons, read fresh at each call.
        return new ArrayList<>(shadowOf(mApp.getSystemService(PowerManager.class)).getRebootReasons());
    }

    @Test
    public void rebootsInTheMaintenanceWindow() throws Exception {
        // The window "0-24" is the case in which the job reboots at once.
        Settings.Global.putString(mApp.getContentResolver(), OTAController.KEY_MAINTENANCE_WINDOW, "0-24");
        otaPendingReboot();
        runJob();
        assertEquals(1, reboots().size());
        assertTrue(reboots().get(0).startsWith("Silent A/B OTA Idle reboot"));
        // After the reboot no retry is left queued.
        assertNull(mScheduler.getPendingJob(1020));
    }

    @Test
    public void outsideTheWindowTriesAgainLater() throws Exception {
        // The window "0-0" is the case in which the job does not reboot.
        Settings.Global.putString(mApp.getContentResolver(), OTAController.KEY_MAINTENANCE_WINDOW, "0-0");
        otaPendingReboot();
        runJob();
        assertTrue(reboots().isEmpty());
        // The job schedules itself again with a delay of 3600 × 1000 ms, one hour.
        assertEquals(3600 * 1000L, mScheduler.getPendingJob(1020).getMinLatencyMillis());
    }

    @Test
    public void aRecordingInProgressHoldsTheReboot() throws Exception {
        Settings.Global.putString(mApp.getContentResolver(), OTAController.KEY_MAINTENANCE_WINDOW, "0-24");
        // The DVR app's service, found by its meta-data, says it is recording.
        ComponentName dvr = new ComponentName("com.example.dvr", "com.example.dvr.UsbService");
        // The package carries one service whose meta-data flag "com.amazon.tv.settings.usb" is
        // true, so the app's package manager query finds it.
        PackageInfo info = new PackageInfo();
        info.packageName = dvr.getPackageName();
        ServiceInfo service = new ServiceInfo();
        service.packageName = dvr.getPackageName();
        service.name = dvr.getClassName();
        service.metaData = new Bundle();
        service.metaData.putBoolean("com.amazon.tv.settings.usb", true);
        info.services = new ServiceInfo[] {service};
        shadowOf(mApp.getPackageManager()).installPackage(info);
        // Binding an intent for that component returns this Binder in place of a running service.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(dvr), dvr,
                new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        reply.writeNoException();
                        // Every call is answered as a successful AIDL reply: 1 (true) for
                        // transaction code 8, 0 for any other code.
                        reply.writeInt(code == 8 ? 1 : 0); // 8: isRecordingInProgress
                        return true;
                    }
                });
        otaPendingReboot();
        runJob();
        assertTrue(reboots().isEmpty());
        // The reboot is held, but job 1020 stays pending, so it is tried again later.
        assertNotNull(mScheduler.getPendingJob(1020));
    }
}
