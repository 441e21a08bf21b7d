/*
 * Declares an empty interface whose implementers need not provide any members.
 */
package com.amazon.fossettingsphotosaccessor.metrics.minerva

interface DimensionValidator {
}
