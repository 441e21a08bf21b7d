/*
 * Drives the settings directive and software update receivers as the system would: send the
 * broadcast, check that the receiver queued a job, then run the handler service's work directly on
 * the same intent. setUp empties JobIntentService's static enqueuer map so each test's broadcast
 * enqueues through a fresh JobScheduler. tearDown restores the default time zone that the
 * directives change.
 */
package com.amazon.tv.settings.v2.alexa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** An Alexa settings directive (one extra per changed setting) changes the device's settings; a software update directive installs the updates. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDirectiveHandlerServiceTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final TimeZone mZone = TimeZone.getDefault();

    @org.junit.Before
    public void setUp() throws Exception {
        // JobIntentService keeps one enqueuer per service (with its JobScheduler) across tests.
        java.lang.reflect.Field enqueuers = android.support.v4.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    /**
     * The shared path for settings directives. It asserts that the receiver queued job 1000, then
     * runs the handler; the 100 ms sleep and looper drain let the handler's posted work finish
     * before the caller asserts.
     */
    private void direct(Intent directive) throws InterruptedException {
        mApp.sendBroadcast(directive);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the receiver queues the directive", mApp.getSystemService(JobScheduler.class).getPendingJob(1000));
        Robolectric.buildService(SettingsDirectiveHandlerService.class).create().get().onHandleWork(directive);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void timeZoneAndCaptionsChangeUnknownKeysAreSkipped() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/UTC"));
        // The unknown Foo.bar extra must not stop the two known keys from being applied.
        direct(new Intent("amazon.speech.ALEXA_SETTINGS_UPDATED")
                .putExtra("com.amazon.alexa.timezone", "America/Denver")
                .putExtra("Accessibility.closedCaptions", "true")
                .putExtra("Foo.bar", "x"));

        assertEquals("America/Denver", TimeZone.getDefault().getID());
        // The string "true" must be stored as 1 in the secure captioning setting. Reading the
        // default 0 would show it was never written.
        assertEquals(1, Settings.Secure.getInt(mApp.getContentResolver(), "accessibility_captioning_enabled", 0));
    }

    @Test
    public void anEmptyValueChangesNothing() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/UTC"));
        // An empty time zone id must leave the default at UTC and not be applied.
        direct(new Intent("amazon.speech.ALEXA_SETTINGS_UPDATED").putExtra("com.amazon.alexa.timezone", ""));
        assertEquals("Etc/UTC", TimeZone.getDefault().getID());
    }

    @Test
    public void aSoftwareUpdateDirectiveStartsTheAppUpdatesInstall() throws Exception {
        Intent directive = new Intent("com.amazon.speech.SoftwareUpdate_InitiateSoftwareUpdate");
        mApp.sendBroadcast(directive);
        shadowOf(Looper.getMainLooper()).idle();
        // This directive queues job 1009 for a different service, which is why it does not go
        // through direct().
        assertNotNull("the receiver queues the directive", mApp.getSystemService(JobScheduler.class).getPendingJob(1009));
        Robolectric.buildService(SoftwareUpdateHandlerService.class).create().get().onHandleWork(directive);
        // The assertion runs right after onHandleWork with no looper drain, so the handler must
        // start the install activity synchronously.
        assertEquals("com.amazon.tv.forcedotaupdater.v2.action.INSTALL_APP_UPDATES",
                shadowOf(mApp).getNextStartedActivity().getAction());
    }
}
