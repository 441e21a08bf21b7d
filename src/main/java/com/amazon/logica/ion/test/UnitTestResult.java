/*
 * Records the value a test actually produced for a feature; a null featureId or test is rejected.
 */
package com.amazon.logica.ion.test;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder
@AllArgsConstructor
public final class UnitTestResult {
    @NonNull private final String featureId;
    @NonNull private final UnitTest test;
    public final Object actualValue;
}
