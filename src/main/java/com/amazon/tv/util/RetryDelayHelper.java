/*
 * Works out how long to wait before each retry: the first retry waits 0, later ones double from a
 * base delay up to a cap, and -1 means no retries are left.
 */
package com.amazon.tv.util;

public final class RetryDelayHelper {

    public final long mBaseTimeout;
    public final boolean mFirstRetryImmediate;
    public final long mMaxTimeout;
    public final int mMaxRetry;

    public RetryDelayHelper(Builder builder) {
        mBaseTimeout = 5L;
        mMaxTimeout = 30000L;
        mMaxRetry = builder.mMaxRetry;
        mFirstRetryImmediate = true;
    }

    /** Delay before retry number retryCount (1-based): none for the first, then doubling up to mMaxTimeout. */
    public long getNextRetryDelay(int retryCount) {
        if (retryCount > mMaxRetry) {
            return -1L;
        }
        // With the base of 5 and cap of 30000, retryCount 1 gives 0, 2 gives 5, 3 gives 10 and 13
        // gives 5<<11 = 10240. The shift is capped at 30 so a large step cannot wrap the shift
        // distance.
        int step = mFirstRetryImmediate ? retryCount - 1 : retryCount;
        if (step <= 0) {
            return 0L;
        }
        return Math.min(mMaxTimeout, mBaseTimeout << Math.min(step - 1, 30));
    }

    public static final class Builder {
        public int mMaxRetry = 13;
    }
}
