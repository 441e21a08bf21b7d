/*
 * Holds one setting to back up: a key, an optional value, a version and an optional dimension
 * pair, which the backup runnables read through Lombok getters.
 */
package com.amazon.tv.easyupgradeclientlib.model;

import androidx.annotation.Nullable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

/**
 * Class to model the registered settings.
 */
@Getter
@AllArgsConstructor
@Builder
public final class Setting {

    /**
     * The builder uses this when version() is never called, but the all-args constructor does not
     * apply it. Both reject a null version.
     */
    private static final String DEFAULT_VERSION = "1";

    /**
     * Unique identifier of the setting
     */
    @NonNull
    private final String key;

    /**
     * Current value of the setting
     */
    @Nullable
    public final String value;

    /**
     * Version of the setting
     */
    @NonNull
    @Builder.Default
    private final String version = DEFAULT_VERSION;

    /**
     * Dimension defining the setting value
     */
    @Nullable
    public final String dimensionType;
    /**
     * Actual dimension value
     */
    @Nullable
    public final String dimensionKey;
}
