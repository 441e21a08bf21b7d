/*
 * Marker type with no methods; providers cast their fetch callback to it.
 */
package com.amazon.tv.settings.v2.remoteconfig;

public interface ConfigFetchCallback<T> {
}
