package com.amazon.logica;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * The feature another feature falls back to when none of its options apply. The feature itself is
 * attached once the accessor has loaded it.
 */
@Getter
@Builder
public final class FallbackFeature {
  @NonNull private final String featureId;
  @Setter private Feature feature;
}
