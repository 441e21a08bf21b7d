package com.amazon.tv.settings.v2.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** At boot the worker asks the controller manager for a paired remote 413 and shows the device-control card. */
@RunWith(RobolectricTestRunner.class)
public class Remote413PairedStatusWorkerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The controller manager's device table: type, address and connected in columns 1, 2 and 5. */
    public static class Controllers extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "type", "address", "name", "bonded", "connected"});
            c.addRow(new Object[]{1, 0x2, "00:11:22:33:44:55", "gamepad", 1, 1});
            c.addRow(new Object[]{2, 0x400, "AA:BB:CC:DD:EE:FF", "remote", 1, 1});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void bootWithAPairedRemoteShowsTheDeviceControlCard() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.amazon.device.controller.provider";
        Robolectric.buildContentProvider(Controllers.class).create(info);
        // the manifest's startup provider sets WorkManager up on a device; Robolectric installs no providers
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }

        assertEquals(1, bootCheck());
        // A later check in the same process (the getter is kept) answers as well.
        Settings.Global.putString(app.getContentResolver(), "show_dc_settings", null);
        assertEquals(1, bootCheck());
        boolean refreshed = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            refreshed |= "com.amazon.tv.settings.REFRESH_SETTINGS_CARD".equals(sent.getAction());
        }
        assertTrue(refreshed);
    }

    /** Boot: the worker runs on WorkManager's thread; the controller query answers on the main one. */
    private int bootCheck() throws InterruptedException {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        for (int i = 0; i < 200 && Settings.Global.getInt(app.getContentResolver(), "show_dc_settings", -1) < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return Settings.Global.getInt(app.getContentResolver(), "show_dc_settings", -1);
    }
}
