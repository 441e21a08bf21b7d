/*
 * Robolectric tests of the cache-clearing job. The service reads a JSON configuration from the
 * file URL stored in a global setting, checks free space on the data directory, asks the host
 * application to clear the caches of installed apps, and schedules its next run. The test
 * application implements ClearCacheHelper; it stores the package list it receives and reports
 * success at once. The job finishes asynchronously, so tests poll by idling the main looper and
 * sleeping until the result and the pending job appear. The last test drives scheduling through
 * the boot receiver and the scheduler directly.
 */
package com.amazon.storage.dynamicoffload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.storage.dynamicoffload.service.ClearCacheScheduleReceiver;
import com.amazon.storage.dynamicoffload.service.ClearCacheService;
import com.amazon.storage.dynamicoffload.service.ClearCacheResultCallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(application = ClearCacheJobTest.HostApp.class)
public class ClearCacheJobTest {
    /** The host application clears caches; this one answers success and keeps the request. */
    public static class HostApp extends Application implements ClearCacheHelper {
        /**
         * Declared volatile because it is written by the clearing call and read by the polling
         * test; null means clearing was never requested.
         */
        volatile List<String> cleared;

        @Override
        public void clearCache(List<String> packageNames, ClearCacheCallback callback) {
            // The cast requires the service to pass a ClearCacheResultCallback, and success is
            // reported before this method returns.
            cleared = packageNames;
            ((ClearCacheResultCallback) callback).onSuccess();
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static JobInfo pendingJob(Context context) {
        // Returns the pending job with ID 4001, or null when none is scheduled under that ID.
        return context.getSystemService(JobScheduler.class).getPendingJob(4001);
    }

    @Test
    public void jobClearsCachesOfUnusedAppsFromTheSyncedConfig() throws Exception {
        HostApp app = (HostApp) RuntimeEnvironment.getApplication();
        // Both packages are installed so the service can see them; the config's deny list then
        // excludes the second.
        for (String pkg : new String[] {"com.example.unused", "com.example.keep"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        }
        File config = folder.newFile("clearcache.json");
        Files.write(config.toPath(), ("{\"ClearCacheConfiguration\":{\"unusedDaysBaseline\":30,\"denyList\":[\"com.example.keep\"],"
                + "\"isFeatureSupported\":true,\"freeSpaceThresholdInMB\":500}}").getBytes(StandardCharsets.UTF_8));
        // The setting holds a file URI, so the configuration is read from the temporary file.
        Settings.Global.putString(app.getContentResolver(), "remote_configuration_url", config.toURI().toString());
        // With 4096-byte blocks, 262144 blocks make 1 GB and 2560 free blocks make 10 MB, well
        // under the config's 500 MB threshold.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 2560, 2560); // 1 GB, 10 MB free: below the threshold

        ClearCacheService service = Robolectric.buildService(ClearCacheService.class).create().get();
        // onStartJob is called with null parameters and returns true, so the job goes on working
        // after the call.
        assertTrue(service.onStartJob(null));
        // Polls up to 100 times at 100 ms, about ten seconds, until the host has been asked to
        // clear and the next run is pending.
        for (int i = 0; i < 100 && (app.cleared == null || pendingJob(app) == null); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        assertNotNull(app.cleared);
        assertTrue(app.cleared.contains("com.example.unused"));
        assertFalse(app.cleared.contains("com.example.keep"));
        // The app's own package is installed too, yet it is not in the cleared list.
        assertFalse(app.cleared.contains(app.getPackageName()));
        // The pending job runs ClearCacheService again.
        assertEquals(ClearCacheService.class.getName(), pendingJob(app).getService().getClassName());
    }

    @Test
    public void switchedOffConfigClearsNothingButKeepsTheSchedule() throws Exception {
        HostApp app = (HostApp) RuntimeEnvironment.getApplication();
        File config = folder.newFile("off.json");
        Files.write(config.toPath(), ("{\"ClearCacheConfiguration\":{\"unusedDaysBaseline\":30,\"denyList\":[],"
                + "\"isFeatureSupported\":false,\"freeSpaceThresholdInMB\":500}}").getBytes(StandardCharsets.UTF_8));
        Settings.Global.putString(app.getContentResolver(), "remote_configuration_url", config.toURI().toString());

        assertTrue(Robolectric.buildService(ClearCacheService.class).create().get().onStartJob(null));
        // Only the rescheduled job is awaited here, since nothing should be cleared.
        for (int i = 0; i < 100 && pendingJob(app) == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        assertNotNull(pendingJob(app));
        // With isFeatureSupported false the host is never asked to clear, so cleared stays null.
        assertEquals(null, app.cleared);
    }

    @Test
    public void bootSchedulesOnceAndKeepsAPendingJob() {
        Context app = RuntimeEnvironment.getApplication();
        // Boot completion schedules a persisted job whose minimum latency is the service's
        // next-run delay.
        new ClearCacheScheduleReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        JobInfo first = pendingJob(app);
        assertTrue(first.isPersisted());
        assertEquals(ClearCacheService.NEXT_RUN_DELAY_MS, first.getMinLatencyMillis());

        // With false, the pending latency stays at NEXT_RUN_DELAY_MS even though 5 is passed, and
        // the call still returns true. With true, the latency becomes 5 ms.
        assertTrue(ClearCacheJobScheduler.scheduleJob(app, false, 5L));
        assertEquals(ClearCacheService.NEXT_RUN_DELAY_MS, pendingJob(app).getMinLatencyMillis());
        assertTrue(ClearCacheJobScheduler.scheduleJob(app, true, 5L));
        assertEquals(5L, pendingJob(app).getMinLatencyMillis());
    }
}
