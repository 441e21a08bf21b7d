package com.amazon.tv.settings.v2.search.models;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * The settings search config (bundled raw default or remote): which packages are indexed and how,
 * the hints shown before the user types, and whether voice search is offered.
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public final class SettingsSearchConfig {
    @Builder.Default
    private Integer schemaVersion = 1;

    @Builder.Default
    private Integer version = 1;

    @Builder.Default
    private List<SearchPackageIndex$SearchIndexPackageInfo> searchIndexPackageInfo = new ArrayList<>();

    @Builder.Default
    private List<DefaultSearchHint> defaultSearchHints = new ArrayList<>();

    @Builder.Default
    private Boolean isVoiceSupported = false;

    /** Language tags whose hints are indexed; empty means the built-in list. */
    @Builder.Default
    private List<String> supportedLocales = new ArrayList<>();

    /** Seconds the indexing after boot waits; zero or less indexes at once. */
    @Builder.Default
    private int bootIndexingDelaySeconds = 0;
}
