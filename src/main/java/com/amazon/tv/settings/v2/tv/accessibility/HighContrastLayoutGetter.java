/*
 * Builds the single-switch layout for the high contrast text page, taking resources from the
 * owning HighContrastTextOption's context. The switch state is not copied into the layout. It
 * comes from the option's HighContrastBooleanGetter, which reads the setting handler each time its
 * get() is called.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

import lombok.NonNull;

/**
 * Creates the layout needed to display the High Contrast Text option setting page.
 */
public final class HighContrastLayoutGetter extends Layout.LayoutGetter {

    private final HighContrastTextOption textOption;
    public HighContrastLayoutGetter(final HighContrastTextOption textOption) {
        this.textOption = textOption;
    }

    @NonNull
    @Override
    public Layout get() {
        final Layout layout = new Layout();
        final Resources resources = textOption.mContext.getResources();

        final Layout.Switch.Builder builder = new Layout.Switch.Builder(3, resources, "high_contrast_text_key");
        builder.title(R.string.high_contrast_text_settings_title);
        // The cast is needed because the declared return type of detailsPane is not
        // Layout.Switch.Builder.
        final Layout.Switch.Builder detailsBuilder =
                (Layout.Switch.Builder) builder.detailsPane(R.string.high_contrast_text_settings_details);
        detailsBuilder.switchState(textOption.mHighContrastTextBooleanGetter);

        layout.add(((Layout.Switch.Builder) detailsBuilder.enableCevicheEvents(true)).mSwitch);
        return layout;
    }
}
