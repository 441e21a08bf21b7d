package com.amazon.weblab.mobile.cache;

import com.amazon.weblab.mobile.settings.Interval;

/**
 * Refreshes the cache on the first read once the time to live has passed.
 */
public final class OnFirstPolicy implements ICachePolicy {
    public final Interval mTtl;
    public ICacheRefresher mListener;

    public OnFirstPolicy(final Interval ttl) {
        if (ttl == null) {
            throw new IllegalArgumentException("ttl can't be null");
        }
        mTtl = ttl;
    }

    @Override
    public void setListener(final ICacheRefresher listener) {
        mListener = listener;
    }
}
