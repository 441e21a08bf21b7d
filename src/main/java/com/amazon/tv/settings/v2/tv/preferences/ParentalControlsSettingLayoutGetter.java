/*
 * Builds a one-entry layout whose action launches the parental-controls intent, passing string
 * resource ids rather than resolved strings to the builder.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

public final class ParentalControlsSettingLayoutGetter extends Layout.LayoutGetter {
    public final ParentalControlsSettingLayout outer;

    public ParentalControlsSettingLayoutGetter(ParentalControlsSettingLayout outer) {
        this.outer = outer;
    }

    @Override
    public Layout get() {
        Resources resources = outer.mContext.getResources();
        Layout.Action.Builder builder = new Layout.Action.Builder(resources, -1,
                ParentalControlsSettingLayout.PARENTAL_CONTROLS_INTENT, "parental_controls_key");
        builder.title(R.string.parental_controls_settings_title);
        // The detail text depends on the device mode: Utils.isFullExperience on the application
        // context picks the standard detail string when true and the alternative string otherwise,
        // and the choice is made again each time get() runs.
        Layout.Action action = ((Layout.Action.Builder) builder.detailsPane(
                Utils.isFullExperience(outer.mContext.getApplicationContext())
                        ? R.string.parental_controls_settings_detail : R.string.parental_controls_settings_detail_dozer))
                .mAction;
        Layout layout = new Layout();
        layout.add(action);
        return layout;
    }
}
