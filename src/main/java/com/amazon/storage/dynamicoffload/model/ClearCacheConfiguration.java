/*
 * Holds the cache-clearing settings that Gson maps by field name from the ClearCacheConfiguration
 * JSON object. Lombok supplies the all-arguments constructor, the getters and toString.
 */
package com.amazon.storage.dynamicoffload.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * Class representing the ClearCache Configuration from the remote configuration
 */

@AllArgsConstructor
@Getter
@ToString
public final class ClearCacheConfiguration {
    public final int unusedDaysBaseline;
    public final List<String> denyList;

    public final boolean isFeatureSupported;
    public final int freeSpaceThresholdInMB;
}
