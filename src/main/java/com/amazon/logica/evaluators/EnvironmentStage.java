package com.amazon.logica.evaluators;

import lombok.NonNull;

/**
 * Specifies in which stage a particular Fire Tv product's XPC Environment is. Typically alpha is used for development stage,
 * beta is used for release candidate testing stage, gamma is used for staging stage, and prod is used for production stage.
 *
 */
public enum EnvironmentStage {
    /** Specifies that criterion is applied in any Fire Tv product's XPC Environment. */
    Any,

    /** Development stage of Fire Tv product's XPC Environment. */
    Alpha,

    /** Release candidate testing stage of Fire Tv product's XPC Environment. */
    Beta,

    /** Staging stage of Fire Tv product's XPC Environment. */
    Gamma,

    /** Production stage Fire Tv product's XPC Environment. */
    Prod;

    /**
     * Converts Fire Tv XPC environment domain to EnvironmentStage
     * from Build Types to EnvironmentStage.
     *
     * @param domain             The domain.
     * @return                  Environment stage.
     */
    public static EnvironmentStage convertDomainToStage(@NonNull String domain) {
        // Matching ignores case, so "PROD" and "prod" both give Prod. Both "gamma" and "master"
        // map to Gamma.
        switch (domain.toLowerCase()) {
            case "gamma":
            case "master":
                return EnvironmentStage.Gamma;
            case "prod":
                return EnvironmentStage.Prod;
            case "test":
                return EnvironmentStage.Beta;
            case "dev":
                return EnvironmentStage.Alpha;
            // Unknown domains return null rather than Any, so callers must handle a missing stage.
            default:
                return null;
        }
    }
}
