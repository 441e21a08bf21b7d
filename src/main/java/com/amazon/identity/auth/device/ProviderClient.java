package com.amazon.identity.auth.device;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.amazon.identity.auth.device.framework.RemoteMAPException;

/**
 * Runs calls against another app's content provider, acquiring a client for each call.
 */
public final class ProviderClient {
    private final Context context;
    private final ContentResolver resolver;

    public ProviderClient(Context context, ContentResolver resolver) {
        this.context = context;
        this.resolver = resolver;
    }

    /** Runs the call on a client for the uri's provider; no provider or a failed call throws. */
    public <T> T call(Uri uri, ContentProviderCall<T> call) throws RemoteMAPException {
        ContentProviderClient client = resolver.acquireUnstableContentProviderClient(uri);
        if (client == null) {
            throw new RemoteMAPException("No provider for " + uri);
        }
        try {
            return call.execute(client);
        } catch (RemoteMAPException e) {
            throw e;
        } catch (Exception e) {
            throw new RemoteMAPException(e);
        } finally {
            client.close();
        }
    }

    /** Deletes the given keys of an account (all of its rows for no keys); the number of rows deleted. */
    public int delete(final Uri uri, final String directedId, final String[] keys) throws RemoteMAPException {
        return call(uri, new ContentProviderCall<Integer>() {
            @Override
            public Integer execute(ContentProviderClient client) throws Exception {
                StringBuilder selection = new StringBuilder("directed_id = ?");
                String[] args = new String[keys.length + 1];
                args[0] = directedId;
                if (keys.length > 0) {
                    selection.append(" AND key IN (");
                    for (int i = 0; i < keys.length; i++) {
                        selection.append(i == 0 ? "?" : ",?");
                        args[i + 1] = keys[i];
                    }
                    selection.append(')');
                }
                return client.delete(uri, selection.toString(), args);
            }
        });
    }
}
