/*
 * Reports the navigation sounds switch as on exactly when the stored integer setting equals 1, so
 * any other stored value, including 0, reads as off.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio;

import com.amazon.tv.settingslib.Layout;

public final class NavigationSoundsBooleanGetter extends Layout.BooleanGetter {
    public final NavigationSoundsSettingLayout outer;

    public NavigationSoundsBooleanGetter(final NavigationSoundsSettingLayout outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final boolean get() {
        return this.outer.mSettingHandler.getSetting(this.outer.mContext) == 1;
    }
}
