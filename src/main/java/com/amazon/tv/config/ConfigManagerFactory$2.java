/*
 * Wraps an ISyncListener and passes both sync outcomes, success and failure, on to it unchanged,
 * along with the config manager that synced. Each callback copies the handler into a local and
 * checks it for null before choosing how to deliver. The handler field is final and set to null,
 * so delivery happens directly on the calling thread.
 */
package com.amazon.tv.config;

import android.os.Handler;

public final class ConfigManagerFactory$2
        implements ISyncListener
{
    public ConfigManagerFactory$2(ISyncListener paramISyncListener) {
        syncListener = paramISyncListener;
    }

    final Handler handler = null;
    final ISyncListener syncListener;

    /**
     * Success goes straight to the wrapped listener's onSyncSuccessful.
     */
    public final void onSyncSuccessful(final IConfigManager paramIConfigManager)
    {
        Handler localHandler = handler;
        if (localHandler == null)
        {
            syncListener.onSyncSuccessful(paramIConfigManager);
            return;
        }
        localHandler.post(new Runnable()
        {
            public final void run()
            {
                ISyncListener localISyncListener = syncListener;
                IConfigManager localIConfigManager = paramIConfigManager;
                localISyncListener.onSyncSuccessful(localIConfigManager);
            }
        });
    }

    /**
     * Failure takes the same route but calls onSyncFailed, so no outcome is dropped or swapped.
     */
    public final void onSyncFailed(final IConfigManager paramIConfigManager)
    {
        Handler localHandler = handler;
        if (localHandler == null)
        {
            syncListener.onSyncFailed(paramIConfigManager);
            return;
        }
        localHandler.post(new Runnable()
        {
            public final void run()
            {
                ISyncListener localISyncListener = syncListener;
                IConfigManager localIConfigManager = paramIConfigManager;
                localISyncListener.onSyncFailed(localIConfigManager);
            }
        });
    }
}
