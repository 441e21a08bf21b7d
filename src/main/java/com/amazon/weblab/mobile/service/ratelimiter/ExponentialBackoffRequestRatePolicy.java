package com.amazon.weblab.mobile.service.ratelimiter;

import android.os.SystemClock;

import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * This policy is applied after an internal server error, when that happens,
 * we prevent requests from going out completely for a period of time.
 * The time period starts at 2 seconds and doubles up to one hour
 */
public final class ExponentialBackoffRequestRatePolicy implements RequestRatePolicy
{
    /**
     * Upper bound for the wait period, one hour in seconds; doubling stops growing it once this
     * cap is reached.
     */
    private static final int MAX_WAIT_PERIOD_TIME_SECONDS = 1 * 60 * 60;

    /**
     * Grows 2, 4, 8, ... up to 3600 after each allowed call, and drops back to 2 when
     * isPolicyApplicable sees a last call that was not an internal server error.
     */
    public int mWaitPeriodSeconds = 2;

    /**
     * Fixed once per instance, so every wait period of this policy gets the same added offset.
     */
    public final int mJitterTimeSeconds;

    public ExponentialBackoffRequestRatePolicy()
    {
        // This jitter time is here to introduce some randomness in rate of outgoing service
        // requests, a random value from 0 to 59 seconds
        mJitterTimeSeconds = new Random().nextInt(60);
    }

    /**
     * Returns false if the last call ended with an internal server error and the wait period
     * plus jitter has not yet passed since then; otherwise returns true and doubles the wait period.
     */
    @Override
    public final boolean allowRequest(final RequestHistory events)
    {
        final List<RequestEntry> eventsList = Collections.unmodifiableList(events.mEntries);
        // Assumes the history holds at least one entry; an empty list would throw here. The
        // limiter only installs this policy after recording an entry.
        final RequestEntry lastEvent = eventsList.get(eventsList.size() - 1);

        // 4: internal server error
        if (lastEvent.mServiceCallStatus == 4)
        {
            final long currentTime = SystemClock.elapsedRealtime();
            // Milliseconds elapsed since the failed call, on the same monotonic clock the entry
            // was stamped with.
            final long ca = currentTime - lastEvent.mElapsedRealtime;

            // For example, a wait of 8 seconds with a jitter of 30 gives 38000 ms.
            final long aoj = TimeUnit.SECONDS.toMillis(mWaitPeriodSeconds + mJitterTimeSeconds);

            // The boundary counts as still waiting, so a call exactly at the end of the period is
            // rejected.
            if (ca <= aoj)
            {
                return false;
            }
        }
        // allow request and grow the next wait period
        mWaitPeriodSeconds = Math.min(2 * mWaitPeriodSeconds, MAX_WAIT_PERIOD_TIME_SECONDS);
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
        boolean policyRequired = false;

        // The null check never fires, because unmodifiableList never returns null.
        if (requestHistories != null && requestHistories.size() >= 1)
        {
            // 4: internal server error
            if (requestHistories.get(requestHistories.size() - 1).mServiceCallStatus == 4)
            {
                policyRequired = true;
            }

            if (!policyRequired)
            {
                //reset the time period once the last call was no internal server error
                mWaitPeriodSeconds = 2;
            }
        }

        return policyRequired;
    }
}
