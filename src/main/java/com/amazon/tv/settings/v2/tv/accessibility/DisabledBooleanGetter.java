/*
 * A BooleanGetter that always returns false, so getFetchingLayout can gray out a header.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import com.amazon.tv.settingslib.Layout;

public final class DisabledBooleanGetter extends Layout.BooleanGetter {
    public DisabledBooleanGetter() {
    }

    public boolean get() {
        return false;
    }
}
