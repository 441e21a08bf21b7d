/*
 * Supplies a Layout boolean getter whose value is always false.
 */
package com.amazon.tv.settings.v2.tv.applications;

import com.amazon.tv.settingslib.Layout;

public final class DisabledBooleanGetter extends Layout.BooleanGetter {

    @Override
    public final boolean get() {
        return false;
    }
}
