/*
 * Wraps an ILoadListener and forwards onLoadCompleted to it with the same config manager. Because
 * the handler field is final and set to null, the call always goes straight to the delegate on the
 * caller's thread instead of being posted.
 */
package com.amazon.tv.config;

import android.os.Handler;

public final class HandlerLoadListener implements ILoadListener
{
    final ILoadListener loadListener;
    final Handler handler = null;

    public HandlerLoadListener(final ILoadListener loadListener)
    {
        this.loadListener = loadListener;
    }

    public final void onLoadCompleted(final IConfigManager configManager)
    {
        if (handler == null)
        {
            loadListener.onLoadCompleted(configManager);
            return;
        }

        handler.post(new Runnable()
        {
            public final void run()
            {
                loadListener.onLoadCompleted(configManager);
            }
        });
    }
}
