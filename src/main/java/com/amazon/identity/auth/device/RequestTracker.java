package com.amazon.identity.auth.device;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds pending-request state, a keyed map and a list, with a 200 default timeout.
 */
public final class RequestTracker {
    public final HashMap pendingByKey = new HashMap();
    public final ArrayList pendingRequests = new ArrayList();
    public long timeoutMillis = 200;
}
