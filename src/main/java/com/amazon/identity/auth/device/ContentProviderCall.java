package com.amazon.identity.auth.device;

import android.content.ContentProviderClient;

/**
 * A work unit that talks with a content provider.
 */
public interface ContentProviderCall<T> {
    /**
     * Executes an operation with a content provider.
     * @param client The connected ContentProviderClient.
     * @return The result for the call.
     * @throws Exception
     * @see ContentProviderClient
     */
    public T execute(ContentProviderClient client) throws Exception;
}
