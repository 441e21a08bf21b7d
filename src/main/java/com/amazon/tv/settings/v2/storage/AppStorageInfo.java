/*
 * Immutable per-app storage snapshot holding three sizes as doubles, a version, four flags and
 * unused days, with Lombok-generated getters, an all-args constructor and a builder.
 */
package com.amazon.tv.settings.v2.storage;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@AllArgsConstructor
@Builder
public final class AppStorageInfo {
    public final String appName;
    public final int appVersion;
    public final double codeSize;
    public final double cacheSize;
    public final double dataSize;
    public final boolean is3pApp;
    public final boolean isUpdatedSystemApp;
    public final boolean isBlockedApp;
    public final long unusedDays;
    public final boolean isSideloadedApp;
}
