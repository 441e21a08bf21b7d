/*
 * Tests that a cloud privacy payload turning device and app usage data off reaches both secure
 * settings, whether it arrives as a broadcast or as a start command to the handler service, and
 * that the usage content provider reports the stored values back. setUp resets the WorkManager
 * singleton and initializes it for this application, then sets both settings to 1 so that a 0 can
 * only come from the payload. The two service tests differ only in an installed OOBE package and
 * an easy upgrade restore flag, and with both present the handler must leave the settings at 1.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Privacy settings pushed by the cloud (receiver + worker, or the handler service) and read back by the provider. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingSyncTest {
    /**
     * Each setting is an object whose value field holds its state, here 0 for both usage settings;
     * a setting without its value makes the parser drop the whole payload, as
     * PrivacySettingsParserTest shows.
     */
    private static final String OFF = "{\"deviceUsageData\":{\"value\":0},\"appUsageData\":{\"value\":0}}";
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // WorkManager is a process singleton (set up by the manifest's startup provider on a device): give
        // this test's application its own.
        WorkManagerImpl.setDelegate(null);
        // Clearing both the delegate and the default instance lets WorkManager.initialize run
        // again, since it throws when an instance already exists.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.initialize(mApp, new Configuration.Builder().build());
        // Both settings start at 1, the opposite of OFF.
        Settings.Secure.putInt(mApp.getContentResolver(), "usage_metrics_marketing_enabled", 1);
        Settings.Secure.putInt(mApp.getContentResolver(), "USAGE_METRICS_UPLOAD_ENABLED", 1);
    }

    private int secure(String key) {
        // -1 comes back when the setting is absent, so an unset key never passes for 0 or 1.
        return Settings.Secure.getInt(mApp.getContentResolver(), key, -1);
    }

    private void waitForBoth(int value) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // The payload can be applied off the test thread, as on the worker path, so this polls for
        // up to 5 seconds and stops once both keys equal value; on timeout it returns quietly and
        // leaves the asserts after it to fail.
        while ((secure("usage_metrics_marketing_enabled") != value || secure("USAGE_METRICS_UPLOAD_ENABLED") != value)
                && System.currentTimeMillis() < end) {
            // Draining the main looper delivers pending broadcasts and main-thread callbacks, and
            // the short sleep gives background threads time to write.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void startService(String json) {
        Intent intent = new Intent("com.amazon.tv.settings.HANDLE_PRIVACY_SETTING_CHANGE").putExtra("settings", json);
        // Creates the service and delivers one start command with flags 0 and start id 1, as the
        // system does for a started service.
        Robolectric.buildService(PrivacySettingChangeHandlerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void cloudBroadcastTurnsUsageOffAndTheProviderReportsIt() throws Exception {
        // The payload travels in the settings extra, the same extra the handler service reads in
        // startService.
        mApp.sendBroadcast(new Intent("com.amazon.dpcclient.settings.changed.cloud").putExtra("settings", OFF));
        waitForBoth(0);
        assertEquals(0, secure("usage_metrics_marketing_enabled"));
        assertEquals(0, secure("USAGE_METRICS_UPLOAD_ENABLED"));

        // The provider lists appUsageData first, then deviceUsageData, each with the name in
        // column 0 and the state in column 1.
        try (Cursor c = mApp.getContentResolver().query(Uri.parse("content://com.amazon.dpc.settings.usage/settings"),
                null, null, null, null)) {
            assertTrue(c.moveToNext());
            assertEquals("appUsageData", c.getString(0));
            assertEquals(0, c.getInt(1));
            assertTrue(c.moveToNext());
            assertEquals("deviceUsageData", c.getString(0));
            assertEquals(0, c.getInt(1));
        }
    }

    @Test
    public void handlerServiceAppliesTheJsonOutsideOobe() throws Exception {
        startService(OFF);
        waitForBoth(0);
        assertEquals(0, secure("usage_metrics_marketing_enabled"));
        assertEquals(0, secure("USAGE_METRICS_UPLOAD_ENABLED"));
    }

    @Test
    public void handlerServiceIgnoresTheSyncDuringOobeAfterAnEasyUpgradeRestore() throws Exception {
        PackageInfo oobe = new PackageInfo();
        oobe.packageName = "com.amazon.tv.oobe";
        shadowOf(mApp.getPackageManager()).installPackage(oobe);
        // An installed OOBE package together with the restore-started flag in the default shared
        // preferences is the state in which the service must skip the payload.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("eu_settings_restore_started", true).commit();

        startService(OFF);
        // With nothing to poll for, a fixed wait gives any asynchronous apply its chance before
        // the check that both values are still 1.
        Thread.sleep(300);
        assertEquals(1, secure("usage_metrics_marketing_enabled"));
        assertEquals(1, secure("USAGE_METRICS_UPLOAD_ENABLED"));
    }
}
