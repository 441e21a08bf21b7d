/*
 * Owns the state shared by the navigation sounds row: the context, the home audio manager, a fixed
 * layout node id and the integer NAVIGATION_SOUNDS setting handler. The layout getter, state
 * getter, details provider and enabled getter each hold a reference back to this object and read
 * its fields only when the library calls them. changeSetting writes the flipped value
 * asynchronously and passes a callback that refreshes the row on success.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio;

import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import android.content.Context;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.tv.display_sounds.HomeAudioManager;
import com.amazon.tv.settings.v2.util.Utils;

public final class NavigationSoundsSettingLayout {
    public static final String TAG = Utils.getSafeTag("NavigationSoundsSettingLayout");

    public final Context mContext;
    public final HomeAudioManager mHomeAudioManager;
    public final int mLayoutNodeId;
    public final SettingHandler<Integer> mSettingHandler;

    /**
     * Field initializers run before the constructor body, so these helpers are created before
     * mContext and mSettingHandler are set. This order works only because the helpers just store
     * the reference and read the fields later, when they are called.
     */
    public final NavigationSoundsLayoutGetter mLayoutGetter = new NavigationSoundsLayoutGetter(this);
    public final NavigationSoundsBooleanGetter mNavigationSoundsBooleanGetter =
            new NavigationSoundsBooleanGetter(this);
    public final NavigationSoundsDetailsProvider mNavigationSoundsDetailsProvider =
            new NavigationSoundsDetailsProvider(this);
    public final NavigationSoundsEnabledGetter mNavigationSoundsEnabledGetter =
            new NavigationSoundsEnabledGetter(this);

    public NavigationSoundsSettingLayout(final Context context, final HomeAudioManager
            homeAudioManager) {
        this.mContext = context;
        this.mLayoutNodeId = 2;
        this.mHomeAudioManager = homeAudioManager;
        this.mSettingHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.NAVIGATION_SOUNDS);
    }

    /** Writes 1 (on) or 0 (off), the opposite of the switch's current state. */
    public final void changeSetting(final Layout.Switch aSwitch, final UpdateMode updateMode) {
        mSettingHandler.updateSettingAsync(mContext, aSwitch.getSwitchState() ? 0 : 1, updateMode,
                new NavigationSoundsUpdateCallback(this, aSwitch));
    }
}
