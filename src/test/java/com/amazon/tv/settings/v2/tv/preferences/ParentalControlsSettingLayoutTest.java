/*
 * Checks that the preferences hub, opened by its action at a television screen size, focuses the
 * parental controls row first. Pressing centre on that row must start an activity whose action is
 * the parental settings action.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.amazon.tv.settings.v2.tv.applications.ScreenHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The hub's first row opens the parental controls (PIN) screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ParentalControlsSettingLayoutTest {
    @Test
    public void firstRowOpensParentalControls() {
        ScreenHost.bindCore();
        PreferencesActivity activity = ScreenHost.start(PreferencesActivity.class,
                new Intent("com.amazon.device.settings.action.PREFERENCES"));
        assertEquals("Parental Controls", ScreenHost.focused(activity).get(0));
        // Clears the activities queued while the hub started, so the next started activity read
        // below can only come from the key press.
        shadowOf(ScreenHost.app()).clearNextStartedActivities();
        ScreenHost.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.amazon.settings.PARENTAL_SETTINGS", started.getAction());
    }
}
