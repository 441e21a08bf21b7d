/*
 * Supplies the log tag, the callback type that the offload query task reports through, and the
 * fetch that runs that task.
 */
package com.amazon.tv.settings.v2.tv.applications.offload;

import android.content.Context;

import com.amazon.tv.settings.v2.util.Utils;

public final class OffloadConfigFetcher
{
    public static final String TAG = Utils.getSafeTag("OffloadConfigFetcher");

    public interface OffloadConfigQueryCallback
    {
    }

    /** Queries the offload config on the calling thread and hands it to the callback. */
    public void fetchOffloadConfig(final Context context, final OffloadConfigQueryCallback callback)
    {
        new OffloadConfigQueryRunnable(this, context, callback).run();
    }
}
