package com.amazon.weblab.mobile.cache;

/**
 * Leaves refreshing to the client, which updates at start and on request.
 */
public final class AutoPolicy implements ICachePolicy {
    public ICacheRefresher mListener;

    @Override
    public void setListener(final ICacheRefresher listener) {
        mListener = listener;
    }
}
