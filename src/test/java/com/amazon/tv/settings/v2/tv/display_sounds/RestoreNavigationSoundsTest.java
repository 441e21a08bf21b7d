/*
 * Checks how the active profile's stored settings are written back to the device. A
 * navigation-sounds restore broadcast and a profile-update broadcast each queue a job with
 * JobScheduler. Robolectric does not run queued jobs, so each test checks the job is pending, then
 * builds the job's service and calls onHandleWork itself on a worker thread. It then polls until
 * the expected values appear. Profile data is written off the main thread, and the static
 * singletons and SDK level are reset after each test.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.identity.auth.device.storage.LocalDataStorageV3;
import com.amazon.tv.settings.v2.profiles.ProfileManagerFactory;
import com.amazon.tv.settings.v2.profiles.ProfileSettingHelper;
import com.amazon.tv.settings.v2.profiles.ProfileUpdateActionService;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The active profile's settings come back: navigation sounds when the AVLS app asks, all of them on a profile update. */
@RunWith(RobolectricTestRunner.class)
public class RestoreNavigationSoundsTest {
    /**
     * The broadcast the AVLS app sends to request the restore.
     */
    private static final String RESTORE = "com.amazon.avls.NAVIGATION_SOUNDS_RESTORE";
    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Tests lower SDK_INT to 33, so it is set back to 35. The singletons are cleared so state
        // built for one test's registration does not reach the next.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        LocalDataStorageV3.sInstance = null;
        ProfileManagerFactory.sInstance = null;
    }

    private int soundEffects() {
        // Returns -1 while the setting has never been written.
        return Settings.System.getInt(mApp.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, -1);
    }

    /**
     * Runs the work on a new thread and waits for it to finish with join, so its writes are done
     * before the caller continues.
     */
    private static void onWorker(Runnable work) throws InterruptedException {
        Thread worker = new Thread(work);
        worker.start();
        worker.join();
    }

    /** A registered device with profiles (below API 34): the profile's "off" is written back. */
    @Test
    public void restoresTheActiveProfilesSetting() throws Exception {
        // Set below API 34, so the device has profiles.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);
        ScreenHost.register("viewer@example.com");
        Settings.Global.putString(mApp.getContentResolver(), "amazon_profile_default_program_id", "program");
        // Marks "profile-1" as the active profile of the default program.
        Settings.Global.putString(mApp.getContentResolver(), "amazon_profile_active_program", "profile-1");
        // the settings database is used off the main thread, as the handlers and the job service do
        onWorker(() -> ProfileSettingHelper.insertProfileSetting("NAVIGATION_SOUNDS", "0"));
        // The device value starts at 1, the opposite of the stored 0, so only a restore can make
        // it 0.
        Settings.System.putInt(mApp.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);

        mApp.sendBroadcast(new Intent(RESTORE));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast only queues job 1015 and does not restore anything itself.
        assertNotNull(mApp.getSystemService(JobScheduler.class).getPendingJob(1015));
        RestoreNavigationSoundsService service = Robolectric.buildService(RestoreNavigationSoundsService.class).create().get();
        // Runs the job's work directly, off the main thread.
        onWorker(() -> service.onHandleWork(new Intent(RESTORE)));
        // Polls up to 100 times at 20 ms, about 2 s, in case the write finishes on another thread.
        for (int i = 0; i < 100 && soundEffects() != 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, soundEffects());
    }

    /** A profile update: the profile's stored preferences and sounds settings come back on the device. */
    @Test
    public void profileUpdateRestoresTheProfilesSettings() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);
        ScreenHost.register("viewer@example.com");
        // A temporary JSON file, named below by its file URI, listing "profile-1" as the program's
        // default profile.
        File profiles = File.createTempFile("profiles", ".json");
        Files.writeString(profiles.toPath(), "{\"program\":[{\"profileId\":\"profile-1\",\"default\":true}]}");
        Settings.Global.putString(mApp.getContentResolver(), "prism_profiles_url", profiles.toURI().toString());
        Settings.Global.putString(mApp.getContentResolver(), "amazon_profile_default_program_id", "program");
        Settings.Global.putString(mApp.getContentResolver(), "amazon_profile_active_program", "profile-1");
        // commit writes the preference synchronously, so it is in place before the broadcast.
        android.preference.PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString("default_profile_id", "profile-1").commit();
        onWorker(() -> {
            // Stores autoplay on and navigation sounds off for the active profile.
            ProfileSettingHelper.insertProfileSetting("VIDEO_AUTOPLAY", "1");
            ProfileSettingHelper.insertProfileSetting("NAVIGATION_SOUNDS", "0");
        });
        // The device values start opposite to the stored ones (0 and 1), so both have to change.
        Settings.Global.putInt(mApp.getContentResolver(), "com.amazon.tv.settings.featured_item_video_enabled", 0);
        Settings.System.putInt(mApp.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);

        Intent update = new Intent("com.amazon.tv.settings.action.PROFILE_UPDATE")
                .putExtra("PROFILE_ID", "profile-1").putExtra("PROGRAM_ID", "program");
        mApp.sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();
        // The profile update queues job 1011 rather than applying the settings at once.
        assertNotNull(mApp.getSystemService(JobScheduler.class).getPendingJob(1011));
        ProfileUpdateActionService service = Robolectric.buildService(ProfileUpdateActionService.class).create().get();
        onWorker(() -> service.onHandleWork(update));
        // Keeps polling until both values have been written back, again up to about 2 s.
        for (int i = 0; i < 100 && (soundEffects() != 0 || Settings.Global.getInt(mApp.getContentResolver(),
                "com.amazon.tv.settings.featured_item_video_enabled", 0) != 1); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, Settings.Global.getInt(mApp.getContentResolver(), "com.amazon.tv.settings.featured_item_video_enabled", 0));
        assertEquals(0, soundEffects());
    }

    /** From API 34 the device has no profiles: the broadcast queues no work. */
    @Test
    public void withoutProfilesTheBroadcastIsIgnored() {
        // SDK_INT is not lowered in this test, so the broadcast finds no profiles and job 1015 is
        // never scheduled.
        mApp.sendBroadcast(new Intent(RESTORE));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mApp.getSystemService(JobScheduler.class).getPendingJob(1015));
    }
}
