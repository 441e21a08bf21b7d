/*
 * Drives the preferences activity the way a remote would. Each test builds the activity with one
 * of its launcher actions and idles the main looper so posted work finishes. It then sends
 * down-and-up key pairs and collects every visible text by walking the window's view tree. The
 * assertions check the shown rows, or the system and global settings that the key presses wrote.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** The Preferences hub, opened by the launcher's actions: its rows, the 24-hour switch and the time zone list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PreferencesActivityTest {
    private PreferencesActivity mActivity;

    private void open(String action) {
        mActivity = Robolectric.buildActivity(PreferencesActivity.class,
                new Intent("com.amazon.device.settings.action." + action)).setup().get();
        // Idling runs the work the activity posted during setup, so the view tree is complete
        // before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends both halves of one press, then idles so work posted by the key handlers runs before
     * the caller asserts.
     */
    private void press(int keyCode) {
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first walk that appends each TextView's text in tree order. A view that is a TextView
     * and also a ViewGroup is handled by both branches.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private List<String> screen() {
        List<String> out = new ArrayList<>();
        texts(mActivity.getWindow().getDecorView(), out);
        return out;
    }

    @Test
    public void hubListsItsRows() {
        open("PREFERENCES");
        List<String> shown = screen();
        assertTrue(shown.toString(), shown.contains("Parental Controls"));
        assertTrue(shown.toString(), shown.contains("Privacy Settings"));
        assertTrue(shown.toString(), shown.contains("Time Zone"));
        assertTrue(shown.toString(), shown.contains("Language"));
    }

    @Test
    public void twentyFourHourSwitchWritesTheClockFormat() {
        // Starting from the 12-hour format gives the presses a known direction: the first goes
        // from 12 to 24, the second back to 12.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.TIME_12_24, "12");
        open("DATE_TIME");
        assertTrue(screen().contains("Use 24-Hour Clock"));
        // Centre acts on the focused row, which on this screen the test expects to be the 24-hour
        // switch.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("24", Settings.System.getString(mActivity.getContentResolver(), Settings.System.TIME_12_24));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("12", Settings.System.getString(mActivity.getContentResolver(), Settings.System.TIME_12_24));
    }

    @Test
    public void pickingAZoneOfARegionSetsTheTimeZoneAndStoresTheRegion() {
        // A UTC default gives a known starting zone, so the check below can see that picking a
        // zone changed it.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        open("TIME_ZONE");
        // The second region, then its first zone.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNotEquals("UTC", TimeZone.getDefault().getID());
        // The stored region is 1, the second region, matching the single down press. The -1
        // default marks the key as missing.
        assertEquals(1, Settings.Global.getInt(mActivity.getContentResolver(), "time_zone_region", -1));
    }
}
