/*
 * Tests the two power LED switches of the preferences hub. Each test opens a new hub through the
 * shared screen host after binding the settings core. It then reads switches out of the activity's
 * layout getters and clicks them through the activity's own switch handler. The checks compare the
 * switch state and the system property or global setting that each click writes.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemProperties;
import android.provider.Settings;

import com.amazon.android.service.ledmanager.FireTvLedManager;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;
import com.amazon.tv.settingslib.Layout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The power LED rows of the hub: the LED light (node 20, through the settings core) and the LED setting (node 19). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PowerLedTest {
    /**
     * Each call starts a new activity. This is how the capability test builds the layout a second
     * time after granting the feature.
     */
    private static PreferencesActivity open() {
        ScreenHost.bindCore();
        return ScreenHost.start(PreferencesActivity.class, new Intent("com.amazon.device.settings.action.PREFERENCES"));
    }

    /**
     * Calls the getter on every use and casts its first child to a switch. Reading it again after
     * a click therefore returns the new state instead of the node built before the click.
     */
    private static Layout.Switch onlySwitch(Layout.LayoutGetter getter) {
        return (Layout.Switch) getter.get().mChildren.get(0);
    }

    @Test
    public void ledLightRowNeedsTheCapability() {
        // Without the capability feature, no switch with node id 20 appears anywhere in the
        // flattened hub layout.
        assertFalse(Layout.flattenLayoutGetter(open().mPreferencesLayoutGetter).stream()
                .anyMatch(n -> n instanceof Layout.Switch && ((Layout.Switch) n).mNodeId == 20));
        // After the feature is granted on the package manager, a newly opened hub includes the
        // row.
        shadowOf(ScreenHost.app().getPackageManager())
                .setSystemFeature("com.amazon.capability.power_led_state_support", true);
        assertTrue(Layout.flattenLayoutGetter(open().mPreferencesLayoutGetter).stream()
                .anyMatch(n -> n instanceof Layout.Switch && ((Layout.Switch) n).mNodeId == 20));
    }

    @Test
    public void ledLightSwitchSetsTheLedBehaviour() {
        PreferencesActivity activity = open();
        Layout.Switch light = onlySwitch(activity.mPowerLedStateLayout.mLayoutGetter);
        // The light starts on. One click writes "0" to the LED behaviour property, and a second
        // click on a newly read switch writes "1".
        assertTrue(light.getSwitchState());
        activity.onSwitchClicked(light);
        assertEquals("0", SystemProperties.get("persist.odm.led.behaviour"));
        light = onlySwitch(activity.mPowerLedStateLayout.mLayoutGetter);
        assertFalse(light.getSwitchState());
        activity.onSwitchClicked(light);
        assertEquals("1", SystemProperties.get("persist.odm.led.behaviour"));
    }

    @Test
    public void ledSettingSwitchTurnsTheLedOffAndOn() {
        PreferencesActivity activity = open();
        // The LED setting is built where the product says the LED is supported (R.bool.power_led_supported).
        activity.mPowerLedSettingLayout = new PowerLedSettingLayout(activity,
                FireTvLedManager.getFireTvLedManager(activity));
        Layout.Switch led = onlySwitch(activity.mPowerLedSettingLayout.mLayoutGetter);
        assertEquals(19, led.mNodeId);
        assertTrue(led.getSwitchState());
        activity.onSwitchClicked(led);
        // The default of -1 means a missing key fails both checks instead of reading as 0 or 1.
        assertEquals(0, Settings.Global.getInt(activity.getContentResolver(), FireTvLedManager.KEY_LED_ENABLED, -1));
        activity.onSwitchClicked(onlySwitch(activity.mPowerLedSettingLayout.mLayoutGetter));
        assertEquals(1, Settings.Global.getInt(activity.getContentResolver(), FireTvLedManager.KEY_LED_ENABLED, -1));
    }
}
