package com.amazon.tv.settings.v2.remoteconfig;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

/**
 * Configuration class for package disable settings
 * Contains list of applications that should be disabled via Remote Config
 */
@Getter
@EqualsAndHashCode
@ToString
@Builder
@AllArgsConstructor
public class PackageDisableConfig {

    // List of package states to disable/enable
    @Builder.Default @NonNull
    private List<PackageState> packages = new ArrayList<>();

    /**
     * Represents the state configuration for a single package
     */
    @Getter
    @EqualsAndHashCode
    @ToString
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PackageState {
        // Package name of the application
        public String packageName;

        // Whether the package should be enabled (true) or disabled (false)
        @Builder.Default
        public Boolean enabled = true;
    }

}
