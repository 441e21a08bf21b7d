/*
 * Decides whether the navigation sounds row is enabled: it is enabled only when the home audio
 * manager reports no home theater tuple.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio;

import android.util.Log;

import com.amazon.tv.settingslib.Layout;

public final class NavigationSoundsEnabledGetter extends Layout.BooleanGetter {
    public final NavigationSoundsSettingLayout outer;

    public NavigationSoundsEnabledGetter(final NavigationSoundsSettingLayout outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final boolean get() {
        boolean isHomeTheaterTuple = this.outer.mHomeAudioManager.isHomeTheaterTuple();
        // Logs on every evaluation, so each time the enabled state is asked for, an info line
        // records both the status and the result.
        Log.i(NavigationSoundsSettingLayout.TAG,
                String.format("Checking home theater status:%s and setting Navigation Sounds menu enabled:%s.",
                        isHomeTheaterTuple ? "Home Theater Tuple" : "NOT a Home Theater Tuple",
                        Boolean.valueOf(!isHomeTheaterTuple)));
        return !isHomeTheaterTuple;
    }
}
