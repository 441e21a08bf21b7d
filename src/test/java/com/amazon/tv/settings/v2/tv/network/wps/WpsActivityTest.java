/*
 * Opens the WPS screen through its PIN and push-button actions. A shadow replaces
 * WifiManager.startWps, so the test plays the Wi-Fi service's part by hand. The shadow records the
 * setup mode and the callback. The test then calls onStarted, onSucceeded or onFailed, or sends a
 * connected network-state broadcast, and drains the main looper after each step. After each step
 * it checks the status text and colour, when the activity finishes, and the appear and disappear
 * metrics. The shadow's fields are static and shared across tests. setUp clears the callback and
 * the tracked metrics so each test sees only its own.
 */
package com.amazon.tv.settings.v2.tv.network.wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.android.service.DeviceSystemServices;
import com.amazon.ceviche.Ceviche;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.network.details.WPSDetailsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The WPS screen, opened by its actions, answered the way the Wi-Fi service answers a router's WPS. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = WpsActivityTest.WpsWifiService.class)
public class WpsActivityTest {
    /** The Wi-Fi service while a router runs WPS: it keeps the attempt's callback (the platform of this API level refuses WPS at once). */
    @Implements(WifiManager.class)
    public static class WpsWifiService extends ShadowWifiManager {
        /**
         * Static so the test can reach the callback the activity handed over. It stays null until
         * startWps runs.
         */
        static WifiManager.WpsCallback sCallback;
        /**
         * -1 until the first startWps call; each test reads it right after open(), once the screen
         * has started WPS.
         */
        static int sSetup = -1;

        @Implementation
        protected void startWps(WpsInfo config, WifiManager.WpsCallback callback) {
            sSetup = config.setup;
            sCallback = callback;
        }
    }

    private Application mApp;
    private WPSActivity mActivity;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        DeviceSystemServices.install(mApp);
        Settings.Secure.putString(mApp.getContentResolver(), "CountryOfPurchase", "US");
        WpsWifiService.sCallback = null;
        // The metrics list is shared, so clearing it makes screenEvents() return only this test's
        // events.
        Ceviche.with(mApp).mTracked.clear();
    }

    private void open(String action) {
        mActivity = Robolectric.buildActivity(WPSActivity.class, new Intent(action)
                .putExtra("parent_screen_name", "network_key")).setup().get();
        // The details pane comes up once the focus has settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String status() {
        // Reads the status view through the activity's package-visible fragment field.
        return mActivity.mWPSDetailsFragment.mWPSStatusTextView.getText().toString();
    }

    /** The screen's metrics: each event's kind, screen and properties. */
    private List<String> screenEvents() {
        List<String> out = new ArrayList<>();
        for (Ceviche.TrackedEvent event : Ceviche.with(mApp).mTracked) {
            // Formats each event as kind, screen id and property map. For example, an appear event
            // on the PIN screen with empty properties becomes "appear wps_pin_join_screen {}", and
            // a missing key prints as null.
            out.add(event.kind + " " + event.props.get("screenId") + " " + event.props.get("settingsProperties"));
        }
        return out;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** PIN: the router's PIN is shown, then the connection; the screen leaves a while after connecting. */
    @Test
    public void pinIsShownAndTheScreenLeavesOnceConnected() {
        open("com.amazon.device.settings.action.WPS_PIN");
        // DISPLAY means the device shows a PIN for the user to enter on the router.
        assertEquals(WpsInfo.DISPLAY, WpsWifiService.sSetup);
        WPSDetailsFragment details = mActivity.mWPSDetailsFragment;

        // Plays the service reporting the PIN; the screen should show it both in the PIN view and
        // inside the status message.
        WpsWifiService.sCallback.onStarted("12345670");
        idle();
        assertEquals("12345670", details.mPinTextView.getText().toString());
        assertEquals(mActivity.getString(R.string.network_wifi_wps_onstart_pin, "12345670"), status());

        // Success alone only moves the status to complete. The connected message waits for the
        // network-state broadcast below.
        WpsWifiService.sCallback.onSucceeded();
        idle();
        assertEquals(mActivity.getString(R.string.network_wifi_wps_complete), status());
        // A CONNECTED Wi-Fi NetworkInfo (type TYPE_WIFI, subtype 0, available and connected both
        // true), which is what the screen waits for.
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        mApp.sendBroadcast(connected);
        idle();
        // The expected text uses whatever SSID the shadow manager's connection info reports.
        assertEquals(mActivity.getString(R.string.network_wifi_wps_connected,
                ((WifiManager) mApp.getSystemService(WifiManager.class)).getConnectionInfo().getSSID()), status());
        // Right after connecting the screen is still up; it leaves only after a delay.
        assertFalse(mActivity.isFinishing());
        // Advances the looper's clock by 8 seconds so the delayed finish runs; the test therefore
        // needs the delay to be at most that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(mActivity.isFinishing());
        // Exactly two events in this order, and the disappear event carries the connected state.
        assertEquals(List.of("appear wps_pin_join_screen {}", "disappear wps_pin_join_screen {wps_connection_state=connected}"),
                screenEvents());
    }

    /** Push button: a failure (two routers pushing at once) is shown in the error colour; the screen then leaves. */
    @Test
    public void pushButtonFailureIsShownAsAnError() {
        open("com.amazon.device.settings.action.WPS_PBC");
        assertEquals(WpsInfo.PBC, WpsWifiService.sSetup);

        // Reports the overlap failure, raised when two routers run push-button WPS at once.
        WpsWifiService.sCallback.onFailed(WifiManager.WPS_OVERLAP_ERROR);
        idle();
        assertEquals(mActivity.getString(R.string.network_wifi_wps_failed_overlap), status());
        // Compares the resolved colour value with the text's current colour, so any colour other
        // than the error colour fails.
        assertEquals(mActivity.getColor(R.color.error), mActivity.mWPSDetailsFragment.mWPSStatusTextView.getCurrentTextColor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(mActivity.isFinishing());
        assertEquals(List.of("appear wps_button_join_screen {}", "disappear wps_button_join_screen {wps_connection_state=not_connected}"),
                screenEvents());
    }
}
