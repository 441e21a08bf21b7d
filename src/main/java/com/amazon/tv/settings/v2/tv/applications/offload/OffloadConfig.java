/*
 * Immutable holder for the manual offload feature flag and the list of apps excluded from it.
 */
package com.amazon.tv.settings.v2.tv.applications.offload;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Builder
@AllArgsConstructor
@Getter
@ToString
public final class OffloadConfig {

    /**
     * The builder leaves this false unless it is set.
     */
    @Builder.Default
    public final boolean isFeatureSupported = false;

    @Builder.Default
    public final List<String> unsupportedAppsList = new ArrayList<>();

}
