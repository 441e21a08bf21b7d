/*
 * Exercises the device and software settings activity through ScreenHost helpers, opening it by
 * intent action and checking texts after remote key presses. Before each test the core is bound,
 * the country of purchase is set to US and an account is registered; afterwards the account store
 * singleton is dropped. The tests cover the seven-tap developer unlock, an update check that
 * downloads and then offers a restart, the idle check without a network, the unknown-sources
 * entry, the ADB switch, the uptime text and the USB drives screen on a device that has that
 * capability.
 */
package com.amazon.tv.settings.v2.tv.device;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.app;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.focused;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.key;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.start;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Device & Software hub: About, its seven-tap unlock, system updates and developer options. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class DeviceActivityTest {
    @After
    public void forgetTheAccounts() {
        // the account store is a process-wide singleton over this test's database: the next test starts unregistered
        com.amazon.identity.auth.device.storage.LocalDataStorageV3.sInstance = null;
    }

    /**
     * A one-entry offered-updates list for the global ota_offered_updates setting, holding an OS
     * update whose version name About must show after the check.
     */
    private static final String OS_UPDATE =
            "[{\"id\":7,\"updates\":[{\"package\":\"android\",\"versionName\":\"7.6.9.1\",\"type\":\"OS\",\"size\":1048576}]}]";

    @Before
    public void setUp() throws Exception {
        ScreenHost.bindCore();
        Settings.Secure.putString(app().getContentResolver(), "CountryOfPurchase", "US");
        ScreenHost.register("a@b.c");
    }

    /**
     * The action alone picks the screen: DEVICE opens the hub and ABOUT opens About directly in
     * these tests.
     */
    private static DeviceActivity open(String action) {
        return start(DeviceActivity.class, new Intent(action).setPackage(app().getPackageName()));
    }

    @Test
    public void sevenTapsOnAboutUnlockDeveloperOptions() {
        DeviceActivity activity = open("com.amazon.device.settings.action.DEVICE");
        assertTrue(texts(activity).containsAll(java.util.Arrays.asList("About", "Sleep", "Restart")));
        assertFalse(texts(activity).contains("Developer Options"));

        // The test expects the first center press to open About from the hub, and the seven after
        // it to tap About's focused row. Back then returns to the hub, where the new row must
        // appear.
        key(activity, KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 7; i++) {
            key(activity, KEYCODE_DPAD_CENTER);
        }
        key(activity, KEYCODE_BACK);

        assertTrue(texts(activity).contains("Developer Options"));
    }

    @Test
    public void checkForUpdatesDownloadsAndInstallsTheOfferedUpdate() throws InterruptedException {
        // withoutInternetTheCheckStaysIdle leaves this out and expects the check to do nothing.
        ScreenHost.online();
        Settings.Global.putString(app().getContentResolver(), "ota_offered_updates", OS_UPDATE);
        DeviceActivity activity = open("com.amazon.device.settings.action.ABOUT");
        // Three downs from the top of About reach the update row, as asserted next.
        key(activity, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        assertEquals("Check for Updates", focused(activity).get(0));

        key(activity, KEYCODE_DPAD_CENTER);
        assertEquals("Install Update", focusedOnceTheTaskEnds(activity, "Install Update"));
        assertTrue(texts(activity).contains("7.6.9.1"));

        key(activity, KEYCODE_DPAD_CENTER);
        assertEquals("Restart to Install", focusedOnceTheTaskEnds(activity, "Restart to Install"));
    }

    /** The update check and download run as AsyncTasks on real threads: the row changes once one ends (5 s at most). */
    private static String focusedOnceTheTaskEnds(DeviceActivity activity, String expected) throws InterruptedException {
        // Each of up to 250 rounds sleeps 20 ms of real time for the background threads, runs
        // ScreenHost.idle and advances the main looper by 100 ms of fake time, so the real wait is
        // capped near 5 s. On timeout the first focused text is still returned, so the caller's
        // assertEquals shows what is there.
        for (int i = 0; i < 250 && !focused(activity).contains(expected); i++) {
            Thread.sleep(20);
            ScreenHost.idle();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the download takes time
        }
        return focused(activity).get(0);
    }

    @Test
    public void withoutInternetTheCheckStaysIdle() {
        Settings.Global.putString(app().getContentResolver(), "ota_offered_updates", OS_UPDATE);
        DeviceActivity activity = open("com.amazon.device.settings.action.ABOUT");
        // This is the same path as the online test, but with no network the row keeps its label
        // and the last-check text reads Never.
        key(activity, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);

        assertEquals("Check for Updates", focused(activity).get(0));
        assertTrue(texts(activity).contains("Never"));
    }

    @Test
    public void unknownSourcesWithoutAPackageOpensTheScreen() {
        DeviceActivity activity = open("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void adbSwitchTurnsAdbOff() {
        // ADB starts enabled, so one press must switch it off. The -1 default on the read tells a
        // missing value apart from 0.
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        DeviceActivity activity = open(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        assertEquals("ADB debugging", focused(activity).get(0));

        key(activity, KEYCODE_DPAD_CENTER);

        assertEquals(0, Settings.Global.getInt(app().getContentResolver(), Settings.Global.ADB_ENABLED, -1));
    }

    @Test
    public void aboutShowsTheUptimeInDaysHoursAndMinutes() {
        org.robolectric.Shadows.shadowOf(app().getPackageManager())
                .setSystemFeature("com.amazon.capability.device_uptime_feature", true);
        app().getSharedPreferences("SystemUptimePrefs", android.content.Context.MODE_PRIVATE).edit()
                .putLong("TOTAL_SYSTEM_UPTIME", ((24 + 2) * 60 + 1) * 60_000L).commit(); // 1 day, 2 hours, 1 minute
        DeviceActivity activity = open("com.amazon.device.settings.action.ABOUT");
        assertTrue(texts(activity).toString(), texts(activity).contains("1 day: 2 hours: 1 minute"));
    }

    /** A device that registers USB recording drives: the capability is there from boot. */
    public static class RecordingDriveDevice extends SettingsApplication {
        @Override
        public void onCreate() {
            // The feature is set before super.onCreate so the application's own start-up already
            // sees it.
            shadowOf(getPackageManager()).setSystemFeature("com.amazon.capability.usb_registration_support", true);
            super.onCreate();
        }
    }

    @Test
    @Config(application = RecordingDriveDevice.class)
    public void usbDevicesShowsTheRecordingDriveStorage() {
        DeviceActivity activity = open("com.amazon.device.settings.action.DEVICE");
        key(activity, KEYCODE_DPAD_DOWN);
        assertEquals("USB Devices", focused(activity).get(0));

        key(activity, KEYCODE_DPAD_CENTER);

        assertTrue(texts(activity).toString(), texts(activity).contains("No USB hard drive connected"));
    }
}
