/*
 * Checks that AlexaSettings.Device reads and writes a named setting through the content resolver,
 * backed by a provider registered under the "settings" authority, and that the event client held
 * by EventClientWrapper puts a SettingsUpdated event into the shared EventClient.OUTBOX. The
 * provider keeps its rows in a per-instance map, so values live only as long as that registered
 * instance. The event half counts the outbox before sending, because that list is static and may
 * already hold events.
 */
package com.amazon.alexa.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import amazon.speech.simclient.event.EventClient;
import amazon.speech.simclient.event.EventMetadata;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A setting stored for Alexa in the system settings table, then announced to Alexa. */
@RunWith(RobolectricTestRunner.class)
public class AlexaSettingsSyncTest {

    /** The system settings table (name/value rows). */
    public static class SystemTable extends ContentProvider {
        /**
         * Keyed by the "name" column of each insert, so a second insert of the same name replaces
         * the first value.
         */
        final Map<String, String> rows = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String selection, String[] args, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            // Looks at args[0] only, so a query without selection arguments would throw; an
            // unknown name gives an empty cursor, which getString reports as null before the first
            // put.
            if (rows.containsKey(args[0])) {
                cursor.addRow(new Object[]{rows.get(args[0])});
            }
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.put(values.getAsString("name"), values.getAsString("value"));
            // Returns a non-null Uri ending in the stored name, so the insert counts as done.
            return Uri.withAppendedPath(uri, values.getAsString("name"));
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void storesTheSettingAndSendsSettingsUpdated() {
        // Registers the provider under "settings", the authority of the platform's settings
        // content URIs, so the resolver routes the AlexaSettings reads and writes here.
        Robolectric.setupContentProvider(SystemTable.class, "settings");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        assertNull(AlexaSettings.Device.getString(resolver, "WebBrowser.defaultBrowser"));
        assertTrue(AlexaSettings.Device.putString(resolver, "WebBrowser.defaultBrowser", "silk"));
        assertEquals("silk", AlexaSettings.Device.getString(resolver, "WebBrowser.defaultBrowser"));

        EventClientWrapper.sEventClientWrapper = new EventClientWrapper(RuntimeEnvironment.getApplication());
        // OUTBOX is static, so the count taken first keeps the check independent of events queued
        // before this test.
        int before = EventClient.OUTBOX.size();
        EventClientWrapper.sEventClientWrapper.mEventClient.sendEvent(
                new EventMetadata("Settings", "SettingsUpdated", false),
                "{\"settings\":[{\"key\":\"WebBrowser.defaultBrowser\",\"value\":\"silk\"}]}", null);
        assertEquals(before + 1, EventClient.OUTBOX.size());
        // The new event is the one at the old size, and its metadata name is the event name passed
        // in.
        assertEquals("SettingsUpdated", EventClient.OUTBOX.get(before).metadata.mName);
    }
}
