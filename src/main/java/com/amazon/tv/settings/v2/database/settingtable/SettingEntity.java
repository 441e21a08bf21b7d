/*
 * One row of the setting table: a named string value scoped by a dimension type and key, with a
 * version string and a modified time. Lombok supplies getters and a builder.
 */
package com.amazon.tv.settings.v2.database.settingtable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@Builder
@Getter
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class SettingEntity {

    public @NonNull String name;
    public @NonNull String value;
    public @NonNull String dimensionKey;
    public @NonNull String dimensionType;
    public @NonNull String version;
    public long modifiedTime;
}
