/*
 * Supplies the log tag and the empty callback type that the offload query task reports through.
 */
package com.amazon.tv.settings.v2.tv.applications.offload;

import com.amazon.tv.settings.v2.util.Utils;

public final class OffloadConfigFetcher
{
    public static final String TAG = Utils.getSafeTag("OffloadConfigFetcher");

    public interface OffloadConfigQueryCallback
    {
    }
}
