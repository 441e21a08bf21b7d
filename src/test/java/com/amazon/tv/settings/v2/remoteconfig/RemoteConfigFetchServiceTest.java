/*
 * Starts RemoteConfigFetchService the way job 1016 would be started and checks it against a local
 * config server. setUp serves a settings config with a 7200 s sync interval, answers 404 for every
 * other config id and records each id requested in mAsked. tearDown stops the server, removes
 * every account and clears the remote configuration manager's static map so synced configs do not
 * carry into the next test. run builds the service, calls onStartJob and, if the job reports work
 * in progress, polls until it finishes.
 */
package com.amazon.tv.settings.v2.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;

import com.amazon.tv.settings.v2.tv.applications.ScreenHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 1016 on a registered device: syncs the configs from the server and schedules its next run by the synced interval. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigFetchServiceTest {
    private final Application mApp = ScreenHost.app();
    /**
     * Copy-on-write because the server thread adds ids while the test reads them.
     */
    private final List<String> mAsked = new CopyOnWriteArrayList<>();
    private HttpServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/config/", exchange -> {
            String id = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/config/".length()), "UTF-8");
            mAsked.add(id);
            boolean settings = id.equals(SettingsConfigProvider.SETTINGS_ARCUS_PARAMS.getProdArn());
            byte[] body = (settings ? "{\"common\": {\"syncIntervalInSeconds\": 7200, \"syncJitterIntervalInSeconds\": 0}}"
                    : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(settings ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        Settings.Global.putString(mApp.getContentResolver(), "remote_configuration_url",
                "http://127.0.0.1:" + mServer.getAddress().getPort() + "/config/{appConfigId}");
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop(0);
        deregisterAll(mApp);
        // The configuration stand-in keeps its managers (and their synced configs) across tests.
        java.lang.reflect.Field managers = com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager.class
                .getDeclaredField("MANAGERS");
        managers.setAccessible(true);
        ((java.util.Map<?, ?>) managers.get(null)).clear();
    }

    /** The sign-in store outlives a test's application: leave the device unregistered. */
    static void deregisterAll(android.content.Context context) throws Exception {
        com.amazon.identity.auth.device.api.MAPAccountManager map = new com.amazon.identity.auth.device.api.MAPAccountManager(context);
        for (String account : new java.util.ArrayList<>(map.getAccounts())) {
            map.deregisterAccount(account, null).get();
        }
    }

    private RemoteConfigFetchService run(boolean expectWork) throws Exception {
        RemoteConfigFetchService job = Robolectric.buildService(RemoteConfigFetchService.class).create().get();
        // Only the job id is given a meaningful value; the other parameters are empty, null or
        // false.
        boolean working = job.onStartJob(new JobParameters(null, null, 1016, new PersistableBundle(), new Bundle(), null,
                0, false, false, false, null, null, null));
        // onStartJob returns true when work continues in the background. In the unregistered case
        // false is expected, which also skips the poll below.
        assertEquals(expectWork, working);
        // Polls up to 100 times, 30 ms apart (about 3 s), for jobFinished. On timeout it falls
        // through and the caller's assertion fails.
        for (int i = 0; working && i < 100 && !shadowOf(job).getIsJobFinished(); i++) {
            Thread.sleep(30);
        }
        // Runs anything the job posted to the main looper before the caller checks the scheduler.
        shadowOf(Looper.getMainLooper()).idle();
        return job;
    }

    @Test
    public void registeredDeviceSyncsAndReschedulesByTheSyncedInterval() throws Exception {
        ScreenHost.register("ann@example.com");
        RemoteConfigFetchService job = run(true);

        assertTrue(shadowOf(job).getIsJobFinished());
        assertTrue(mAsked.contains(SettingsConfigProvider.SETTINGS_ARCUS_PARAMS.getProdArn()));
        // The interval comes from the server's reply, not from a built-in default.
        assertEquals(7200, new SettingsConfigProvider(mApp).getConfig().getCommon().getSyncIntervalInSeconds());
        JobInfo next = mApp.getSystemService(JobScheduler.class).getPendingJob(1016);
        // The next run waits exactly the synced interval, 7200 s = 7,200,000 ms. Exact equality
        // holds because the server set the jitter to 0.
        assertEquals(7200 * 1000L, next.getMinLatencyMillis());
        // Persisted, so the next run is kept across a reboot.
        assertTrue(next.isPersisted());
    }

    @Test
    public void unregisteredDeviceFetchesNothing() throws Exception {
        deregisterAll(mApp);
        // With no account the job reports no work and the server is never asked.
        run(false);
        assertTrue(mAsked.isEmpty());
    }
}
