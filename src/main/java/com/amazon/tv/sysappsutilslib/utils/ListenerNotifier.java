package com.amazon.tv.sysappsutilslib.utils;

import android.util.Log;

/**
 * Informs all the listeners about content changed.
 * Note: Listeners will be invoked on the thread of the handler this is posted to.
 */
final class ListenerNotifier implements Runnable {
    private final BaseContentObserver observer;

    /**
     * Posted to mUIHandler, so listeners run on the main thread.
     */
    ListenerNotifier(BaseContentObserver observer) {
        this.observer = observer;
    }

    @Override
    public final void run() {
        Log.i(observer.mTag, "Informing listeners about content changes");
        // Reads mCachedValue at run time rather than when posted, so a later fetch may already
        // have replaced it.
        Object[] listeners;
        synchronized (observer) {
            listeners = observer.mListeners.toArray();
        }
        for (Object listener : listeners) {
            ((BaseContentObserver.ContentChangedListener) listener).onNewValue(observer.mCachedValue);
        }
    }
}
