package com.amazon.tv.easyupgradeclientlib.model;

import androidx.annotation.Nullable;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

/**
 * Model class to define the setting received from Server.
 */
@Getter
@AllArgsConstructor
public final class RestoredSetting {
    /**
     * Unique identifier of the setting
     */
    @NonNull
    private final String key;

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

    /**
     * Customer specific values of the setting; Used only in case of dimensional settings
     * (e.g: location based weather setting)
     */
    public final List<DimensionSettingValue> dimensionValues;
}
