package com.amazon.weblab.mobile.cache;

/**
 * Decides when the cached treatments are refreshed; it reports to the listener it is given.
 */
public interface ICachePolicy {
    void setListener(ICacheRefresher listener);
}
