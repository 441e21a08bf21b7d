/*
 * Holds one test case: the feature it targets, the context to evaluate it in, and the value
 * expected back.
 */
package com.amazon.logica.ion.test;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@Getter
@lombok.Builder
@AllArgsConstructor
public final class UnitTest {
    @NonNull private final String testName;
    @NonNull private final String featureId;
    public final TestContext context;
    public final Object expectedValue;
}
