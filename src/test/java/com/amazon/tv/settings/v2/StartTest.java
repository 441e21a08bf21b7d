package com.amazon.tv.settings.v2;

import static org.junit.Assert.assertNotNull;

import android.app.job.JobScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start command plays the host: a boot broadcast reaches the app's receivers through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void clearArgs() {
        System.clearProperty("start.args");
    }

    @Test
    public void bootBroadcastSchedulesTheAppsJobs() throws Exception {
        System.setProperty("start.args", "broadcast android.intent.action.BOOT_COMPLETED");
        new Start().run();
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // The cache clearing job (4001) is scheduled by the app's boot receiver.
        assertNotNull(scheduler.getPendingJob(4001));
    }
}
