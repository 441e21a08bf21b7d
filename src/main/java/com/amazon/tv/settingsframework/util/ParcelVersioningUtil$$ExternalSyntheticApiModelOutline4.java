/*
 * Declares an empty final class with no fields or methods.
 */
package com.amazon.tv.settingsframework.util;

public final class ParcelVersioningUtil$$ExternalSyntheticApiModelOutline4 {
}
