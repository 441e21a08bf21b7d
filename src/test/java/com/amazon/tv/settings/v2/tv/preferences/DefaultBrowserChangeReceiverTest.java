/*
 * Sends the default-browser broadcast and reads the stored value back through the device settings
 * helper. Here that helper queries an in-memory ContentProvider that setUp registers under the
 * "settings" authority. sendAndRead drains the main looper and sleeps 10 ms in turns until a value
 * appears or the wait runs out, then reads once more. A known browser name should be written; an
 * unknown one should leave the value null.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.amazon.alexa.settings.AlexaSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The default-browser broadcast writes the Alexa browser setting for known browsers only. */
@RunWith(RobolectricTestRunner.class)
public class DefaultBrowserChangeReceiverTest {
    /** The device's settings provider, which holds the Alexa device store (name/value rows). */
    public static class DeviceSettingsProvider extends ContentProvider {
        /**
         * Name-to-value store, one per provider instance, so each test's registration starts
         * empty. Writing the same name again overwrites it.
         */
        final Map<String, String> mValues = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // Stores the row's "value" under its "name" and returns the table Uri with the name
            // appended.
            mValues.put(values.getAsString("name"), values.getAsString("value"));
            return Uri.withAppendedPath(uri, values.getAsString("name"));
        }
        /**
         * Looks up only the first selection argument as the name and ignores the projection and
         * selection text. It returns a one-column cursor with one row for a known name and no rows
         * for an unknown one, which the helper then reads as null.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
            if (mValues.containsKey(args[0])) {
                cursor.addRow(new Object[] {mValues.get(args[0])});
            }
            return cursor;
        }
        /**
         * The remaining operations change nothing: delete and update report zero rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(DeviceSettingsProvider.class, "settings");
    }

    private String sendAndRead(String browser, long waitMs) throws InterruptedException {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.amazon.tv.default.browser").putExtra("DefaultBrowser", browser));
        // Polls only until any value appears, so the first write ends the wait.
        long end = System.currentTimeMillis() + waitMs;
        while (AlexaSettings.Device.getString(mResolver, "WebBrowser.defaultBrowser") == null
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeps between drains so work on other threads can progress.
            Thread.sleep(10);
        }
        // Reads again after the loop, so a timeout still returns the current value, null if
        // nothing was written.
        return AlexaSettings.Device.getString(mResolver, "WebBrowser.defaultBrowser");
    }

    @Test
    public void firefoxIsWritten() throws Exception {
        assertEquals("firefox", sendAndRead("firefox", 3000));
    }

    @Test
    public void unknownBrowserIsDropped() throws Exception {
        // Short wait, because this negative case always waits out its full time.
        assertNull(sendAndRead("chrome", 300));
    }
}
