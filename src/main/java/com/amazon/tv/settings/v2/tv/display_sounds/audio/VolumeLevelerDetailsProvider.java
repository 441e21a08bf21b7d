/*
 * Builds the volume leveler text pane from one of three strings.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio;

import android.app.Fragment;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.details.TextDetailsFragment;

public final class VolumeLevelerDetailsProvider implements Layout.DetailsProvider {
    public final VolumeLevelerSettingLayout outer;

    public VolumeLevelerDetailsProvider(final VolumeLevelerSettingLayout outer) {
        this.outer = outer;
    }

    @Override
    public final Fragment createFragment(Layout.LayoutTreeNode layoutTreeNode, int nodeId) {
        // When the leveler is on, the on text is shown whatever dialogue boost is set to. Only
        // when it is off is dialogue boost checked: enabled picks the variant that mentions it,
        // otherwise the plain off text is used.
        String string = this.outer.mContext.getString(this.outer.mVolumeLevelerBooleanGetter.get()
                ? R.string.advanced_audio_volume_leveler_on : Utils.isDialogueBoostEnabled(this.outer.mContext)
                        ? R.string.advanced_audio_volume_leveler_off_amazon_dialogue_boost_on
                        : R.string.advanced_audio_volume_leveler_off);
        return TextDetailsFragment.newInstance(string);
    }
}
