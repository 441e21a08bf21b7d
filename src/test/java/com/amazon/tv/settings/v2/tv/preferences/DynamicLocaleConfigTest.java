/*
 * Serves a locale list as JSON from a local JDK HttpServer on a free port and points the remote
 * configuration URL setting at it. It then reloads the app's dynamic locale config the way the
 * app's start does. A complete entry should become an offered locale that a change request can
 * apply, and an entry missing keys should be dropped. tearDown stops the server if a test started
 * one.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;
import com.amazon.tv.settings.v2.util.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The dynamic locale list (remote config, a local server here) adds locales the device then offers and applies on request. */
@RunWith(RobolectricTestRunner.class)
public class DynamicLocaleConfigTest {
    private HttpServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            // Stops at once, without waiting for exchanges in progress.
            mServer.stop(0);
        }
    }

    private void serve(String config) throws Exception {
        // Port 0 takes any free port, read back below for the URL, and a backlog of 0 uses the
        // system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            // Every path gets the same body with status 200 and its exact byte length.
            byte[] body = config.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        // The "{appConfigId}" placeholder is left as is; the handler on "/" answers whatever path
        // the loader asks for.
        Settings.Global.putString(ScreenHost.app().getContentResolver(), "remote_configuration_url",
                "http://127.0.0.1:" + mServer.getAddress().getPort() + "/config/{appConfigId}");
    }

    /** Loads the list again, as the app's start does. */
    private static DynamicLocaleConfig load(long waitMs) {
        DynamicLocaleConfig config = SettingsApplication.sInstance.getDynamicLocaleConfig();
        // Emptied first, so the poll below waits for this load rather than ending on entries from
        // an earlier one.
        config.mDynamicLocaleList.clear();
        config.new ArcusLoadTask(config).execute();
        long end = System.currentTimeMillis() + waitMs;
        // Stops as soon as any entry arrives. When the entry is dropped, the list stays empty and
        // the full wait runs.
        while (System.currentTimeMillis() < end && config.getDynamicLocaleList().isEmpty()) {
            ScreenHost.idle();
        }
        return config;
    }

    private static boolean offered(String tag) {
        return Utils.getAllLocales().stream()
                .anyMatch(l -> l.getLocaleSetting().getPrimaryLocale().toLanguageTag().equals(tag));
    }

    @Test
    public void fetchedLocaleIsOfferedAndCanBeApplied() throws Exception {
        serve("{\"DynamicLocaleList\":[{\"primaryLocale\":\"haw-US\",\"title\":\"ʻŌlelo Hawaiʻi\","
                + "\"region\":\"United States\",\"metricName\":\"hawaiian_us\"}]}");
        // Baseline: before the load the locale is not offered.
        assertFalse(offered("haw-US"));
        DynamicLocaleConfig config = load(3000);
        assertEquals("ʻŌlelo Hawaiʻi", config.getDynamicLocaleList().get(0).getTitle());
        assertTrue(offered("haw-US"));
        // Reuses the locale-request helper to show the fetched locale can also be applied.
        assertEquals("haw-US", LocaleChangeRequestReceiverTest.requestAndRead("haw-US", 3000));
    }

    @Test
    public void entryMissingARequiredKeyIsDropped() throws Exception {
        // This entry lacks region and metricName, which the full entry above has.
        serve("{\"DynamicLocaleList\":[{\"primaryLocale\":\"haw-US\",\"title\":\"ʻŌlelo Hawaiʻi\"}]}");
        DynamicLocaleConfig config = load(1000);
        assertTrue(config.getDynamicLocaleList().isEmpty());
        assertFalse(offered("haw-US"));
    }
}
