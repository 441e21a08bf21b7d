/*
 * Registers a fake content provider under the authority the fetcher queries and checks the map
 * HarmfulAppsInfoFetcher hands to its callback. The map goes from package name to warning, with
 * incomplete rows left out, and it is empty when no provider answers. The callback is result::set,
 * and each assertion reads it right after fetchHarmfulAppsInfo returns, so the fetch reports
 * before returning.
 */
package com.amazon.tv.settings.v2.tv.applications.harmful;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HarmfulAppsInfoFetcherTest {
    /** Answers the harmful apps query with one full row and one row without a warning. */
    public static class FakeHarmfulAppsProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever projection the fetcher asks for; each row carries two
            // values, so that projection has to name two columns for addRow to accept them.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"com.bad.app", "Harmful app"});
            // The null second column makes this the incomplete row the fetcher must skip.
            cursor.addRow(new Object[] {"com.half.row", null});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void fetchReportsHarmfulAppsAndSkipsIncompleteRows() {
        Robolectric.setupContentProvider(FakeHarmfulAppsProvider.class, "com.amazon.adep.provider");
        AtomicReference<HashMap<String, String>> result = new AtomicReference<>();

        new HarmfulAppsInfoFetcher(RuntimeEnvironment.getApplication(), result::set).fetchHarmfulAppsInfo();

        HashMap<String, String> expected = new HashMap<>();
        expected.put("com.bad.app", "Harmful app");
        assertEquals(expected, result.get());
    }

    @Test
    public void fetchWithoutProviderReportsEmptyMap() {
        AtomicReference<HashMap<String, String>> result = new AtomicReference<>();

        new HarmfulAppsInfoFetcher(RuntimeEnvironment.getApplication(), result::set).fetchHarmfulAppsInfo();

        assertEquals(new HashMap<String, String>(), result.get());
    }
}
