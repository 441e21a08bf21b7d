/*
 * Maps marketplace PFM identifiers to the service region whose endpoint serves them. A static
 * block indexes every constant by its PFM once, at class load, into an unmodifiable map. getRegion
 * looks a PFM up there and uses NA for any identifier not listed.
 */
package com.amazon.tv.remoteconfig.network;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

public enum AmazonMarketplace {

    US("ATVPDKIKX0DER", Region.NA),
    CA("A2EUQ1WTGCTBG2", Region.NA),
    MX("A1AM78C64UM0Y8", Region.NA),
    BR("A2Q3Y263D00KWC", Region.NA),

    UK("A1F83G8C2ARO7P", Region.EU),
    DE("A1PA6795UKMFR9", Region.EU),
    IN("A21TJRUUN4KGV", Region.EU),
    FR("A13V1IB3VIYZZH", Region.EU),
    IT("APJ6JRA9NG5V4", Region.EU),
    ES("A1RKKUPIHCS9HS", Region.EU),

    JA("A1VC38T7YXB528", Region.FE),
    AU("A39IBJ37TRP1C6", Region.FE);

    private static final Map<String, AmazonMarketplace> MARKETPLACES;

    static {
        Map<String, AmazonMarketplace> marketplaceMap =
                new HashMap<>();
        AmazonMarketplace[] amazonMarketplaces = AmazonMarketplace.values();
        for (AmazonMarketplace amazonMarketplace : amazonMarketplaces) {
            // PFMs are distinct across constants, so no entry overwrites another.
            marketplaceMap.put(amazonMarketplace.pfm, amazonMarketplace);
        }
        MARKETPLACES = Collections.unmodifiableMap(marketplaceMap);
    }

    private final String pfm;
    private final Region region;

    AmazonMarketplace(String pfm, Region region) {
        this.pfm = pfm;
        this.region = region;
    }

    public static Region getRegion(@NonNull String pfm) {
        final AmazonMarketplace marketplace = MARKETPLACES.get(pfm);
        // For example, the PFM of AU yields FE, while an unknown string yields NA.
        return marketplace != null ? marketplace.region : Region.NA;
    }
}
