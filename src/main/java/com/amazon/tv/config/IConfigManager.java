/*
 * Read access to loaded configuration: key checks and string-list lookups with a fallback.
 */
package com.amazon.tv.config;

import java.util.Collection;

public interface IConfigManager {
    boolean contains(String key);

    Collection<String> getStringCollection(String key, Collection<String> collection);
}
