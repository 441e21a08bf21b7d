/*
 * Reads a single string from a content provider: the value column of the first row that the query
 * returns for the given URI.
 */
package com.amazon.identity.auth.device;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;

/**
 * Helper ContentProviderCall to read a String from a Provider
 */
public final class ProviderValueReader implements ContentProviderCall {
    public final Uri uri;

    public ProviderValueReader(final Uri uri) {
        this.uri = uri;
    }

    @Override
    public final Object execute(final ContentProviderClient client) throws Exception {
        final Cursor cursor = client.query(uri, new String[] { "value" }, null, null, null);
        String value = null;
        // A null cursor or an empty result gives null, and the finally block closes the cursor
        // even if reading the column throws.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    value = cursor.getString(cursor.getColumnIndex("value"));
                }
            } finally {
                cursor.close();
            }
        }
        return value;
    }
}
