/*
 * Checks the manual Ethernet form's check that a gateway lies in its subnet, and the error text of
 * each field. The form is built in a started activity with a proxy of the SettingsCore interface
 * that answers only getNetworkPart, computing the network part locally by clearing the host bits;
 * any other call throws.
 */
package com.amazon.tv.settings.v2.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.amazon.tv.settings.core.ISettingsCoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class EthernetConfiguratorTest {
    /** The SettingsCore service's network part: the address with the host bits cleared. */
    private static ISettingsCoreService settingsCore() {
        // Any method other than getNetworkPart throws UnsupportedOperationException, so an
        // unexpected call fails the test.
        return (ISettingsCoreService) Proxy.newProxyInstance(ISettingsCoreService.class.getClassLoader(),
                new Class<?>[]{ISettingsCoreService.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("getNetworkPart")) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    // The arguments arrive as (prefix length, address string).
                    byte[] a = InetAddress.getByName((String) args[1]).getAddress();
                    int prefix = (Integer) args[0];
                    for (int i = 0; i < 32; i++) {
                        if (i >= prefix) {
                            // i / 8 picks the byte and 0x80 >> (i % 8) the bit in it, counted from
                            // the high bit; for example i = 25 clears 0x40 of byte 3.
                            a[i / 8] &= (byte) ~(0x80 >> (i % 8));
                        }
                    }
                    return InetAddress.getByAddress(a).getHostAddress();
                });
    }

    private static EthernetConfigurator configurator() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        // The form is built inside a parent view that is attached to a live activity.
        return new EthernetConfigurator(parent, settingsCore());
    }

    @Test
    public void aGatewayOutsideTheSubnetHasNoRoute() throws Exception {
        EthernetConfigurator form = configurator();
        InetAddress ip = InetAddress.getByName("192.168.1.20");
        assertTrue(form.isRequestedRouteValid(ip, InetAddress.getByName("192.168.1.1"), 24));
        assertFalse(form.isRequestedRouteValid(ip, InetAddress.getByName("192.168.2.1"), 24));
        assertFalse(form.isRequestedRouteValid(ip, ip, 24));
    }

    @Test
    public void eachFieldShowsItsOwnErrorText() {
        EthernetConfigurator form = configurator();
        assertEquals("Enter a valid IP address.", form.getValidateErrorMessage(form.mIpAddress));
        assertEquals("Enter a network prefix length between 0 and 32.",
                form.getValidateErrorMessage(form.mNetworkPrefixLength));
    }
}
