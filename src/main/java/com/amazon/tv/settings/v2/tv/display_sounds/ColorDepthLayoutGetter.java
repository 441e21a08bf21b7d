/*
 * Builds the color depth layout: one top-level header with a title, a description formatted with
 * the product name, an intent action and Ceviche events, holding a selection group of three
 * entries. Entry ids 301, 302 and 303 are the values ResolutionManager.getCurrentColorDepthId
 * returns for 12, 10 and 8 bits, so the preselected entry follows the persisted deep color
 * property. All three entries share the manager's color depth details provider, which turns each
 * id back into its text.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.res.Resources;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class ColorDepthLayoutGetter extends Layout.LayoutGetter {
    public final ResolutionManager manager;

    public ColorDepthLayoutGetter(final ResolutionManager manager) {
        this.manager = manager;
    }

    @Override
    public final Layout get() {
        final Resources res = manager.mActivity.getResources();
        final Layout layout = new Layout();
        final Layout.Header.Builder header = new Layout.Header.Builder(-1, res, "color_depth_key");
        header.title(R.string.color_depth_title);
        String description = ProductNameFormatAdapter.format(
                manager.mActivity.getPackageManager(),
                res,
                R.string.color_depth_desc,
                ProductNameFormatAdapter.Type.FULL);
        final Layout.Header.Builder detailsHeader = (Layout.Header.Builder) header.detailsPane(description);
        detailsHeader.intentAction("com.amazon.device.settings.action.VIDEO_COLOR_DEPTH");
        // mHeader is taken from the builder once title, details pane, intent action and events are
        // set; the steps below change that header object directly.
        final Layout.Header colorDepthHeader = ((Layout.Header.Builder) detailsHeader.enableCevicheEvents(true)).mHeader;

        final Layout.SelectionGroup.Builder group = new Layout.SelectionGroup.Builder(2);

        group.add(res.getString(R.string.color_depth_upto_12_bits), null, 301,
                manager.mColorDepthItemDetailsProvider, "color_depth_upto_12_bits_key");
        group.add(res.getString(R.string.color_depth_upto_10_bits), null, 302,
                manager.mColorDepthItemDetailsProvider, "color_depth_upto_10_bits_key");
        group.add(res.getString(R.string.color_depth_8_bits), null, 303,
                manager.mColorDepthItemDetailsProvider, "color_depth_8_bits_key");

        // Both fields are set so the group opens on the entry that matches the persisted property,
        // e.g. deep color 10 gives 302.
        group.mSetInitialId = true;
        group.mInitialId = ResolutionManager.getCurrentColorDepthId();
        colorDepthHeader.setSelectionGroup(group.build());
        // The header gets no parent node and is the layout's only child.
        colorDepthHeader.mParent = null;
        layout.mChildren.add(colorDepthHeader);

        return layout;
    }
}
