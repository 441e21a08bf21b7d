/*
 * Robolectric test of the network screen opened by the Ethernet settings action, over a shadowed
 * connectivity manager that reports one connected Ethernet network. The test types five values
 * into the static IP wizard through the focused field, waits for the configuration to reach global
 * settings, then uses Menu and select on the Ethernet pane to forget it. `texts` walks a view tree
 * collecting visible text, and `details` limits that walk to the details pane so the assertions
 * see only what the pane shows.
 */
package com.amazon.tv.settings.v2.tv.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.amazon.android.service.DeviceSystemServices;
import com.amazon.tv.settings.v2.tv.network.details.EthernetDetailsFragment;
import com.amazon.tv.settings.v2.tv.network.wifi.WifiNetworkDelegate;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The network screen with an Ethernet cable in: static IP through the wizard, then forgotten. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class EthernetDetailsTest {
    private Application mApp;
    private NetworkActivity mActivity;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        DeviceSystemServices.install(mApp);
        // Drops the process-wide Wi-Fi delegate so it is built again for this test's application.
        WifiNetworkDelegate.sInstance = null;
        Settings.Secure.putString(mApp.getContentResolver(), "CountryOfPurchase", "US");
        ScreenHost.bindCore();
        // The cable: an Ethernet network the system reports as connected.
        ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
        // The same `Network` object is the key in all three shadow calls, so its info,
        // capabilities and link properties describe one network.
        Network eth = ShadowNetwork.newInstance(100);
        // A connected network of Ethernet type with subtype 0, reported as both available and
        // connected.
        shadowOf(cm).addNetwork(eth, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, true));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        shadowOf(cm).setNetworkCapabilities(eth, caps);
        LinkProperties link = new LinkProperties();
        link.setInterfaceName("eth0");
        shadowOf(cm).setLinkProperties(eth, link);
    }

    private void press(int keyCode) {
        ScreenHost.key(mActivity, keyCode);
    }

    /** What the on-screen keyboard does: fills the focused field and presses Done. */
    private void type(String text) {
        // Acts on whichever view holds focus, so the wizard must have focused an `EditText` first;
        // any other view fails the cast.
        EditText field = (EditText) mActivity.getWindow().getDecorView().findFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void texts(View v, List<String> out) {
        // Only this view's own visibility is checked: the children of a hidden group are still
        // visited.
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private List<String> details() {
        List<String> out = new ArrayList<>();
        texts(mActivity.mSettingsLayoutFragment.mDetailsFragment.getView(), out);
        return out;
    }

    @Test
    public void staticIpIsConfiguredShownAndForgotten() throws Exception {
        mActivity = Robolectric.buildActivity(NetworkActivity.class,
                new Intent("android.settings.ETHERNET_SETTINGS")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Select on the focused Ethernet entry starts the wizard, which focuses its first field.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // In order: address, prefix length, gateway, then two DNS servers. Each `type` presses
        // Done, which moves the wizard to the next field.
        for (String value : new String[] {"192.168.1.50", "24", "192.168.1.1", "8.8.8.8", "8.8.4.4"}) {
            type(value);
        }
        // The core service applies the configuration on its own thread.
        for (int i = 0; i < 50 && Settings.Global.getString(mApp.getContentResolver(), "ethernet_static_ip") == null; i++) {
            // Polls up to 50 times at 20 ms, about 1 s. The main looper is not idled here because
            // the write happens on the service's thread.
            Thread.sleep(20);
        }
        assertEquals("192.168.1.50/24", Settings.Global.getString(mApp.getContentResolver(), "ethernet_static_ip"));

        // Menu on the Ethernet pane asks to forget; the pane lists the static configuration.
        press(KeyEvent.KEYCODE_MENU);
        // One second lets the details pane follow focus after its delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(mActivity.mSettingsLayoutFragment.mDetailsFragment instanceof EthernetDetailsFragment);
        // The pane shows the prefix as a mask: 24 leading one bits give 255.255.255.0. The list is
        // used as the failure message so a mismatch shows what was on screen.
        assertTrue(details().toString(), details().containsAll(List.of("192.168.1.50", "192.168.1.1", "Subnet mask", "255.255.255.0", "8.8.8.8", "8.8.4.4")));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The second select confirms the forget, and the stored static configuration is removed.
        assertNull(Settings.Global.getString(mApp.getContentResolver(), "ethernet_static_ip"));
    }
}
