package com.amazon.tv.settings.v2.remoteconfig;

import com.amazon.systemappuninstalllib.model.Auto2PAppUninstallConfig;
import com.amazon.systemappuninstalllib.model.Ui2PAppUninstallConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The settings app's remote configuration (read from its Arcus JSON by Gson). Parts missing from
 * the JSON keep the defaults built here; absent optional parts stay null.
 */
@Getter
@Builder
@ToString
@NoArgsConstructor
@AllArgsConstructor
public final class Config {
    @Builder.Default
    private Common common = Common.builder().build();
    private ManageContracts manageContracts;
    private Ui2PAppUninstallConfig ui2PAppUninstallConfig;
    private Auto2PAppUninstallConfig auto2PAppUninstallConfig;
    private AppStorageWTF appStorageWTF;
    private FreeStorageWTF freeStorageWTF;
    private SecurityNotificationsConfig securityNotificationsConfig;
    @Builder.Default
    private Map<String, List<String>> recommendedLocales = new HashMap<>();

    /** When the config fetch job runs again: every sync interval plus a random part of the jitter. */
    @Getter
    @Builder
    @ToString
    @NoArgsConstructor
    @AllArgsConstructor
    public static final class Common {
        @Builder.Default
        private long syncIntervalInSeconds = 24 * 60 * 60;
        @Builder.Default
        private long syncJitterIntervalInSeconds = 60 * 60;
    }

    /** The manage-contracts card: shown where supported, linking to the page of the marketplace. */
    @Getter
    @Builder
    @ToString
    @NoArgsConstructor
    @AllArgsConstructor
    public static final class ManageContracts {
        private boolean supported;
        @Builder.Default
        private Map<String, String> urlMapping = new HashMap<>();
    }

    /** Log a WTF when an app's storage of the given type ("CodeSize", "DataSize", "CacheSize") passes the baseline. */
    @Getter
    @Builder
    @ToString
    @NoArgsConstructor
    @AllArgsConstructor
    public static final class AppStorageWTF {
        private boolean shouldEmitWTFLogs;
        private String packageName;
        private String storageType;
        private int baselineInMB;
    }

    /** Log a WTF when the device's free storage falls below the threshold. */
    @Getter
    @Builder
    @ToString
    @NoArgsConstructor
    @AllArgsConstructor
    public static final class FreeStorageWTF {
        private boolean shouldEmitWTFLogs;
        private long thresholdInMB;
    }

    /** The Wi-Fi security notification service and how long a checked network stays fresh. */
    @Getter
    @Builder
    @ToString
    @NoArgsConstructor
    @AllArgsConstructor
    public static final class SecurityNotificationsConfig {
        private String apsServiceUrl;
        private String apsClientKey;
        private long staleNetworksThresholdInMs;
    }
}
