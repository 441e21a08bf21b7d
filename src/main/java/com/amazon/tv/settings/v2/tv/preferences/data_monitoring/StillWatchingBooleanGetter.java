/*
 * Reports the still watching switch state by asking AreYouStillWatchingManager, through the owning
 * layout's context, on every get() call. This object stores no value of its own.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring;

import com.amazon.stillwatching.service.AreYouStillWatchingManager;
import com.amazon.tv.settingslib.Layout;

public final class StillWatchingBooleanGetter extends Layout.BooleanGetter {
    public final StillWatchingSettingLayout settingLayout;

    public StillWatchingBooleanGetter(final StillWatchingSettingLayout settingLayout) {
        this.settingLayout = settingLayout;
    }

    @Override
    public final boolean get() {
        return AreYouStillWatchingManager
                    .getStillWatchingManager(settingLayout.mContext).isStillWatchingEnabled();
    }
}
