/*
 * Supplies the details-pane text for each color depth entry. createFragment checks whether the
 * entry is the group's current selection and picks the checked or unchecked string for up to 12
 * bits, up to 10 bits or 8 bits. It reads those strings through the manager's activity resources.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.app.Fragment;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.details.TextDetailsFragment;

public final class ColorDepthDetailsProvider implements Layout.DetailsProvider {
    public final ResolutionManager manager;

    public ColorDepthDetailsProvider(final ResolutionManager manager) {
        this.manager = manager;
    }

    @Override
    public final Fragment createFragment(final Layout.LayoutTreeNode node, final int id) {
        // True only for the entry the selection group holds right now. node must be a
        // SelectionGroup, or this cast throws ClassCastException.
        final boolean checked = ((Layout.SelectionGroup) node).getId() == id;
        final Resources resources = manager.mActivity.getResources();
        // Ids other than 301, 302 and 303 skip every case and give a fragment with this empty
        // text.
        String details = "";
        switch (id) {
            case 303:
                details = checked ?
                        resources.getString(R.string.color_depth_8_bits_checked) :
                        resources.getString(R.string.color_depth_8_bits_unchecked);
                break;
            case 302:
                details = checked ?
                        resources.getString(R.string.color_depth_upto_10_bits_checked) :
                        resources.getString(R.string.color_depth_upto_10_bits_unchecked);
                break;
            case 301:
                details = checked ?
                        resources.getString(R.string.color_depth_upto_12_bits_checked) :
                        resources.getString(R.string.color_depth_upto_12_bits_unchecked);
                break;
        }
        return TextDetailsFragment.newInstance(details);
    }
}
