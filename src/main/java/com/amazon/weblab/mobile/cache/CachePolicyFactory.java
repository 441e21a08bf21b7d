/*
 * Declares a final class in the cache package with no members.
 */
package com.amazon.weblab.mobile.cache;

public final class CachePolicyFactory {
}
