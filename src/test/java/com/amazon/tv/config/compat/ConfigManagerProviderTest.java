/*
 * Runs ConfigManagerProvider.init against a local HTTP server answering every path with a fixed
 * JSON body. The remote_configuration_url setting points at that server and keeps an {appConfigId}
 * placeholder. One test checks that the synced DisableApps list replaces the default and that the
 * next sync time follows the body's TTL. The other clears the URL and checks that the default
 * stays and a retry is scheduled near the minimum TTL. Both read the next sync time from default
 * shared preferences under the app config id followed by NextSyncTimeInMillis.
 */
package com.amazon.tv.config.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import com.amazon.tv.config.ArcusConfigManagerSyncTask;
import com.amazon.tv.config.IConfigManager;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerProviderTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private HttpServer server;

    @After
    public void tearDown() {
        // Only tests that call serve start a server; stop(0) closes it without waiting.
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(String json) throws Exception {
        // Port 0 lets the system choose a free port, read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Settings.Global.putString(context.getContentResolver(), "remote_configuration_url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/config/{appConfigId}");
    }

    private SettingStringList initWithDisableApps(String appConfigId) throws Exception {
        // As the app's start does: the settings namespace names the app config that was synced.
        SettingsNamespace.DeviceGlobal.mAppConfigId = appConfigId;
        // The default value, which a failed sync must leave in place.
        SettingStringList disableApps = new SettingStringList("DisableApps", Arrays.asList("com.example.default"));
        ConfigManagerProvider.init(context, appConfigId, new ArrayList<>(Collections.singletonList(disableApps)), null);
        return disableApps;
    }

    @Test
    public void syncedValueReachesTheSetting() throws Exception {
        serve("{\"DisableApps\": [\"com.example.blocked\", \"com.example.other\"], \"TTL\": 180}");
        SettingStringList disableApps = initWithDisableApps("arn:test:synced");

        assertEquals(Arrays.asList("com.example.blocked", "com.example.other"), new ArrayList<>(disableApps.getValue()));
        long nextSync = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("arn:test:syncedNextSyncTimeInMillis", 0L);
        // TTL 180 is read as minutes here: the next sync must be more than 170 minutes away,
        // leaving slack for time spent in the test.
        assertTrue(nextSync > System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(170));
    }

    @Test
    public void failedSyncKeepsTheDefaultAndRetriesAfterTheMinimumTtl() throws Exception {
        // With no URL the sync has nothing to fetch.
        Settings.Global.putString(context.getContentResolver(), "remote_configuration_url", null);
        SettingStringList disableApps = initWithDisableApps("arn:test:failing");

        assertEquals(Collections.singletonList("com.example.default"), new ArrayList<>(disableApps.getValue()));
        // A manager is still registered for the id after the failed sync.
        IConfigManager manager = ConfigManagerProvider.getConfigManager("arn:test:failing", 0L);
        assertNotNull(manager);
        long nextSync = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("arn:test:failingNextSyncTimeInMillis", 0L);
        long minTtl = TimeUnit.MINUTES.toMillis(ArcusConfigManagerSyncTask.MIN_CONFIGURATION_TTL_MINUTES);
        // The five-minute margin allows for time between scheduling the retry and this check.
        assertTrue(nextSync > System.currentTimeMillis() + minTtl - TimeUnit.MINUTES.toMillis(5));
    }
}
