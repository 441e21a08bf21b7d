/*
 * Marker type that makes the wrapper require enum capabilities; values travel in mValue.
 */
package com.amazon.tv.settings.v2.tv.oem;

public final class EnumResponse extends OemResponse {
}
