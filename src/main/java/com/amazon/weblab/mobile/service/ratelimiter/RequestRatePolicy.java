package com.amazon.weblab.mobile.service.ratelimiter;

/**
 * Decides from the recent service calls whether another call may go out now.
 */
public interface RequestRatePolicy {
    boolean allowRequest(RequestHistory history);

    int historySizeRequired();

    boolean isPolicyApplicable(RequestHistory history);
}
