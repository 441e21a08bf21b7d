/*
 * Builds the Dialogue Enhancer details pane from the current setting, ignoring the node and
 * position it is given. The text is chosen when the fragment is created: one text when the
 * enhancer is on, and when it is off, one of two texts depending on whether Dialogue Boost is
 * enabled.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio;

import android.app.Fragment;
import android.content.Context;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.details.TextDetailsFragment;

/**
 * This class is used as a DetailsProvider for the Dialogue Enhancer LayoutGetter
 */
public class DialogueEnhancerDetailsProvider implements Layout.DetailsProvider {
    private final DialogueEnhancerSettingLayout outer;

    DialogueEnhancerDetailsProvider(
            final DialogueEnhancerSettingLayout outer) {
        this.outer = outer;
    }

    @Override
    public Fragment createFragment(Layout.LayoutTreeNode node, int position) {
        final int descriptionResouce;
        final Context context = this.outer.mContext;
        // Reads the setting through the same getter that drives the switch, so the pane text and
        // the switch agree at creation time.
        if (this.outer.mDialogueEnhancerBooleanGetter.get()) {
            descriptionResouce = R.string.advanced_audio_dialogue_enhancer_on;
        } else {
            if (Utils.isDialogueBoostEnabled(context)) {
                descriptionResouce = R.string.advanced_audio_dialogue_enhancer_off_amazon_dialogue_boost_on;
            } else {
                descriptionResouce = R.string.advanced_audio_dialogue_enhancer_off;
            }
        }
        return TextDetailsFragment.newInstance(context.getString(descriptionResouce));
    }
}
