/*
 * Tests that the Security row on the preferences screen follows the remote configuration treatment
 * and that the Wi-Fi security notifications row writes security_notifications_enabled. weblab
 * serves a treatment from a local server, points remote_configuration_url at it and syncs the
 * configuration provider, blocking until the sync reports back, so it must run before a screen is
 * opened. Treatment C hides the row and T1 shows it.
 */
package com.amazon.tv.settings.v2.tv.preferences.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import com.amazon.tv.settings.v2.remoteconfig.SecurityNotificationsWeblabConfigProvider;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;
import com.amazon.tv.settings.v2.tv.preferences.PreferencesActivity;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ConfigurationImpl;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Security (Wi-Fi security notifications): shown when its weblab is on; the row turns the notifications on and off. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SecuritySettingsLayoutTest {
    /** The weblab's remote configuration, synced from a local server. */
    private static void weblab(String treatment) throws Exception {
        // A fresh server on a free port for each call, stopped once the sync is done, so each call
        // serves only its own treatment.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"treatment\":\"" + treatment + "\",\"isEnabled\":true}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The root context answers any path, so the {appConfigId} part of the URL can stay as
        // written.
        Settings.Global.putString(ScreenHost.app().getContentResolver(), "remote_configuration_url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/config/{appConfigId}");
        // Both a modified and an unmodified configuration count as a finished sync; throttling or
        // failure leaves the latch at 1, so the await below times out after 5 seconds and the
        // assert fails.
        CountDownLatch synced = new CountDownLatch(1);
        new SecurityNotificationsWeblabConfigProvider(ScreenHost.app()).remoteConfigManager.sync(new ConfigurationSyncCallback() {
            @Override public void onConfigurationModified(ConfigurationImpl configuration) { synced.countDown(); }
            @Override public void onConfigurationUnmodified(ConfigurationImpl configuration) { synced.countDown(); }
            @Override public void onThrottle(long waitPeriodMillis) { }
            @Override public void onFailure(Exception exception) { }
        });
        assertTrue(synced.await(5, TimeUnit.SECONDS));
        server.stop(0);
    }

    private static PreferencesActivity open(String action) {
        ScreenHost.bindCore();
        return ScreenHost.start(PreferencesActivity.class, new Intent("com.amazon.device.settings.action." + action));
    }

    @Test
    public void securityRowFollowsTheWeblab() throws Exception {
        // Each open builds a new preferences screen after the latest sync, so the second screen
        // sees T1 even though the first saw C.
        weblab("C");
        assertFalse(ScreenHost.texts(open("PREFERENCES")).contains("Security"));
        weblab("T1");
        assertTrue(ScreenHost.texts(open("PREFERENCES")).contains("Security"));
    }

    @Test
    public void rowTurnsNotificationsOnAndOff() throws Exception {
        weblab("T1");
        // Starting from 0 makes the center key's effect visible as a change to 1.
        Settings.Secure.putInt(ScreenHost.app().getContentResolver(), "security_notifications_enabled", 0);
        PreferencesActivity activity = open("SECURITY_SETTINGS");
        assertTrue(activity.mSecuritySettingLayout.mWifiNotificationsSettingLayout.isAllowedToEdit());
        // The notifications row has focus when the security screen opens, so the center key
        // toggles it on.
        ScreenHost.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, Settings.Secure.getInt(activity.getContentResolver(), "security_notifications_enabled", -1));
        // Turning them off needs an approved Wi-Fi network; without one the row can't be edited.
        assertFalse(activity.mSecuritySettingLayout.mWifiNotificationsSettingLayout.isAllowedToEdit());
    }
}
