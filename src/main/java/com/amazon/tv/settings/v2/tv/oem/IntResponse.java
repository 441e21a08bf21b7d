/*
 * Integer setting response; callGet fills the range and step from the setting's capabilities.
 */
package com.amazon.tv.settings.v2.tv.oem;

public final class IntResponse extends OemResponse {
    public int mMin;
    public int mMax;
    public int mStep;
}
