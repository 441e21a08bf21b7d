/*
 * Runs ConfigSyncOrchestrator end to end against a local HTTP server that serves the settings app
 * config and fails every other config id. serve points remote_configuration_url at the server,
 * with the config id as the last path segment. syncAll starts a sync on a single-thread executor
 * and blocks until the listener hands over the map of synced configs; the tests check both that
 * map and what SettingsConfigProvider reads afterwards.
 */
package com.amazon.tv.settings.v2.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigSyncOrchestratorTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves settingsConfig for the settings app config; every other config id gets the error status. */
    private void serve(String settingsConfig, int otherStatus) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The id is URL-decoded because it arrives escaped in the path. The prefix is cut by
            // length, so this relies on the path starting with /config/.
            String id = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/config/".length()), "UTF-8");
            // A null settingsConfig makes the settings id fail too, with otherStatus.
            boolean settings = id.equals(SettingsConfigProvider.SETTINGS_ARCUS_PARAMS.getProdArn()) && settingsConfig != null;
            byte[] body = (settings ? settingsConfig : "{}").getBytes(StandardCharsets.UTF_8);
            // Error responses still carry "{}" as their body.
            exchange.sendResponseHeaders(settings ? 200 : otherStatus, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Settings.Global.putString(context.getContentResolver(), "remote_configuration_url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/config/{appConfigId}");
    }

    private HashMap<String, Object> syncAll() throws Exception {
        AtomicReference<HashMap<String, Object>> synced = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // The listener stores the configs and releases the latch, and the test thread waits on
        // that latch.
        new ConfigSyncOrchestrator(context, Executors.newSingleThreadExecutor(), configs -> {
            synced.set(configs);
            done.countDown();
        }, new ConfigRegistry(context)).startSync();
        // The 20 s bound makes a run that never reports fail instead of hanging.
        assertTrue("every provider must report its sync as ended", done.await(20, TimeUnit.SECONDS));
        return synced.get();
    }

    @Test
    public void syncedSettingsConfigReachesTheListenerAndTheReader() throws Exception {
        serve("{\"common\": {\"syncIntervalInSeconds\": 600, \"syncJitterIntervalInSeconds\": 0},"
                + " \"securityNotificationsConfig\": {\"staleNetworksThresholdInMs\": 5000}}", 404);

        Config synced = (Config) syncAll().get("Config");

        assertEquals(600, synced.getCommon().getSyncIntervalInSeconds());
        Config read = new SettingsConfigProvider(context).getConfig();
        assertEquals(5000, read.getSecurityNotificationsConfig().getStaleNetworksThresholdInMs());
    }

    @Test
    public void failedSyncsStillEndTheRunWithDefaults() throws Exception {
        serve(null, 500);

        // When every fetch fails, the listener still fires, with an empty map. The reader then
        // falls back to 24 * 60 * 60 = 86400 s, one day.
        assertTrue(syncAll().isEmpty());
        assertEquals(24 * 60 * 60, new SettingsConfigProvider(context).getConfig().getCommon().getSyncIntervalInSeconds());
    }
}
