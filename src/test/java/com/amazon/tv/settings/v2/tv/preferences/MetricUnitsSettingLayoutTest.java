/*
 * Uses a local HTTP server as the device preferences service. GET answers with one device entry,
 * in imperial units, for a given serial, and each PUT body is queued. serve also sets the service
 * URL setting and a purchase country, registers an account with attributes and installs one
 * package, so the screen's conditions for the switch hold. openAndFetch polls until the activity
 * has fetched the preferences. The tests find the switch with node id 1 and click it. A PUT with
 * metric units should follow when the served serial matches the device, and nothing when it does
 * not.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.RegistrationType;
import com.amazon.identity.auth.device.storage.LocalDataStorageV3;
import com.amazon.tv.settings.v2.tv.accounts.AccountHelpers;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;
import com.amazon.tv.settingslib.Layout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Metric units (node 1): shown once the account's Alexa preferences are fetched; the switch sends the
 * changed units to the device preferences service (a local server, its address from a setting).
 */
@RunWith(RobolectricTestRunner.class)
public class MetricUnitsSettingLayoutTest {
    private HttpServer mServer;
    /**
     * A blocking, thread-safe queue, because the handler runs on the server's thread while the
     * test waits for bodies with a timeout.
     */
    private final BlockingQueue<String> mPuts = new LinkedBlockingQueue<>();

    /** Each test is a fresh start of the app: the account store and manager it keeps are made again. */
    @Before
    @After
    public void freshAccounts() {
        // Static state, cleared before and after each test.
        LocalDataStorageV3.sInstance = null;
        AccountHelpers.sAccountManager = null;
    }

    @After
    public void tearDown() {
        // Every test calls serve(), so the server is always set here.
        mServer.stop(0);
    }

    /** The service answers with the preferences of the device with this serial number. */
    private void serve(String serial) throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String body = "{}";
            // A PUT's body is queued and answered with "{}"; any other method gets the preference
            // list.
            if (exchange.getRequestMethod().equals("PUT")) {
                mPuts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else {
                // One entry in Fahrenheit and imperial units, so the switch starts off and
                // clicking it turns it on.
                body = "{\"devicePreferences\":[{\"deviceSerialNumber\":\"" + serial
                        + "\",\"temperatureScale\":\"FAHRENHEIT\",\"distanceUnits\":\"IMPERIAL\"}]}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        mServer.start();
        Settings.Global.putString(ScreenHost.app().getContentResolver(), "device_preferences_url",
                "http://127.0.0.1:" + mServer.getAddress().getPort() + "/prefs/");
        // A device bought in the US, with Alexa, registered to a US account.
        Settings.Secure.putString(ScreenHost.app().getContentResolver(), "CountryOfPurchase", "US");
        Bundle attributes = new Bundle();
        attributes.putString("PFM", "ATVPDKIKX0DER");
        attributes.putString("COR", "US");
        Bundle data = new Bundle();
        data.putString("login", "viewer@example.com");
        data.putString("password", "pw");
        data.putBundle("attributes", attributes);
        // get() blocks until registration completes, so the screen sees the account when it opens.
        new MAPAccountManager(ScreenHost.app()).registerAccount(RegistrationType.WITH_LOGIN_CREDENTIALS, data, null).get();
        ScreenHost.install("com.amazon.vizzini", "Alexa");
    }

    private static PreferencesActivity openAndFetch() throws InterruptedException {
        ScreenHost.bindCore();
        PreferencesActivity activity = ScreenHost.start(PreferencesActivity.class,
                new Intent("com.amazon.device.settings.action.PREFERENCES"));
        long end = System.currentTimeMillis() + 5000;
        // Polls up to 5 seconds for the fetched preferences; if the fetch never completes, the
        // activity is returned with the field still null.
        while (System.currentTimeMillis() < end && activity.mAlexaSettings == null) {
            ScreenHost.idle();
        }
        return activity;
    }

    private static Layout.Switch metricSwitch(PreferencesActivity activity) {
        // Returns the first switch with node id 1, or null if the row is absent.
        return Layout.flattenLayoutGetter(activity.mPreferencesLayoutGetter).stream()
                .filter(n -> n instanceof Layout.Switch && ((Layout.Switch) n).mNodeId == 1)
                .map(n -> (Layout.Switch) n).findFirst().orElse(null);
    }

    @Test
    public void switchSendsMetricUnitsToTheService() throws Exception {
        // Build.UNKNOWN is the serial served here as this device's, so the entry matches.
        serve(Build.UNKNOWN);
        PreferencesActivity activity = openAndFetch();
        Layout.Switch row = metricSwitch(activity);
        assertNotNull(row);
        assertEquals("Metric Units", row.getTitle());
        activity.onSwitchClicked(row);
        // Waits up to 5 seconds for the PUT sent on the server's thread.
        String put = mPuts.poll(5, TimeUnit.SECONDS);
        assertNotNull(put);
        assertEquals("CELSIUS", new org.json.JSONObject(put).getString("temperatureScale"));
        assertEquals("METRIC", new org.json.JSONObject(put).getString("distanceUnits"));
    }

    @Test
    public void withoutThisDevicesPreferencesNothingIsSent() throws Exception {
        // A serial that does not match this device, so the fetched list has no entry for it.
        serve("another-device");
        PreferencesActivity activity = openAndFetch();
        Layout.Switch row = metricSwitch(activity);
        assertNotNull(row);
        activity.onSwitchClicked(row);
        // Waits one second and expects no PUT in that time.
        assertNull(mPuts.poll(1, TimeUnit.SECONDS));
    }
}
