/*
 * Immutable device-level storage snapshot holding two space figures, two app counts and two flags,
 * with Lombok-generated getters, an all-args constructor and a builder.
 */
package com.amazon.tv.settings.v2.storage;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@AllArgsConstructor
@Builder
public final class DeviceStorageInfo {
    public final double freeSpace;
    public final double availableSize;
    public final long numberOf3pApps;
    public final long numberOfUpdatedSystemApps;
    public final boolean isDeviceLowStorage;
    public final boolean isChildProfileExisting;
}
