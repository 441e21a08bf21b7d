/*
 * Wraps an ILoadListener and forwards each load-completed call to it, with the same config
 * manager.
 */
package com.amazon.tv.config;

import android.os.Handler;

public final class ConfigManagerFactory$1 implements ILoadListener {
    public ConfigManagerFactory$1(ILoadListener paramILoadListener) {
        loadListener = paramILoadListener;
    }

    final Handler handler = null;
    final ILoadListener loadListener;

    /**
     * The handler field is final and null, so the wrapped listener is called directly on the
     * thread that delivered the result.
     */
    public final void onLoadCompleted(final IConfigManager paramIConfigManager) {
        if (handler == null) {
            loadListener.onLoadCompleted(paramIConfigManager);
            return;
        }
        handler.post(new Runnable() {
            public final void run() {
                ConfigManagerFactory$1.this.loadListener.onLoadCompleted(paramIConfigManager);
            }
        });
    }
}
