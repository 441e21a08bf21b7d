/*
 * Tests that the privacy screen shows the documents of a consent service as rows with their status
 * label, and that selecting one starts the view consents action only when online. serve starts a
 * local HTTP server returning one document and writes its address into the pact_documents_url
 * global setting, and open binds the core service before starting the screen, so serve has to run
 * before open. Without serve no document row appears.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy.pactsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import com.amazon.tv.settings.v2.tv.applications.ScreenHost;
import com.amazon.tv.settings.v2.tv.preferences.PreferencesActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Privacy settings (API 34+): the consent documents of the consent service show as rows that open the consents screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PactSettingLayoutTest {
    private HttpServer mServer;

    @Before
    public void setUp() {
        // Each test is a fresh start of the app; the manager keeps the first screen it was made for.
        PactSettingLayoutManager.instance = null;
    }

    @After
    public void tearDown() {
        // Only tests that called serve have a server; stop(0) closes it without waiting for open
        // exchanges.
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    /** The consent document service, a local server whose address is in a setting. */
    private void serve() throws Exception {
        // Port 0 lets the OS pick a free port, read back below for the URL; a backlog of 0 uses
        // the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            // One ACCEPTED document whose ACCEPT action carries the status label Allowed, which
            // the focused row should show.
            byte[] body = ("[{\"documentId\":\"doc-1\",\"name\":\"Voice Recordings\",\"namespaceId\":\"FIRE_TV\","
                    + "\"featureGroup\":\"SETTINGS_V2\",\"responseStatus\":\"ACCEPTED\",\"disclosure\":{"
                    + "\"title\":\"Voice Recordings\",\"shortDescription\":\"How voice recordings are used.\","
                    + "\"actions\":[{\"action\":\"ACCEPT\",\"statusLabel\":\"Allowed\"},"
                    + "{\"action\":\"REJECT\",\"statusLabel\":\"Not allowed\"}]}}]").getBytes(StandardCharsets.UTF_8);
            // Status 200 with the exact body length as the content length; try-with-resources
            // closes the body, which ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        // The root context answers every path, so the /documents suffix is accepted as it stands.
        Settings.Global.putString(ScreenHost.app().getContentResolver(), "pact_documents_url",
                "http://127.0.0.1:" + mServer.getAddress().getPort() + "/documents");
    }

    private static PreferencesActivity open() {
        ScreenHost.bindCore();
        return ScreenHost.start(PreferencesActivity.class, new Intent("com.amazon.device.settings.action.PRIVACY_SETTINGS"));
    }

    @Test
    public void withoutTheServiceNoDocumentShows() {
        assertFalse(ScreenHost.texts(open()).contains("Voice Recordings"));
    }

    @Test
    public void documentRowShowsItsConsentAndOpensTheConsentsScreen() throws Exception {
        serve();
        // The network is reported as connected, which the row needs to open the consents screen;
        // the offline test leaves this out.
        ScreenHost.online();
        PreferencesActivity activity = open();
        // The document row takes focus first, and its focused texts include Allowed, the label of
        // the ACCEPT action that matches responseStatus ACCEPTED.
        List<String> focused = ScreenHost.focused(activity);
        assertEquals("Voice Recordings", focused.get(0));
        assertTrue(focused.toString(), focused.contains("Allowed"));
        // Clearing earlier starts makes getNextStartedActivity return only what the center key
        // starts.
        shadowOf(ScreenHost.app()).clearNextStartedActivities();
        ScreenHost.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent started = shadowOf(ScreenHost.app()).getNextStartedActivity();
        assertEquals("com.amazon.tv.action.VIEW_CONSENTS", started.getAction());
        // DOCUMENT_ID carries the served documentId, and CONSENT_SOURCE marks the settings screen
        // as the caller.
        assertEquals("doc-1", started.getStringExtra("DOCUMENT_ID"));
        assertEquals("SETTINGS", started.getStringExtra("CONSENT_SOURCE"));
    }

    @Test
    public void offlineTheDocumentDoesNotOpen() throws Exception {
        serve();
        PreferencesActivity activity = open();
        shadowOf(ScreenHost.app()).clearNextStartedActivities();
        // Same server as the online test, but without ScreenHost.online the center key starts no
        // activity.
        ScreenHost.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(shadowOf(ScreenHost.app()).getNextStartedActivity());
    }
}
