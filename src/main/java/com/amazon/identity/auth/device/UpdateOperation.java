/*
 * Runs one content provider update whose selection matches the account's directed id and each id
 * it replaces, and returns the provider's count of updated rows. As a ContentProviderCall it can
 * be passed to ProviderClient.call, which acquires the client and wraps failures.
 */
package com.amazon.identity.auth.device;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Updates the rows of an account and of the accounts it replaces; gives the number of rows updated.
 */
public final class UpdateOperation implements ContentProviderCall<Integer> {
    private final ProviderClient providerClient;
    private final Uri uri;
    private final ContentValues values;
    private final String directedId;
    private final String[] replacedIds;

    public UpdateOperation(ProviderClient providerClient, Uri uri, ContentValues values, String directedId,
            String[] replacedIds) {
        this.providerClient = providerClient;
        this.uri = uri;
        this.values = values;
        this.directedId = directedId;
        this.replacedIds = replacedIds;
    }

    @Override
    public Integer execute(ContentProviderClient client) throws Exception {
        // The first placeholder is always the account itself. With replacedIds {"b", "c"} the
        // selection becomes "directed_id IN (?,?,?)" with args {directedId, "b", "c"}, and an
        // empty array leaves "IN (?)".
        StringBuilder selection = new StringBuilder("directed_id IN (?");
        String[] args = new String[replacedIds.length + 1];
        args[0] = directedId;
        for (int i = 0; i < replacedIds.length; i++) {
            selection.append(",?");
            args[i + 1] = replacedIds[i];
        }
        selection.append(')');
        return client.update(uri, values, selection.toString(), args);
    }
}
