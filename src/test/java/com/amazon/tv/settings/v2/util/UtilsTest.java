/*
 * Tests three Utils helpers: scheduling the remote-config fetch job, recognizing a restorable
 * boolean string, and making a session id. The scheduling test reads the pending job back from
 * JobScheduler by Utils.JOB_ID_REMOTE_CONFIG_FETCH and compares its minimum latency. That shows
 * whether a later call kept or replaced the earlier job.
 */
package com.amazon.tv.settings.v2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.amazon.tv.settings.v2.job.JobParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Both fields are set as each test instance is built, from the application Robolectric
     * prepared for that test.
     */
    private final JobScheduler mScheduler = mContext.getSystemService(JobScheduler.class);

    @Test
    public void remoteConfigFetchKeepsPendingJobUnlessForced() {
        // Schedules the job with a 5000 ms minimum latency.
        Utils.scheduleRemoteConfigFetchJob(mContext, JobParams.builder().minLatencyInMillis(5000).build(), false);
        // An unforced schedule (the app-update path) leaves the pending sync as it is.
        Utils.scheduleRemoteConfigFetchJob(mContext, JobParams.builder().minLatencyInMillis(9000).build(), false);
        // The unforced 9000 ms call did not replace it, so 5000 is still pending.
        assertEquals(5000, mScheduler.getPendingJob(Utils.JOB_ID_REMOTE_CONFIG_FETCH).getMinLatencyMillis());
        // The service's own reschedule is forced and replaces it.
        Utils.scheduleRemoteConfigFetchJob(mContext, JobParams.builder().minLatencyInMillis(9000).isPersisted(true)
                .networkType(JobInfo.NETWORK_TYPE_ANY).build(), true);
        // After the forced call, the pending job holds the new 9000 ms latency.
        JobInfo job = mScheduler.getPendingJob(Utils.JOB_ID_REMOTE_CONFIG_FETCH);
        assertEquals(9000, job.getMinLatencyMillis());
        // The pending job targets RemoteConfigFetchService.
        assertEquals("com.amazon.tv.settings.v2.remoteconfig.RemoteConfigFetchService", job.getService().getClassName());
    }

    @Test
    public void onlyTrueOrFalseIsARestorableBoolean() {
        // Matching ignores case: "TRUE" is accepted.
        assertTrue(Utils.isValidBoolean("TRUE"));
        assertTrue(Utils.isValidBoolean("false"));
        // A numeric "1" is not accepted as a boolean.
        assertFalse(Utils.isValidBoolean("1"));
        // Null gives false instead of throwing.
        assertFalse(Utils.isValidBoolean(null));
    }

    @Test
    public void sessionIdIsStablePerCustomer() {
        // The same input gives the same id on a second call.
        String id = Utils.generateSessionId("amzn1.account.TEST");
        assertEquals(id, Utils.generateSessionId("amzn1.account.TEST"));
        // The id has the form three digits, seven digits, seven digits, joined by dashes.
        assertTrue(id.matches("\\d{3}-\\d{7}-\\d{7}"));
        // A null customer gives DEFAULT_SESSION_ID.
        assertEquals(Utils.DEFAULT_SESSION_ID, Utils.generateSessionId(null));
    }
}
