/*
 * Wraps one content provider insert as a ContentProviderCall, so it can run against whatever
 * client it is given.
 */
package com.amazon.identity.auth.device;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Inserts one row; gives the new row's uri.
 */
public final class InsertOperation implements ContentProviderCall<Uri> {
    private final ProviderClient providerClient;
    private final Uri uri;
    private final ContentValues values;

    public InsertOperation(ProviderClient providerClient, Uri uri, ContentValues values) {
        this.providerClient = providerClient;
        this.uri = uri;
        this.values = values;
    }

    @Override
    public Uri execute(ContentProviderClient client) throws Exception {
        // The result is the provider's uri for the new row, or null when the provider returns
        // none.
        return client.insert(uri, values);
    }
}
