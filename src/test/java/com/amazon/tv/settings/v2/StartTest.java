/*
 * Drives the app through Start and checks what the device is left with: jobs scheduled, the
 * resumed screen and its texts, rows in the settings database, overlay windows and printed error
 * lines. Each test hands Start a string of commands through the start.args system property, then
 * calls run. clearArgs removes the property after every test so a later run cannot replay old
 * commands. The shadows in @Config replace platform services for every test in the class. shown()
 * and Start.texts are the shared ways to read the resulting screen.
 */
package com.amazon.tv.settings.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.amazon.tv.settings.v2.database.settingtable.SettingEntity;
import com.amazon.tv.settings.v2.hud.HudActivity;
import com.amazon.tv.settings.v2.profiles.ProfileSettingHelper;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib.OverlayRootLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The start command plays the host: a boot broadcast reaches the app's receivers through the manifest. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Start.JobQueue.class, Start.DataUsage.class, Start.UidStats.class, UsbDrive.class, UsbDrive.Moves.class,
        Start.TvResources.class, Start.DevicePackageManager.class, Start.DeviceWifi.class, Start.Stops.class,
        Start.IntentStops.class}) // the device Start plays
public class StartTest {
    @After
    public void clearArgs() {
        // The tests pass their commands to Start through this property. Clearing it here keeps one
        // test's command string from leaking into the next.
        System.clearProperty("start.args");
    }

    @Test
    public void bootBroadcastSchedulesTheAppsJobs() throws Exception {
        System.setProperty("start.args", "broadcast android.intent.action.BOOT_COMPLETED");
        new Start().run();
        // The scheduler comes from the same Robolectric application the broadcast was delivered
        // in, so the receiver's job is visible once run returns.
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // The cache clearing job (4001) is scheduled by the app's boot receiver.
        assertNotNull(scheduler.getPendingJob(4001));
    }

    /** The screen the start command left on top. */
    private static Activity shown() {
        // The monitor's resumed set is copied into a list so it can be indexed and printed.
        List<Activity> resumed = new ArrayList<>(
                ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED));
        // Exactly one resumed activity is required; when there are none or several, the list
        // itself is the failure message.
        assertEquals(resumed.toString(), 1, resumed.size());
        return resumed.get(0);
    }

    @Test
    public void categoryActionOpensItsScreenAndShowsItsRows() throws Exception {
        System.setProperty("start.args", "start -a com.amazon.device.settings.action.HOME_THEATER_TUPLE");
        new Start().run();
        // -a names only an action, and the test expects it to resolve to HomeTheaterActivity.
        assertEquals("HomeTheaterActivity", shown().getClass().getSimpleName());
        List<String> texts = new ArrayList<>();
        // Start.texts fills the list with the texts found under the decor view, and the row title
        // is then looked up among them.
        Start.texts(shown().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Gaming mode"));
    }

    @Test
    public void settingsKeyBringsUpTheQuickMenu() throws Exception {
        System.setProperty("start.args", "key SETTINGS");
        new Start().run();
        Activity hud = shown();
        assertTrue(String.valueOf(hud), hud instanceof HudActivity);
        // The quick menu inflates its buttons off the UI thread.
        for (int i = 0; i < 100 && hud.findViewById(R.id.hud_buttons) == null; i++) {
            // The loop runs at most 100 rounds of 10 ms, about one second. Each round drains the
            // main looper so work posted back from the inflating thread can run, and the loop
            // stops as soon as R.id.hud_buttons exists.
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        View settings = hud.findViewById(R.id.hud_settings_button);
        assertEquals("Settings", ((TextView) settings).getText().toString());
        // The row counts as shown only if the button's container is VISIBLE, not just the button
        // itself.
        assertEquals(View.VISIBLE, ((View) settings.getParent()).getVisibility());
    }

    @Test
    public void profileRemovalJobClearsThatProfilesSettingsOnAWorkerThread() throws Exception {
        // Room refuses the main thread: the settings are written and read on a worker thread, as the job runs.
        Start.onWorkerThread(() -> {
            // There is one row for p1 and one for p2 under the same key. Only p1 is named in the
            // removal broadcast, so p2's row checks that nothing else is deleted.
            ProfileSettingHelper.mSettingDao.bulkInsertSettings(Arrays.asList(
                    ProfileSettingHelper.buildProfileSettingEntity("captions", "on", "p1"),
                    ProfileSettingHelper.buildProfileSettingEntity("captions", "off", "p2")));
            // The worker-thread block must return a value, so it returns null.
            return null;
        });
        // One run holds two commands: the removal broadcast, carrying the profile id as string
        // extra PROFILE_ID_EXTRA, then job 1012.
        System.setProperty("start.args", "broadcast -a com.amazon.tv.settings.action.PROFILE_REMOVE --es PROFILE_ID_EXTRA p1 job 1012");
        new Start().run();
        List<List<SettingEntity>> left = new ArrayList<>();
        // The reads also run on a worker thread. Results are added in order, so left.get(0) is
        // p1's rows and left.get(1) is p2's.
        Start.onWorkerThread(() -> left.addAll(Arrays.asList(
                ProfileSettingHelper.mSettingDao.getSettingsByDimensionTypeAndKey("PROFILES", "p1"),
                ProfileSettingHelper.mSettingDao.getSettingsByDimensionTypeAndKey("PROFILES", "p2"))));
        // p1's row is gone while p2's single row remains.
        assertEquals(0, left.get(0).size());
        assertEquals(1, left.get(1).size());
    }

    @Test
    public void audioOverlayClosesOnBackOnItsFirstPageAndTheAudioKeyOpensItAgain() throws Exception {
        System.setProperty("start.args", "key BUTTON_3 key BACK");
        Start start = new Start();
        // In one run, BUTTON_3 opens the audio overlay and BACK on its landing page closes it
        // again.
        start.run();
        // the landing page's BACK stops the overlay's service: the device destroys it and the drawer goes
        assertFalse(String.valueOf(Start.topWindow()), Start.topWindow() instanceof OverlayRootLayout);
        // exec plays one more command on the same Start instance, so this BUTTON_3 acts on the
        // state the first run left.
        start.exec(Arrays.asList("key", "BUTTON_3"));
        assertTrue(String.valueOf(Start.topWindow()), Start.topWindow() instanceof OverlayRootLayout);
    }

    @Test
    public void standardScreenOnTopStartsAgainAsANewScreen() throws Exception {
        // A parental PIN approved from the time zone list opens Preferences anew, its top level on the list.
        System.setProperty("start.args", "start -a com.amazon.device.settings.action.DATE_TIME key DPAD_DOWN key DPAD_CENTER"
                + " put secure PARENTAL_CONTROLS_STATE 1 start -a com.amazon.device.settings.action.PREFERENCES"
                + " broadcast -a android.content.action.PERMISSION_RESPONSE_RECEIVED --pb android.content.extra.RESPONSE_BUNDLE"
                + " android.request.id=pcon_preferences_settings,android.response.result=1");
        // The chain has five steps. Date & Time opens, a list entry is chosen, the secure setting
        // PARENTAL_CONTROLS_STATE is set to 1, Preferences is started, and then a permission
        // response is broadcast whose bundle carries the request id and result 1.
        new Start().run();
        List<String> texts = new ArrayList<>();
        Start.texts(shown().getWindow().getDecorView(), texts);
        // The test expects Parental Controls among Preferences' top-level rows on the screen
        // resumed last.
        assertTrue(texts.toString(), texts.contains("Parental Controls"));
    }

    @Test
    public void singleTopScreenOnTopGetsTheNewIntent() throws Exception {
        String format = "start -n com.amazon.tv.settings.v2/com.amazon.tv.settings.v2.tv.usb.FormatDialogActivity"
                + " -a com.amazon.tv.settings.usb.action.FORMAT_";
        // The same component is started twice: first with action FORMAT_COMPLETE_INTERNAL, then
        // with FORMAT_ERROR. Each action is the shared prefix plus a suffix.
        System.setProperty("start.args", format + "COMPLETE_INTERNAL " + format + "ERROR");
        new Start().run();
        List<String> texts = new ArrayList<>();
        // Texts are gathered from every window the global window manager holds, skipping windows
        // that are not shown.
        for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.isShown()) {
                Start.texts(window, texts);
            }
        }
        // Only the second intent's text may be on screen, which means the screen already on top
        // took the new intent.
        assertTrue(texts.toString(), texts.contains("Formatting Failed"));
        assertFalse(texts.toString(), texts.contains("Formatting Complete"));
    }

    @Test
    public void manifestReceiverGetsABroadcastOnlyWhereItsWholeFilterMatches() throws Exception {
        // PackageReplacedReceiver's filter takes PACKAGE_REPLACED with a package: URI only; it queues the package for job 2003.
        Start.JobQueue.WORK.clear();
        System.setProperty("start.args", "broadcast -a android.intent.action.PACKAGE_REPLACED"
                + " broadcast -a android.intent.action.PACKAGE_REPLACED -d package:com.example.x");
        new Start().run();
        // The first broadcast has no package: data URI and must not match, so exactly one intent
        // is queued for job 2003. It is the one from the second broadcast.
        assertEquals(1, Start.JobQueue.WORK.get(2003).size());
        assertEquals("com.example.x", Start.JobQueue.WORK.get(2003).get(0).getStringExtra("packageName"));
    }

    @Test
    public void mistakesPrintALineAndTheRunGoesOn() throws Exception {
        System.setProperty("start.args", "free abc type abc key FOO broadcast -n com.amazon.tv.settings.v2/.tv.NoSuchReceiver"
                + " start -a com.amazon.device.settings.action.HOME_THEATER_TUPLE type abc key SETTINGS type abc ime foo");
        // Each command in the string fails in its own way. The start and key SETTINGS commands in
        // between change which screen is on top, so type abc fails differently each time.
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        java.io.PrintStream stdout = System.out;
        // System.out is swapped for an auto-flushing buffer, and the finally block restores the
        // real stream even if run throws.
        System.setOut(new java.io.PrintStream(out, true));
        try {
            new Start().run();
        } finally {
            System.setOut(stdout);
        }
        // (?s) lets .* span lines. Each command must appear echoed after "> " and followed by its
        // error text, in this order.
        assertTrue(out.toString(), out.toString().matches("(?s).*> free abc\\s+free takes a number of MB.*> type abc\\s+no screen of this app is on top"
                + ".*> key FOO\\s+no key FOO.*no receiver com.amazon.tv.settings.v2/.tv.NoSuchReceiver.*> type abc\\s+no text field has the focus"
                // the quick menu's focused Apps button is a TextView but no text field
                + ".*> key SETTINGS.*> type abc\\s+no text field has the focus.*> ime foo\\s+no IME action foo.*"));
    }
}
