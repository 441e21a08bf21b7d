/*
 * Tests how the network manager turns ConnectivityManager capability callbacks into internet up
 * and down events. The test fires the callbacks that the manager registered on the shadow
 * connectivity manager. It checks the events a listener hears, that unregistering removes those
 * callbacks, and that a one-shot query answers "down" once its wait runs out.
 */
package com.amazon.tv.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Internet connectivity as the settings screens see it: listeners and one-shot queries. */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    /**
     * Collects "up" and "down" in arrival order, whether they come from listener calls or query
     * answers.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Builds capabilities that always include INTERNET, and include VALIDATED only on request. The
     * manager is expected to count INTERNET without VALIDATED as down.
     */
    private static NetworkCapabilities internet(boolean validated) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (validated) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        return capabilities;
    }

    @Test
    public void listenersHearInternetGoingDownAndUp() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkManager manager = NetworkManagerFactory.getNetworkManagerInstance(context);
        NetworkManager.InternetAvailabilityListener listener = new NetworkManager.InternetAvailabilityListener() {
            @Override public void onInternetDown() { heard.add("down"); }
            @Override public void onInternetUp() { heard.add("up"); }
        };
        manager.registerInternetAvailabilityListener(listener);

        // The shadow records every callback the manager registered, and the test invokes each one
        // directly. With more than one callback, heard would get more than two entries.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(cm.getActiveNetwork(), internet(false));
            callback.onCapabilitiesChanged(cm.getActiveNetwork(), internet(true));
        }
        assertEquals(List.of("down", "up"), heard);

        manager.unregisterInternetAvailabilityListener(listener);
        // After the last listener is removed, the manager is expected to leave no callback
        // registered.
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void queryWithoutValidatedInternetTimesOutAsDown() {
        Context context = RuntimeEnvironment.getApplication();
        NetworkManager manager = NetworkManagerFactory.getNetworkManagerInstance(context);
        manager.getCurrentInternetConnectivity(isUp -> heard.add(isUp ? "up" : "down"));

        // Nothing reports validated internet, so advancing the main looper's clock by 5 s must
        // trigger the query's timeout, which answers "down" once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("down"), heard);
    }
}
