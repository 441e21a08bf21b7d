package com.amazon.storage.rro.models;

import com.amazon.storage.rro.client.models.InstallReason;
import com.amazon.storage.rro.client.models.RetryConfig;

import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

/**
 * Holds the information needed to install or verify an RRO package
 *
 * @param parentPackageName The name of the parent package.
 * @param overlayPackageName The name of the RRO package.
 * @param locale The locale to install.
 * @param installReason The reason for the installation.
 * @param retryConfig The retry configuration for the installation.
 */
@AllArgsConstructor
@Builder
@Getter
public final class RROInstallRequest {
    @NonNull
    private final String parentPackageName;

    @NonNull
    private final String overlayPackageName;

    @NonNull
    private final Locale locale;

    @NonNull
    private final InstallReason installReason;

    @NonNull
    private final RetryConfig retryConfig;

    /**
     * Creates an RROInstallRequest that targets all RRO-supported packages as both parent and overlay.
     */
    public static RROInstallRequest create(final Locale locale, final InstallReason installReason, final RetryConfig retryConfig) {
        // Both names use the same sentinel string, which marks the request as covering every
        // RRO-supported package rather than one named pair.
        return builder()
                .parentPackageName("all_rro_supported_packages")
                .overlayPackageName("all_rro_supported_packages")
                .locale(locale)
                .installReason(installReason)
                .retryConfig(retryConfig)
                .build();
    }
}
