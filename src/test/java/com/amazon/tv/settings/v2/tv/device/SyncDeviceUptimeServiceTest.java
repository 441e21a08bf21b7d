/*
 * Checks the job service that keeps a running uptime total in SystemUptimePrefs. There,
 * UPTIME_SINCE_BOOT holds the uptime at the last run and TOTAL_SYSTEM_UPTIME holds the sum so far.
 * runScheduledJob schedules the job through Utils, confirms the pending job names
 * SyncDeviceUptimeService, then builds the service and starts the job directly. Because the
 * service writes on its own thread, runScheduledJob polls until the boot mark changes. The tests
 * cover a normal run, a run after a reboot, and two runs on one service instance.
 */
package com.amazon.tv.settings.v2.tv.device;

import static org.junit.Assert.assertEquals;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.amazon.tv.settings.v2.tv.device.details.DeviceUptimeHelper;
import com.amazon.tv.settings.v2.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The daily uptime job adds the time since its last run to the device's total uptime. */
@RunWith(RobolectricTestRunner.class)
public class SyncDeviceUptimeServiceTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = mContext.getSharedPreferences("SystemUptimePrefs", Context.MODE_PRIVATE);

    private long runScheduledJob() throws Exception {
        Utils.scheduleSyncDeviceUptimeJob(mContext, true);
        JobInfo job = mContext.getSystemService(JobScheduler.class).getPendingJob(Utils.JOB_ID_SYNC_DEVICE_UPTIME);
        assertEquals(SyncDeviceUptimeService.class.getName(), job.getService().getClassName());

        // the job's thread writes the total, then the boot mark: the mark's change says both are in
        long before = mPrefs.getLong("UPTIME_SINCE_BOOT", 0L);
        // The job gets null parameters, and the service instance comes from Robolectric rather
        // than from the scheduler.
        Robolectric.buildService(SyncDeviceUptimeService.class).create().get().onStartJob(null);
        // 200 polls of 25 ms cap the wait at 5 s. If the mark never moves, the stored total is
        // returned anyway and the caller's assertion fails.
        for (int i = 0; i < 200 && mPrefs.getLong("UPTIME_SINCE_BOOT", 0L) == before; i++) {
            Thread.sleep(25);
        }
        return mPrefs.getLong("TOTAL_SYSTEM_UPTIME", 0L);
    }

    @Test
    public void addsTheUptimeSinceTheLastRun() throws Exception {
        long now = SystemClock.uptimeMillis();
        // Worked case: the mark is 15 000 ms before now and the total is 100 000 ms, so the job
        // must store 115 000 ms. Robolectric's uptime clock does not advance while the test
        // sleeps, so the new mark equals now exactly.
        mPrefs.edit().putLong("UPTIME_SINCE_BOOT", now - 15_000L).putLong("TOTAL_SYSTEM_UPTIME", 100_000L).commit();

        assertEquals(115_000L, runScheduledJob());
        assertEquals(now, mPrefs.getLong("UPTIME_SINCE_BOOT", 0L));
    }

    @Test
    public void afterARebootCountsTheWholeUptimePlusTheDrift() throws Exception {
        long now = SystemClock.uptimeMillis();
        // A mark 60 000 ms ahead of the current uptime means the clock has restarted. The whole
        // current uptime plus DRIFT_CORRECTION is then expected on top of 100 000.
        mPrefs.edit().putLong("UPTIME_SINCE_BOOT", now + 60_000L).putLong("TOTAL_SYSTEM_UPTIME", 100_000L).commit();

        assertEquals(100_000L + DeviceUptimeHelper.DRIFT_CORRECTION + now, runScheduledJob());
    }

    @Test
    public void aSecondJobOnTheSameServiceAlsoSavesTheUptime() throws Exception {
        SyncDeviceUptimeService service = Robolectric.buildService(SyncDeviceUptimeService.class).create().get();
        for (int run = 0; run < 2; run++) {
            long now = SystemClock.uptimeMillis();
            mPrefs.edit().putLong("UPTIME_SINCE_BOOT", now - 15_000L).putLong("TOTAL_SYSTEM_UPTIME", 100_000L).commit();
            service.onStartJob(null);
            // Each round polls until the mark equals its own now value.
            for (int i = 0; i < 200 && mPrefs.getLong("UPTIME_SINCE_BOOT", 0L) != now; i++) {
                Thread.sleep(25);
            }
            // Both rounds reset the total to 100 000, so each must add exactly 15 000. The second
            // round shows the same service still saves after its first job.
            assertEquals(115_000L, mPrefs.getLong("TOTAL_SYSTEM_UPTIME", 0L));
        }
    }
}
