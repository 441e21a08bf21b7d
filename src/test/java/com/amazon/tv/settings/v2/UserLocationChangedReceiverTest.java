/*
 * Calls UserLocationChangedReceiver.onReceive directly with country and marketplace extras, then
 * checks UserLocationManager, the app's preferences and WeblabManager's treatments. setUp makes
 * sure WorkManager exists. setUp and tearDown both clear the weblab statics, so each test starts
 * with no manager, no clients and no cache folder. Two tests start a local HTTP server that
 * answers weblab assignment requests and point the weblab_service_url global setting at it.
 * treatmentWhenRefreshed polls until the manager's answer matches.
 */
package com.amazon.tv.settings.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.amazon.tv.settings.v2.weblab.WeblabManager;
import com.amazon.tv.util.UserLocationManager;
import com.amazon.weblab.mobile.MobileWeblabClientFactory;
import com.amazon.weblab.mobile.repository.RepositoryFactory;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A location change (country of residence, marketplace) reaches the app's location, is kept, and refreshes the weblab treatments. */
@RunWith(RobolectricTestRunner.class)
public class UserLocationChangedReceiverTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // getInstance throws IllegalStateException while WorkManager is not initialized. Only then
        // is it initialized with a default configuration, because WorkManager refuses a second
        // initialize.
        try {
            WorkManager.getInstance(mApp); // the manifest's startup provider on a device
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(mApp, new Configuration.Builder().build());
        }
        resetWeblab();
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            // Stopping with a delay of 0 frees the port at once; tests that never served leave
            // mServer null.
            mServer.stop(0);
        }
        resetWeblab();
    }

    /** The weblab manager, its client's registration and cache folder outlive a test's application. */
    private static void resetWeblab() {
        WeblabManager.sInstance = null;
        synchronized (MobileWeblabClientFactory.class) {
            // The client map is cleared while holding the factory class's lock.
            MobileWeblabClientFactory.sClients.clear();
        }
        RepositoryFactory.sFolder.clear();
    }

    private static final String WEBLAB = "FTV_SETTINGS_SEARCH_RELEASE_V2_1256578";
    private HttpServer mServer;
    private final List<String> mAsked = new CopyOnWriteArrayList<>();

    /** A weblab service on this machine: T1 for the German marketplace, C elsewhere. */
    private void serveWeblab() throws Exception {
        // Port 0 lets the system choose a free port, and the chosen port is read back from
        // getAddress to build the URL.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Each request's path and body are recorded so a test can check which marketplace was
            // asked for.
            mAsked.add(exchange.getRequestURI().getPath() + " " + request);
            // A body containing A1PA6795UKMFR9 gets T1, and any other body gets C.
            String treatment = request.contains("A1PA6795UKMFR9") ? "T1" : "C";
            byte[] body = ("{\"InvalidWeblabs\": {}, \"Assignments\": {\"" + WEBLAB + "\": {\"Treatment\": \"" + treatment
                    + "\", \"AllocationVersion\": 1, \"MayTrigger\": false}}}").getBytes(StandardCharsets.UTF_8);
            // The fixed length sent is the byte count of the UTF-8 body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        // Requests are expected under this base, for example /weblab/assignments, as the
        // marketplace test checks.
        Settings.Global.putString(mApp.getContentResolver(), "weblab_service_url",
                "http://127.0.0.1:" + mServer.getAddress().getPort() + "/weblab");
    }

    /** The treatment once the manager's background refresh has landed (waits up to 5 s). */
    private String treatmentWhenRefreshed(WeblabManager manager, String expected) throws InterruptedException {
        String treatment = null;
        // The loop polls every 50 ms, up to 100 times, and stops once the expected value is read.
        // It returns the last value read, so a mismatch shows up in the caller's assertion.
        for (int i = 0; i < 100 && !expected.equals(treatment); i++) {
            Thread.sleep(50);
            treatment = manager.getTreatmentAndRecordTrigger(WEBLAB);
        }
        return treatment;
    }

    private void locationChanged(String cor, String pfm) {
        // The location service names no action: it sends to the receiver's component, as here.
        new UserLocationChangedReceiver().onReceive(mApp, new Intent()
                .setComponent(new android.content.ComponentName(mApp, UserLocationChangedReceiver.class))
                .putExtra("countryOfResidence", cor).putExtra("preferredMarketplace", pfm));
        // Work that onReceive posted to the main looper runs before the test reads the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newLocationIsUsedAndKept() {
        locationChanged("CA", "A2EUQ1WTGCTBG2");
        assertEquals("CA", UserLocationManager.getCountryOfResidence());
        assertEquals("A2EUQ1WTGCTBG2", UserLocationManager.getPreferredMarketplace());
        assertEquals("CA", ((SettingsApplication) mApp).mPrefs.getString("countryOfResidence", null));
    }

    @Test
    public void aLocationWithoutMarketplaceIsIgnored() {
        locationChanged("CA", "A2EUQ1WTGCTBG2");
        // With a null marketplace, the earlier CA location stays in place.
        locationChanged("DE", null);
        assertEquals("CA", UserLocationManager.getCountryOfResidence());
    }

    @Test
    public void locationChangeFetchesTheTreatmentsOfTheNewMarketplace() throws Exception {
        serveWeblab();
        WeblabManager manager = WeblabManager.getInstance(mApp);
        // Before the change no German marketplace is sent, so the server answers C.
        assertEquals("C", treatmentWhenRefreshed(manager, "C"));

        locationChanged("DE", "A1PA6795UKMFR9");

        assertEquals("T1", treatmentWhenRefreshed(manager, "T1"));
        // The new marketplace id must appear in the body of an assignments request.
        assertTrue(mAsked.toString(), mAsked.stream().anyMatch(
                r -> r.startsWith("/weblab/assignments ") && r.contains("\"MarketplaceId\":\"A1PA6795UKMFR9\"")));
    }

    @Test
    public void withoutTheServiceTheControlIsAnsweredUntilARefreshSucceeds() throws Exception {
        WeblabManager manager = WeblabManager.getInstance(mApp);
        locationChanged("DE", "A1PA6795UKMFR9");
        // No service is reachable without serveWeblab, so the loop waits up to 5 s for the manager
        // to mark itself stale.
        for (int i = 0; i < 100 && !manager.mIsWeblabStale; i++) {
            Thread.sleep(50);
        }
        assertTrue(manager.mIsWeblabStale);
        // While stale, the manager answers the control treatment C.
        assertEquals("C", manager.getTreatmentAndRecordTrigger(WEBLAB));

        // Once the service is there, a read while stale refreshes, and the next reads get its treatment.
        serveWeblab();
        assertEquals("T1", treatmentWhenRefreshed(manager, "T1"));
    }
}
