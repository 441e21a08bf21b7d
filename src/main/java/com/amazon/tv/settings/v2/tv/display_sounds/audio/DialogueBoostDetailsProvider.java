/*
 * Supplies the details pane for each Dialogue Boost option by turning the row's position into a
 * description fragment.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio;

import android.app.Fragment;

import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.details.TextDetailsFragment;

/**
 * This class is used as a DetailsProvider for the Dialogue Boost LayoutGetter
 */
public class DialogueBoostDetailsProvider implements Layout.DetailsProvider {
    private final DialogueBoostSettingLayout outer;

    DialogueBoostDetailsProvider(
            final DialogueBoostSettingLayout outer) {
        this.outer = outer;
    }

    @Override
    public Fragment createFragment(Layout.LayoutTreeNode node, int position) {
        // Position is used directly as the boost level, so this holds only because the rows are
        // added in value order 0 through 5.
        String detailPaneDescription = DialogueBoostSettingLayout.getDetailsDescription(this.outer, position);
        return TextDetailsFragment.newInstance(detailPaneDescription);
    }
}
