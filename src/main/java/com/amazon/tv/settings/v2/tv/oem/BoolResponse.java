/*
 * Response for a boolean setting; OemCaller fills mBoolValue on a successful get.
 */
package com.amazon.tv.settings.v2.tv.oem;

public final class BoolResponse extends OemResponse {
    public boolean mBoolValue;
}
