/*
 * Builds a one-item settings layout holding the screen magnifier switch, with its title, details
 * text and on/off state supplied through the owning option.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

import lombok.NonNull;

/**
 * Creates the Screen Magnify Layout
 */
public final class ScreenMagnifierLayoutGetter extends Layout.LayoutGetter {
    private final ScreenMagnifierOption mOption;

    public ScreenMagnifierLayoutGetter(final ScreenMagnifierOption option) {
        mOption = option;
    }

    @Override
    @NonNull
    public Layout get() {
        final Layout layout = new Layout();
        final Resources res = mOption.mContext.getResources();

        final Layout.Switch.Builder switchBuilder = new Layout.Switch.Builder(4, res, "screen_magnifier_key");
        switchBuilder.title(R.string.screen_magnifier_settings_title);
        final Layout.Switch.Builder detailsBuilder =
                (Layout.Switch.Builder) switchBuilder.detailsPane(R.string.screen_magnifier_settings_details);
        // The state comes from the option's boolean getter, so the switch follows the stored
        // setting.
        detailsBuilder.switchState(mOption.mScreenMagnifierBooleanGetter);

        // Ceviche events are enabled on the builder before the finished switch is added.
        layout.add(((Layout.Switch.Builder) detailsBuilder.enableCevicheEvents(true)).mSwitch);

        return layout;
    }

}
