package com.amazon.weblab.mobile.service.ratelimiter;

import android.os.SystemClock;

import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * This policy prevents any more requests from going out after getting a service call throttled response.
 * It waits for a jittered cool down period after the last throttled call.
 * This is applied for both get treatment and record trigger calls
 */
public final class ThrottledRequestRatePolicy implements RequestRatePolicy
{
    // This is a cool down period for user after being throttled, during this time,
    // any future requests will fail. The period starts from the time of throttled response
    // NOTE: Here the cool down period has jitter added to it
    public final int mCoolDownPeriodInMinutes;

    public ThrottledRequestRatePolicy()
    {
        // 60 minutes plus a random jitter from 0 to 59 minutes
        mCoolDownPeriodInMinutes = 60 + new Random().nextInt(60);
    }

    /**
     * Returns false if the last call was throttled and the cool down period has not yet passed
     */
    @Override
    public final boolean allowRequest(final RequestHistory events)
    {
        final List<RequestEntry> eventsList = Collections.unmodifiableList(events.mEntries);
        // Assumes a non-empty history; this policy only becomes current after an entry was
        // recorded.
        final RequestEntry lastEvent = eventsList.get(eventsList.size() - 1);
        // 3: throttled
        if (lastEvent.mServiceCallStatus == 3)
        {
            final long timeNow = SystemClock.elapsedRealtime();
            final long timeThrottleEnded = lastEvent.mElapsedRealtime
                    + TimeUnit.MINUTES.toMillis(mCoolDownPeriodInMinutes);
            // Strictly after the end of the cool down; a call at exactly that moment is still
            // rejected.
            return timeThrottleEnded < timeNow;
        }
        return true;
    }

    /**
     * Returns the number of records that needs to be maintained
     */
    @Override
    public final int historySizeRequired()
    {
        return 1;
    }

    /**
     * Determines whether this policy should be applied to user's request.
     * We look at the last item in the history to determine this
     */
    @Override
    public final boolean isPolicyApplicable(final RequestHistory history)
    {
        final List<RequestEntry> requestHistories = Collections.unmodifiableList(history.mEntries);
        if (requestHistories.size() < 1)
        {
            return false;
        }
        final RequestEntry entry = requestHistories.get(requestHistories.size() - 1);
        // 3: throttled
        return entry.mServiceCallStatus == 3;
    }
}
