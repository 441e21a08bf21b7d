/*
 * Records one finished service call for the rate limiter: who made it, for which weblabs, how it
 * ended and when. Policies read the newest entry to decide whether later calls may go out, and
 * entries stay fixed once built and compare by value.
 */
package com.amazon.weblab.mobile.service.ratelimiter;

import amazon.speech.simclient.event.UnboxedEnums;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.SessionInfo;

import java.util.Collection;

/**
 * Encapsulates the session information, customer information and status of past service call made
 */
public final class RequestEntry
{
    public final SessionInfo mSessionInfo;

    public final CustomerInfo mCustomerInfo;

    public final Collection<String> mWeblabs;

    /**
     * Moment the call was recorded, on the SystemClock.elapsedRealtime() clock in milliseconds,
     * which policies subtract from the current reading to measure the wait so far.
     */
    public final long mElapsedRealtime;

    /**
     * Outcome code set by the limiter: 1 success, 2 any other failure, 3 throttled, 4 internal
     * server error.
     */
    public final int mServiceCallStatus;


    public RequestEntry(final SessionInfo sessionInfo, final CustomerInfo customerInfo,
            final Collection weblabs, final int serviceCallStatus,
            final long elapsedRealtime)
    {
        mSessionInfo = sessionInfo;
        mCustomerInfo = customerInfo;
        // Keeps the caller's collection reference as given.
        mWeblabs = weblabs;
        mServiceCallStatus = serviceCallStatus;
        mElapsedRealtime = elapsedRealtime;
    }


    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }

        final RequestEntry requestEntry = (RequestEntry) obj;

        // All five fields must match; the object fields are dereferenced without null checks, so
        // they are expected non-null, which validateParams in the limiter checks before entries
        // are built.
        if (mElapsedRealtime != requestEntry.mElapsedRealtime)
        {
            return false;
        }
        if (!mSessionInfo.equals(requestEntry.mSessionInfo))
        {
            return false;
        }
        if (!mCustomerInfo.equals(requestEntry.mCustomerInfo))
        {
            return false;
        }
        if (!mWeblabs.equals(requestEntry.mWeblabs))
        {
            return false;
        }
        if (mServiceCallStatus != requestEntry.mServiceCallStatus)
        {
            return false;
        }

        return true;
    }


    @Override
    public int hashCode()
    {
        int result = mSessionInfo.hashCode();
        result = 31 * result + mCustomerInfo.hashCode();
        result = 31 * result + mWeblabs.hashCode();
        result = 31 * result + UnboxedEnums.ordinal(mServiceCallStatus);
        result = 31 * result + (int) (mElapsedRealtime ^ (mElapsedRealtime >>> 32));

        return result;
    }
}
