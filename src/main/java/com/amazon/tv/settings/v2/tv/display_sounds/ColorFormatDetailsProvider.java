/*
 * Supplies the details-pane text for each color format entry (Auto, RGB, YCbCr). createFragment
 * compares the group's selected id with the entry id and picks the checked or unchecked string,
 * reading it through the manager's activity resources.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.app.Fragment;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.details.TextDetailsFragment;

public final class ColorFormatDetailsProvider implements Layout.DetailsProvider {
    public final ResolutionManager manager;

    public ColorFormatDetailsProvider(final ResolutionManager manager) {
        this.manager = manager;
    }

    @Override
    public final Fragment createFragment(final Layout.LayoutTreeNode node, final int id) {
        // Marks the entry the group holds as selected. node must be a SelectionGroup, or the cast
        // throws ClassCastException.
        final boolean checked = ((Layout.SelectionGroup) node).getId() == id;
        final Resources resources = manager.mActivity.getResources();
        // Ids other than 401, 402 and 403 skip every case and leave this empty text.
        String details = "";
        switch (id) {
            case 403:
                details = checked ?
                        resources.getString(R.string.color_format_auto_checked) :
                        resources.getString(R.string.color_format_auto_unchecked);
                break;
            case 401:
                details = checked ?
                        resources.getString(R.string.color_format_rgb_checked) :
                        resources.getString(R.string.color_format_rgb_unchecked);
                break;
            case 402:
                details = checked ?
                        resources.getString(R.string.color_format_ycbcr_checked) :
                        resources.getString(R.string.color_format_ycbcr_unchecked);
                break;
        }
        return TextDetailsFragment.newInstance(details);
    }
}
