/*
 * Declares an empty final class with no declared fields or methods.
 */
package com.amazon.fossettingsphotosaccessor.auth;

public final class MAPInfoProvider$$ExternalSyntheticApiModelOutline0 {
}
