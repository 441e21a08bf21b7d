/*
 * Returns a fixed boolean chosen at construction. The value never changes for the life of the
 * getter.
 */
package com.amazon.tv.settings.v2.tv.device;

import com.amazon.tv.settingslib.Layout;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class UpdatesEnabledGetter extends Layout.BooleanGetter {
    public final boolean shouldEnableUpdatesAction;

    @Override
    public boolean get() {
        return shouldEnableUpdatesAction;
    }
}
