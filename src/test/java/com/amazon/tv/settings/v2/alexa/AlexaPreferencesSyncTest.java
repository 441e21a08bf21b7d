/*
 * Runs the time zone and postal code services against a local HTTP server that mimics the device
 * preferences endpoint, so every test goes through a real network exchange. setUp starts the
 * server on a free port, points the device_preferences_url global setting at it, records this
 * device's serial and registers an account; tearDown stops the server, removes every account and
 * restores the JVM default time zone. The server keeps each non-GET request in mPuts for the push
 * tests to inspect, and answers 401 when a request has no Cookie header. await polls a condition
 * while draining the main looper, because the services finish their work off the test thread.
 */
package com.amazon.tv.settings.v2.alexa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.amazon.tv.settings.v2.tv.applications.ScreenHost;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The Alexa device preferences (HTTP, with the account's cookies): time zone pulled to and pushed from the device. */
@RunWith(RobolectricTestRunner.class)
public class AlexaPreferencesSyncTest {
    private final Application mApp = ScreenHost.app();
    private final TimeZone mZone = TimeZone.getDefault();
    /**
     * Holds each non-GET request as "path body csrf=header". It is copy-on-write because the
     * server thread appends while the test thread reads.
     */
    private final List<String> mPuts = new CopyOnWriteArrayList<>();
    private HttpServer mServer;
    /**
     * The handler reads this on every request, so a test that reassigns it changes which entry the
     * reply carries for the serial named here.
     */
    private String mSerial;

    @Before
    public void setUp() throws Exception {
        // JobIntentService keeps one enqueuer per service (with its JobScheduler) across tests.
        java.lang.reflect.Field enqueuers = android.support.v4.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        // Port 0 lets the OS pick a free port, and the real port is read back when building the
        // URL below.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/prefs/", exchange -> {
            boolean get = exchange.getRequestMethod().equals("GET");
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (!get) {
                mPuts.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8) + " csrf=" + exchange.getRequestHeaders().getFirst("csrf"));
            }
            // Built again on each request, so it always carries the current mSerial. The first
            // entry belongs to another device, so a service has to pick its own entry by serial
            // and not by position.
            byte[] body = ("{\"devicePreferences\": [{\"deviceSerialNumber\": \"other\", \"timeZoneId\": \"Asia/Tokyo\"},"
                    + " {\"deviceSerialNumber\": \"" + mSerial + "\", \"timeZoneId\": \"Europe/Berlin\", \"postalCode\": \"98109\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            // A GET gets a body of known length, and any other method gets -1, meaning no body.
            // Without a Cookie header the status is 401, so a sync that sends no account cookies
            // fails.
            exchange.sendResponseHeaders(cookie == null ? 401 : 200, get ? body.length : -1);
            if (get) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Closing ends the exchange even for a PUT, whose response body stream is never
            // opened.
            exchange.close();
        });
        mServer.start();
        Settings.Global.putString(mApp.getContentResolver(), "device_preferences_url",
                "http://127.0.0.1:" + mServer.getAddress().getPort() + "/prefs/");
        // Set after the server starts, but the handler only reads it while answering a request, so
        // every reply uses the real serial.
        mSerial = Build.getSerial();
        // the device's host: its country of purchase, WorkManager (the manifest's startup provider), an account
        Settings.Secure.putString(mApp.getContentResolver(), "CountryOfPurchase", "US");
        // getInstance throws IllegalStateException until WorkManager has been initialized, so it
        // is only initialized here when nothing earlier in the process has done so.
        try {
            WorkManager.getInstance(mApp);
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(mApp, new Configuration.Builder().build());
        }
        ScreenHost.register("ann@example.com");
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop(0);
        // the sign-in store outlives a test's application: leave the device unregistered
        com.amazon.identity.auth.device.api.MAPAccountManager map = new com.amazon.identity.auth.device.api.MAPAccountManager(mApp);
        for (String account : new java.util.ArrayList<>(map.getAccounts())) {
            map.deregisterAccount(account, null).get();
        }
        TimeZone.setDefault(mZone);
    }

    /**
     * Polls up to 100 times, 30 ms apart (about 3 s at most), and drains the main looper each time
     * so posted callbacks run. On timeout it returns quietly and leaves the failure to the
     * caller's assertion.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signInPullsTheAlexaTimeZoneToTheDevice() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/UTC"));
        // The account-added broadcast should make a receiver enqueue the sync job, and idling the
        // main looper delivers it.
        mApp.sendBroadcast(new Intent("com.amazon.dcp.sso.action.account.added"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("sign-in queues the time zone sync",
                mApp.getSystemService(JobScheduler.class).getPendingJob(1021));

        // The queued job is only checked, never run, so the service's work method is called
        // directly with an empty intent.
        Robolectric.buildService(TimeZoneSyncService.class).create().get().onHandleWork(new Intent());
        // Berlin is the zone the server lists for this serial. Ending up with Tokyo would mean the
        // other device's entry was applied.
        await(() -> TimeZone.getDefault().getID().equals("Europe/Berlin"));
        assertEquals("Europe/Berlin", TimeZone.getDefault().getID());
    }

    @Test
    public void updateServicePushesTheDeviceTimeZoneToAlexa() throws Exception {
        // Denver differs from the server's Berlin, so the service has a change to push.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Denver"));
        TimezoneUpdateService service = Robolectric.buildService(TimezoneUpdateService.class).create().get();
        service.onHandleWork(new Intent("com.amazon.tv.settings.action.UPDATE_TIMEZONE"));
        await(() -> !mPuts.isEmpty());

        assertEquals(1, mPuts.size());
        // Splitting at the first space yields the path, then the body with its csrf suffix.
        String[] put = mPuts.get(0).split(" ", 2);
        assertEquals("/prefs/" + mSerial, put[0]);
        // lastIndexOf cuts off the appended " csrf=" suffix, leaving just the JSON the service
        // sent.
        JSONObject sent = new JSONObject(put[1].substring(0, put[1].lastIndexOf(" csrf=")));
        assertEquals("America/Denver", sent.getString("timeZoneId"));
        // The header must be all digits. A request without it would be recorded as "csrf=null" and
        // fail this match.
        assertTrue("a PUT carries a CSRF token", put[1].matches(".* csrf=\\d+"));
    }

    @Test
    public void nonMemberPostalCodeIsKeptEncryptedOnTheDevice() throws Exception {
        // Installed before the service runs, because the test expects the postal code to be stored
        // encrypted.
        com.amazon.tv.settings.v2.AndroidKeyStoreProvider.install();
        ZipcodeMigrationService service = Robolectric.buildService(ZipcodeMigrationService.class).create().get();
        service.onHandleWork(new Intent("com.amazon.tv.settings.action.PERSIST_ZIP"));
        await(() -> new ZipcodePersistenceHelper(mApp).getPersistedZipcode() != null);

        assertEquals("98109", new ZipcodePersistenceHelper(mApp).getPersistedZipcode());
        String stored = android.preference.PreferenceManager.getDefaultSharedPreferences(mApp)
                .getString("com.amazon.tv.settings.devicezip.encrypted", "");
        // The raw preference must be non-empty and must not contain the plain digits, which shows
        // the value was stored in encrypted form and not as text.
        assertTrue(stored, !stored.isEmpty() && !stored.contains("98109"));
    }

    @Test
    public void nothingChangesWhenTheServerHasNoEntryForThisDevice() throws Exception {
        // The server now lists entries for "other" and "someone-else". Neither matches
        // Build.getSerial(), so neither service finds an entry for this device.
        mSerial = "someone-else";
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/UTC"));
        TimeZoneSyncService sync = Robolectric.buildService(TimeZoneSyncService.class).create().get();
        sync.onHandleWork(new Intent());
        TimezoneUpdateService update = Robolectric.buildService(TimezoneUpdateService.class).create().get();
        update.onHandleWork(new Intent("com.amazon.tv.settings.action.UPDATE_TIMEZONE"));
        // This only shows that both requests have ended. The sleep and drain that follow give any
        // late time zone change or PUT a chance to appear before the assertions.
        await(() -> sync.mAlexaSettings != null && !sync.mAlexaSettings.mIsFetching
                && update.mAlexaSettings != null && !update.mAlexaSettings.mIsFetching);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Etc/UTC", TimeZone.getDefault().getID());
        assertTrue(mPuts.isEmpty());
    }
}
