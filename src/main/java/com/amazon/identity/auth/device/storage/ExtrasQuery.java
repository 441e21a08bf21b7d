/*
 * Wraps one content provider query as a call object, so `DataProviderStorage` can pass it through
 * its provider client. It returns whatever the provider put in the cursor extras and always closes
 * the cursor.
 */
package com.amazon.identity.auth.device.storage;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.identity.auth.device.ContentProviderCall;
import com.amazon.identity.auth.device.Logger;

// Queries the provider and returns the cursor's extras, or an empty bundle if none came back.
public final class ExtrasQuery implements ContentProviderCall<Bundle> {
    private final Uri uri;
    /**
     * Carries the serialized JSON command built by `sendCommand`; it may be null.
     */
    private final String selection;

    public ExtrasQuery(final Uri uri, final String selection) {
        this.uri = uri;
        this.selection = selection;
    }

    @Override
    public Bundle execute(final ContentProviderClient client) throws Exception {
        // A null cursor and null extras both become an empty bundle, so callers never get null and
        // simply find no `value`.
        Cursor cursor = client.query(uri, DataProviderStorage.NO_PROJECTION, selection, null, null);
        try {
            if (null == cursor) {
                Logger.e("IMPDataProviderDataStorage", "Got a invalid cursor calling IMPDataProviderDataStorage");
                return new Bundle();
            }
            final Bundle extras = cursor.getExtras();
            if (null == extras) {
                Logger.e("IMPDataProviderDataStorage", "Corrupted value returned");
                return new Bundle();
            }
            return extras;
        } finally {
            // Closes the cursor even when `getExtras` throws; the returned extras bundle is used
            // after the close.
            if (null != cursor) {
                cursor.close();
            }
        }
    }
}
