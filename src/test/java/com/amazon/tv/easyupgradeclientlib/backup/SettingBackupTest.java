/*
 * Tests that settings reach the upgrade app's content provider, which is replaced here by an
 * in-process fake registered under its authority. Each test resets the handler singleton and the
 * fake's rows first. It then triggers a backup directly or through the backfill job, and checks
 * the outcome two ways: the code the callback pushes into a shared queue, and the rows the fake
 * recorded.
 */
package com.amazon.tv.easyupgradeclientlib.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;

import com.amazon.tv.easyupgradeclientlib.model.Setting;
import com.amazon.tv.settings.v2.easyupgrade.EUBackupSettingsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingBackupTest {
    /** The EasyUpgrade app's provider: keeps rows; a bulk insert of a "denied" setting answers -2. */
    public static class FakeEasyUpgrade extends ContentProvider {
        /**
         * Static so that the test can read the rows of whichever provider instance Robolectric
         * created. It outlives each test, which is why setUp clears it.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return Uri.withAppendedPath(uri, "0");
        }
        @Override public int bulkInsert(Uri uri, ContentValues[] values) {
            // Only the first value is checked, so a batch is refused as a whole when it starts
            // with "denied". The handler is expected to turn -2 into UNAUTHORIZED_ACCESS.
            if ("denied".equals(values[0].getAsString("name"))) return -2;
            rows.addAll(Arrays.asList(values));
            return values.length;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The callbacks may arrive on another thread, so the tests wait with poll and a timeout
     * instead of reading a field. The capacity is 4, and add throws IllegalStateException once it
     * is full.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);
    private final BackupHandler.BackupSettingCallback callback = new BackupHandler.BackupSettingCallback() {
        @Override public void onBackupSuccess() { results.add("ok"); }
        @Override public void onBackupFailure(BackupErrorCode code) { results.add(code); }
    };

    @Before
    public void setUp() {
        // Clears the singleton so that getInstance builds a new handler around this test's
        // resolver instead of reusing the previous test's handler.
        SettingBackupHandler.sInstance = null;
        FakeEasyUpgrade.rows.clear();
    }

    private SettingBackupHandler handler() {
        return SettingBackupHandler.getInstance(RuntimeEnvironment.getApplication().getContentResolver());
    }

    @Test
    public void settingIsBackedUpToEasyUpgrade() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.amazon.tv.easyupgrade";
        // Registering under the authority makes the application's ContentResolver route the
        // handler's calls to the fake.
        Robolectric.buildContentProvider(FakeEasyUpgrade.class).create(info);

        handler().backupSetting(Setting.builder().key("LOCALE").value("fr-FR").build(), callback);

        assertEquals("ok", results.poll(5, TimeUnit.SECONDS));
        ContentValues row = FakeEasyUpgrade.rows.get(0);
        assertEquals("LOCALE", row.getAsString("name"));
        assertEquals("fr-FR", row.getAsString("value"));
        // Besides name and value, the handler is expected to stamp each row with version "1".
        assertEquals("1", row.getAsString("version"));
    }

    @Test
    public void refusedBulkBackupAndMissingProviderReportTheirCodes() throws Exception {
        // No provider is registered yet, so the resolver finds nothing for the authority and the
        // handler must report EU_UNAVAILABLE.
        handler().backupSetting(Setting.builder().key("LOCALE").value("fr-FR").build(), callback);
        assertEquals(BackupErrorCode.EU_UNAVAILABLE, results.poll(5, TimeUnit.SECONDS));

        ProviderInfo info = new ProviderInfo();
        info.authority = "com.amazon.tv.easyupgrade";
        Robolectric.buildContentProvider(FakeEasyUpgrade.class).create(info);
        handler().bulkBackup(Arrays.asList(Setting.builder().key("denied").value("x").build()), callback);
        assertEquals(BackupErrorCode.UNAUTHORIZED_ACCESS, results.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void backfillJobBacksUpTheAppSettings() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.amazon.tv.easyupgrade";
        Robolectric.buildContentProvider(FakeEasyUpgrade.class).create(info);

        // Job 1010, as the scheduler runs it.
        EUBackupSettingsService job = Robolectric.buildService(EUBackupSettingsService.class).create().get();
        // true from onStartJob means the job keeps working after the call returns. The loop below
        // therefore waits for it to call jobFinished.
        assertTrue(job.onStartJob(new JobParameters(null, null, 1010, new PersistableBundle(), new Bundle(), null, 0,
                false, false, false, null, null, null)));
        // Waits at most 250 × 20 ms = 5 s. The assertion after the loop fails if the job never
        // finished.
        for (int i = 0; i < 250 && !shadowOf(job).getIsJobFinished(); i++) {
            Thread.sleep(20);
        }

        assertTrue(shadowOf(job).getIsJobFinished());
        assertTrue(FakeEasyUpgrade.rows.stream().anyMatch(r -> "setting_cc_state".equals(r.getAsString("name"))));
        // The job is expected to record that backfill version 1 is done. With the default 0, a
        // missing write would fail the assertion.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("backfill_current_version", 0));
    }
}
