/*
 * Checks LoganUtils.getPrefsBoolean against a provider registered under the screen reader's
 * preference authority, whose cursor returns key/value rows for the key given as the first
 * selection argument. A stored "true" reads true, while "false" and an absent key read false. A
 * key that comes back as two rows also reads false. With no provider registered, the read is false
 * as well.
 */
package com.amazon.devicea11y.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Accessibility preferences read from the screen reader's preference provider. */
@RunWith(RobolectricTestRunner.class)
public class LoganUtilsTest {

    /** The screen reader's preferences: key/value rows; "dup" stands twice. */
    public static class LoganPrefs extends ContentProvider {
        /**
         * Static, so the values are shared by every instance; each test puts in the keys it needs.
         */
        static final Map<String, String> PREFS = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] projection, String s, String[] args, String o) {
            // Uses the caller's projection as the columns, and every row below is key then value,
            // so the rows assume a two-column projection in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Two identical rows for "dup" let the test check the result when the answer is not a
            // single row.
            if ("dup".equals(args[0])) {
                cursor.addRow(new Object[]{"dup", "true"});
                cursor.addRow(new Object[]{"dup", "true"});
            } else if (PREFS.containsKey(args[0])) {
                cursor.addRow(new Object[]{args[0], PREFS.get(args[0])});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void readsBooleanPreferences() {
        // Registers the provider under the authority that getPrefsBoolean queries.
        Robolectric.setupContentProvider(LoganPrefs.class, "com.amazon.logan.provider.LoganProvider");
        LoganPrefs.PREFS.put("text_banner_enabled", "true");
        LoganPrefs.PREFS.put("voice_view_enabled", "false");

        assertTrue(LoganUtils.getPrefsBoolean(RuntimeEnvironment.getApplication(), "text_banner_enabled"));
        assertFalse(LoganUtils.getPrefsBoolean(RuntimeEnvironment.getApplication(), "voice_view_enabled"));
        // "missing" is not in PREFS, so the cursor is empty.
        assertFalse(LoganUtils.getPrefsBoolean(RuntimeEnvironment.getApplication(), "missing"));
        assertFalse("ambiguous rows never read as enabled",
                LoganUtils.getPrefsBoolean(RuntimeEnvironment.getApplication(), "dup"));
    }

    @Test
    public void falseWithoutTheProvider() {
        // No provider is registered in this test, so the authority resolves to nothing; the result
        // is still false rather than an exception.
        assertFalse(LoganUtils.getPrefsBoolean(RuntimeEnvironment.getApplication(), "text_banner_enabled"));
    }
}
