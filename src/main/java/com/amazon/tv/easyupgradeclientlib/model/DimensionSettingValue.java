package com.amazon.tv.easyupgradeclientlib.model;

import androidx.annotation.Nullable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

/**
 * Model class to define dimension specific setting values
 * e.g. location based weather setting value can be defined as below:
 * DimensionSettingValue weatherForZip = new DimensionSettingValue("zip", "98168", "reno", "1.0")
 */
@Getter
@AllArgsConstructor
public final class DimensionSettingValue {
    /**
     * Dimension defining the setting value
     */
    @NonNull
    private final String dimensionType;

    /**
     * Actual dimension value
     */
    @NonNull
    private final String dimensionKey;

    /**
     * Value of the setting
     */
    @Nullable
    public final String value;

    /**
     * Version of the setting
     */
    @NonNull
    private final String version;
}
