package com.amazon.weblab.mobile.cache;

/**
 * Receives a cache policy's refresh decisions; the client's cache listener implements it.
 */
public interface ICacheRefresher {
}
