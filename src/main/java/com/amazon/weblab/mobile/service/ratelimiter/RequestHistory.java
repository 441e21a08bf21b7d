package com.amazon.weblab.mobile.service.ratelimiter;

import java.util.LinkedList;

/**
 * This encapsulates information about past service calls.
 * The number of entries is limited to the max size given on creation
 */
public final class RequestHistory
{
    /**
     * Oldest entry is at the head and newest at the tail; the limiter trims the head once the size
     * passes mMaxSize.
     */
    public final LinkedList<RequestEntry> mEntries = new LinkedList<RequestEntry>();

    public final int mMaxSize;


    public RequestHistory(final int maxSize)
    {
        // Zero is allowed, and it means every added entry is dropped right away.
        if (maxSize < 0)
        {
            throw new IllegalArgumentException("Size is negative");
        }
        mMaxSize = maxSize;
    }
}
