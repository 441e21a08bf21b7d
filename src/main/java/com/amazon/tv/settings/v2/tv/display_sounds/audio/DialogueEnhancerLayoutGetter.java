/*
 * Builds a layout with a single Dialogue Enhancer switch. The switch reads its state from the
 * outer boolean getter, takes its details from the outer provider, and uses the outer layout's
 * node id.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

/**
 * Creates the Dialogue Enhancer Layout UI Node
 */
class DialogueEnhancerLayoutGetter extends Layout.LayoutGetter {
    private final DialogueEnhancerSettingLayout outer;

    DialogueEnhancerLayoutGetter(final DialogueEnhancerSettingLayout outer) {
        this.outer = outer;
    }

    @Override
    public Layout get() {
        final Resources res = this.outer.mContext.getResources();
        // Uses the outer layout's node id, fixed at 602 by its constructor, and the key
        // advanced_audio_enhancer_key, which the update callback also reports in its metric.
        final Layout.Switch.Builder dialogueEnhancerSwitch = new Layout.Switch.Builder(
                this.outer.mLayoutNodeId,
                res,
                "advanced_audio_enhancer_key");
        dialogueEnhancerSwitch.title(R.string.advanced_audio_dialogue_enhancer);
        dialogueEnhancerSwitch.switchState(this.outer.mDialogueEnhancerBooleanGetter);
        // Details come from a provider rather than a fixed string, so the pane text can follow the
        // current on/off state.
        final Layout.Switch dialogueEnhancerToggle = ((Layout.Switch.Builder) ((Layout.Switch.Builder) dialogueEnhancerSwitch
                .detailsPane(this.outer.mDialogueEnhancerDetailsProvider))
                .enableCevicheEvents(true)).mSwitch;
        final Layout dialogueEnhancerLayout = new Layout();
        dialogueEnhancerLayout.add(dialogueEnhancerToggle);
        return dialogueEnhancerLayout;
    }
}
