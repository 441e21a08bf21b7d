package com.amazon.fossettingsphotosaccessor.network;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

/** Available endpoints to be used by calling APIs. */
@AllArgsConstructor
@Data
public final class Endpoints {
    /** The metadata url of Cloud Drive Service. */
    @NonNull public String metadataUrl;
    /** The content url of Cloud Drive Service. */
    @NonNull public String contentUrl;
}
