/*
 * A final DimensionValidator implementation that adds no members of its own.
 */
package com.amazon.fossettingsphotosaccessor.metrics.minerva;

public final class BypassingDimensionValidator implements DimensionValidator {
}
