/*
 * Builds a one-switch layout for navigation sounds. It wires the outer layout's state getter,
 * details provider and enabled getter into the switch, so the settings library can read them
 * lazily whenever it draws the row.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class NavigationSoundsLayoutGetter extends Layout.LayoutGetter {
    public final NavigationSoundsSettingLayout outer;

    public NavigationSoundsLayoutGetter(final NavigationSoundsSettingLayout outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final Layout get() {
        Resources resources = this.outer.mContext.getResources();
        Layout.Switch.Builder title = new Layout.Switch.Builder(this.outer.mLayoutNodeId,
                resources, "navigation_sounds_key");
        title.title(R.string.audio_navigation_sounds_title);
        title.switchState(this.outer.mNavigationSoundsBooleanGetter);
        title = (Layout.Switch.Builder) title
                .detailsPane(this.outer.mNavigationSoundsDetailsProvider);
        // The enabled getter and the color flag are written straight into the switch's appearance
        // fields, because the builder calls used here only set the title, state, details pane and
        // events.
        Layout.Appearance appearance = title.mSwitch.mAppearance;
        appearance.mEnabled = this.outer.mNavigationSoundsEnabledGetter;
        appearance.shouldSwitchColor = true;
        Layout.Switch mSwitch = ((Layout.Switch.Builder) title.enableCevicheEvents(true)).mSwitch;
        Layout layout = new Layout();
        layout.add(mSwitch);
        return layout;
    }
}
