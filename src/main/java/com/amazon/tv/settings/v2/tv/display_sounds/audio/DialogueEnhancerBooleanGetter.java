/*
 * Gives the Dialogue Enhancer switch its state by reading the boolean setting through the outer
 * layout's handler.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio;

import com.amazon.tv.settingslib.Layout;

final class DialogueEnhancerBooleanGetter extends Layout.BooleanGetter {

    private final DialogueEnhancerSettingLayout outer;

    DialogueEnhancerBooleanGetter(final DialogueEnhancerSettingLayout outer) {
        this.outer = outer;
    }

    @Override
    public boolean get() {
        return outer.mSettingHandler.getSetting(outer.mContext);
    }
}
