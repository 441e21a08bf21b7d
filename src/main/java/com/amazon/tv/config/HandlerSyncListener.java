/*
 * Wraps an ISyncListener and forwards both onSyncSuccessful and onSyncFailed to it, passing the
 * same config manager through. The handler field is final and set to null, so each callback always
 * takes the direct branch and runs on the calling thread. Neither method adds any logic beyond
 * this forwarding.
 */
package com.amazon.tv.config;

import android.os.Handler;

public final class HandlerSyncListener implements ISyncListener
{
    final ISyncListener syncListener;
    final Handler handler = null;

    public HandlerSyncListener(final ISyncListener syncListener)
    {
        this.syncListener = syncListener;
    }

    public final void onSyncSuccessful(final IConfigManager configManager)
    {
        if (handler == null)
        {
            syncListener.onSyncSuccessful(configManager);
            return;
        }

        handler.post(new Runnable()
        {
            public final void run()
            {
                syncListener.onSyncSuccessful(configManager);
            }
        });
    }

    public final void onSyncFailed(final IConfigManager configManager)
    {
        if (handler == null)
        {
            syncListener.onSyncFailed(configManager);
            return;
        }

        handler.post(new Runnable()
        {
            public final void run()
            {
                syncListener.onSyncFailed(configManager);
            }
        });
    }
}
