/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.amazon.tv.oobe.metricsclient.custompivots;

public final class ApkVersionPivotProvider$$ExternalSyntheticApiModelOutline0 {
}
