/*
 * Holds one Handler; AsyncServiceConnectionManager posts its main-thread notifications through
 * mHandler.
 */
package amazon.speech.simclient.common;

import android.os.Handler;

/**
 * Wraps an Android {@link Handler}.
 */
public final class HandlerWrapper {

    public final Handler mHandler;

    @Deprecated
    public HandlerWrapper(final Handler handler) {
        this.mHandler = handler;
    }
}
