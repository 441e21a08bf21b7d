/*
 * A Layout.BooleanGetter whose get() returns false every time, regardless of any state.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import com.amazon.tv.settingslib.Layout;

public final class DisabledBooleanGetter extends Layout.BooleanGetter {
    @Override // com.amazon.tv.settingslib.Layout.BooleanGetter
    public final boolean get() {
        return false;
    }
}
