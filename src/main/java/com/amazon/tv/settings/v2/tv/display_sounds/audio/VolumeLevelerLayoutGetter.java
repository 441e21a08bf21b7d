/*
 * Builds a one-switch layout for the volume leveler, keyed advanced_audio_leveler_key, using the
 * state getter and details provider from the outer layout.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class VolumeLevelerLayoutGetter extends Layout.LayoutGetter {
    public final VolumeLevelerSettingLayout outer;

    public VolumeLevelerLayoutGetter(final VolumeLevelerSettingLayout outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final Layout get() {
        Resources resources = this.outer.mContext.getResources();
        Layout.Switch.Builder title = new Layout.Switch.Builder(this.outer.mLayoutNodeId,
                resources, "advanced_audio_leveler_key");
        title.title(R.string.advanced_audio_volume_leveler);
        title.switchState(this.outer.mVolumeLevelerBooleanGetter);
        Layout.Switch mSwitch = ((Layout.Switch.Builder) ((Layout.Switch.Builder) title
                .detailsPane(this.outer.mVolumeLevelerDetailsProvider))
                .enableCevicheEvents(true)).mSwitch;
        // Uses the library's TRUE_GETTER instead of a conditional getter, so unlike navigation
        // sounds this row has no home theater check.
        mSwitch.mAppearance.mEnabled = Layout.TRUE_GETTER;
        Layout layout = new Layout();
        // detach the switch before adding it as a child of the new layout
        mSwitch.mParent = null;
        // Adds the switch directly to mChildren rather than through Layout.add, after clearing its
        // parent above.
        layout.mChildren.add(mSwitch);
        return layout;
    }
}
