package com.amazon.tv.easyupgradeclientlib.backup;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.tv.easyupgradeclientlib.model.Setting;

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
        static final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return Uri.withAppendedPath(uri, "0");
        }
        @Override public int bulkInsert(Uri uri, ContentValues[] values) {
            if ("denied".equals(values[0].getAsString("name"))) return -2;
            rows.addAll(Arrays.asList(values));
            return values.length;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);
    private final BackupHandler.BackupSettingCallback callback = new BackupHandler.BackupSettingCallback() {
        @Override public void onBackupSuccess() { results.add("ok"); }
        @Override public void onBackupFailure(BackupErrorCode code) { results.add(code); }
    };

    @Before
    public void setUp() {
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
        Robolectric.buildContentProvider(FakeEasyUpgrade.class).create(info);

        handler().backupSetting(Setting.builder().key("LOCALE").value("fr-FR").build(), callback);

        assertEquals("ok", results.poll(5, TimeUnit.SECONDS));
        ContentValues row = FakeEasyUpgrade.rows.get(0);
        assertEquals("LOCALE", row.getAsString("name"));
        assertEquals("fr-FR", row.getAsString("value"));
        assertEquals("1", row.getAsString("version"));
    }

    @Test
    public void refusedBulkBackupAndMissingProviderReportTheirCodes() throws Exception {
        handler().backupSetting(Setting.builder().key("LOCALE").value("fr-FR").build(), callback);
        assertEquals(BackupErrorCode.EU_UNAVAILABLE, results.poll(5, TimeUnit.SECONDS));

        ProviderInfo info = new ProviderInfo();
        info.authority = "com.amazon.tv.easyupgrade";
        Robolectric.buildContentProvider(FakeEasyUpgrade.class).create(info);
        handler().bulkBackup(Arrays.asList(Setting.builder().key("denied").value("x").build()), callback);
        assertEquals(BackupErrorCode.UNAUTHORIZED_ACCESS, results.poll(5, TimeUnit.SECONDS));
    }
}
