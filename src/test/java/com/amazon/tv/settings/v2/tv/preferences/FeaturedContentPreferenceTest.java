/*
 * Tests the featured content screen: the row shows only once a device account is registered, and
 * its two switches write the home screen's autoplay settings, which happens on a background
 * thread. freshAccounts runs before and after each test and clears the static account store and
 * manager, so a registration never leaks into another test. awaitGlobal polls a global setting for
 * up to three seconds until it equals the expected value.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import com.amazon.identity.auth.device.storage.LocalDataStorageV3;
import com.amazon.tv.settings.v2.tv.accounts.AccountHelpers;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Featured content (registered devices only): its two switches write the home screen's autoplay settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class FeaturedContentPreferenceTest {
    /** Each test is a fresh start of the app: the account store and manager it keeps are made again. */
    @Before
    @After
    public void freshAccounts() {
        LocalDataStorageV3.sInstance = null;
        AccountHelpers.sAccountManager = null;
    }

    private static PreferencesActivity open(String action) {
        ScreenHost.bindCore();
        return ScreenHost.start(PreferencesActivity.class, new Intent("com.amazon.device.settings.action." + action));
    }

    /** The setting is written on the settings thread: wait for it. */
    private static String awaitGlobal(String name, String expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        String value = null;
        while (System.currentTimeMillis() < end && !expected.equals(value = Settings.Global.getString(
                ScreenHost.app().getContentResolver(), name))) {
            ScreenHost.idle();
        }
        return value;
    }

    @Test
    public void rowShowsOnlyOnARegisteredDevice() throws Exception {
        // Before registration the row must be absent.
        assertFalse(ScreenHost.texts(open("PREFERENCES")).contains("Featured Content"));
        ScreenHost.register("viewer@example.com");
        assertTrue(ScreenHost.texts(open("PREFERENCES")).contains("Featured Content"));
    }

    @Test
    public void switchesTurnVideoAndAudioAutoplayOff() throws Exception {
        ScreenHost.register("viewer@example.com");
        PreferencesActivity activity = open("FEATURED_CONTENT_SETTINGS");
        // Focus starts on the video switch, so centre toggles it.
        assertEquals("Allow Video Autoplay", ScreenHost.focused(activity).get(0));
        ScreenHost.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("0", awaitGlobal("com.amazon.tv.settings.featured_item_video_enabled", "0"));
        // Down moves focus to the second switch, whose change is stored as a volume.
        ScreenHost.key(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        // The volume is stored as the text "0.0" rather than "0".
        assertEquals("0.0", awaitGlobal("com.amazon.tv.settings.featured_item_video_volume", "0.0"));
        // Switched on again, the video setting goes back to 1.
        ScreenHost.key(activity, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("1", awaitGlobal("com.amazon.tv.settings.featured_item_video_enabled", "1"));
    }
}
