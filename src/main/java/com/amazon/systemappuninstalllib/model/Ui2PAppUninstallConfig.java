/*
 * Immutable holder of the UI-flow feature flag and app list, normally created through its Lombok
 * builder.
 */
package com.amazon.systemappuninstalllib.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * The class is the data model object for Uninstall configuration for the "UI Flow"
 */
@Getter
@Builder
@ToString
@AllArgsConstructor
public final class Ui2PAppUninstallConfig {
    /**
     * A builder that never sets isFeatureSupported yields false. appsList has no default, so it
     * stays null unless set.
     */
    @Builder.Default public final boolean isFeatureSupported = false;
    public final List<String> appsList;
}
