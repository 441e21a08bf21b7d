/*
 * Checks ISettingsCoreService calls end to end through the generated proxy and a
 * SettingsCoreBinder. Each proxy call writes a parcel and transacts it, and the stub unpacks it
 * and replies. So the assertions cover both how the arguments are packed and what the service does
 * with them.
 */
package com.amazon.tv.settings.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Calls travel through the binder as on a device: the app's proxy, a parcel, the service's stub. */
@RunWith(RobolectricTestRunner.class)
public class ISettingsCoreServiceTest {
    @Test
    public void callsAndRepliesCrossTheBinder() throws Exception {
        IBinder service = new SettingsCoreBinder(RuntimeEnvironment.getApplication());
        // The proxy wraps the binder object directly, so no bindService step is needed and every
        // call still goes through transact.
        ISettingsCoreService proxy = new ISettingsCoreService.Stub.Proxy(service);
        proxy.setColorFormat("yuv422");
        // The call's only visible effect is the system property the service writes.
        assertEquals("yuv422", SystemProperties.get("persist.sys.open.pixfmt"));
        assertEquals("192.168.1.0", proxy.getNetworkPart(24, "192.168.1.20"));
        proxy.setDataAlertPolicy(1000L, 15, 900L);
        // The policy set just before is read back through two other calls: the alert counts as set
        // up, and 15 returns as the billing cycle start date.
        assertTrue(proxy.isDataAlertSetup());
        assertEquals(15, proxy.getBillingCycleStartDate());
    }

    @Test
    public void theLastCallsOfTheInterfaceAreAnsweredToo() throws Exception {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        ISettingsCoreService proxy = new ISettingsCoreService.Stub.Proxy(
                new SettingsCoreBinder(RuntimeEnvironment.getApplication()));
        // The app's own package name is used, so the lookup runs against an installed package.
        proxy.setPIPForApp(app, true);
        assertTrue(proxy.isPIPEnabledForApp(app));
    }
}
