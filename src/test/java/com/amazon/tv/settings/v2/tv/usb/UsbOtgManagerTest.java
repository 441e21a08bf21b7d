/*
 * Calls the static enableUsbOtgMode with a SettingsCoreBinder built directly on the test
 * application, then reads the resulting system property back, so no service binding is involved.
 * The refusal test first sets mode 2, so "n" is a known value it can check is unchanged after mode
 * 0 throws. A null service only has to return without throwing.
 */
package com.amazon.tv.settings.v2.tv.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.SystemProperties;

import com.amazon.tv.settings.core.SettingsCoreBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.InvalidParameterException;

/** USB OTG mode 1 turns USB debugging on through the settings core service, mode 2 off. */
@RunWith(RobolectricTestRunner.class)
public class UsbOtgManagerTest {
    @Test
    public void hostAndPeripheralModesSetTheDebuggingFlag() throws Exception {
        SettingsCoreBinder service = new SettingsCoreBinder(RuntimeEnvironment.getApplication());
        UsbOtgManager.enableUsbOtgMode(service, 1);
        // SystemProperties.get reads back the value the binder wrote for mode 1.
        assertEquals("y", SystemProperties.get("persist.sys.usb.debugging"));
        UsbOtgManager.enableUsbOtgMode(service, 2);
        assertEquals("n", SystemProperties.get("persist.sys.usb.debugging"));
    }

    @Test
    public void anOtherModeIsRefusedAndChangesNothing() throws Exception {
        SettingsCoreBinder service = new SettingsCoreBinder(RuntimeEnvironment.getApplication());
        // Sets a known prior value of "n" before trying the invalid mode.
        UsbOtgManager.enableUsbOtgMode(service, 2);
        assertThrows(InvalidParameterException.class, () -> UsbOtgManager.enableUsbOtgMode(service, 0));
        // The failed call left the property at its earlier value.
        assertEquals("n", SystemProperties.get("persist.sys.usb.debugging"));
    }

    @Test
    public void noServiceIsIgnored() throws Exception {
        // Passes if the call returns without throwing; there is nothing else to assert.
        UsbOtgManager.enableUsbOtgMode(null, 1);
    }
}
