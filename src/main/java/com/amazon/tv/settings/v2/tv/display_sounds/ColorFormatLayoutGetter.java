/*
 * Builds the color format layout: one top-level header with a title, a product-name description,
 * an intent action and Ceviche events, holding a selection group of Auto, RGB and YCbCr. Their ids
 * 403, 401 and 402 are the values ResolutionManager.getCurrentColorFormatId returns for "auto",
 * "rgb" and "ycbcr". Because of that, the preselected entry follows the persisted pixel format
 * property. All three entries use the manager's color format details provider.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.res.Resources;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class ColorFormatLayoutGetter extends Layout.LayoutGetter {
    public final ResolutionManager manager;

    public ColorFormatLayoutGetter(final ResolutionManager manager) {
        this.manager = manager;
    }

    @Override
    public final Layout get() {
        final Resources res = manager.mActivity.getResources();
        final Layout layout = new Layout();
        final Layout.Header.Builder header = new Layout.Header.Builder(-1, res, "color_format_key");
        header.title(R.string.color_format_title);
        String description = ProductNameFormatAdapter.format(
                manager.mActivity.getPackageManager(),
                res,
                R.string.color_format_desc,
                ProductNameFormatAdapter.Type.FULL);
        final Layout.Header.Builder detailsHeader = (Layout.Header.Builder) header.detailsPane(description);
        detailsHeader.intentAction("com.amazon.device.settings.action.VIDEO_COLOR_FORMAT");
        // mHeader is read from the builder after all header settings are applied.
        final Layout.Header colorFormatHeader = ((Layout.Header.Builder) detailsHeader.enableCevicheEvents(true)).mHeader;

        final Layout.SelectionGroup.Builder group = new Layout.SelectionGroup.Builder(3);
        group.add(res.getString(R.string.color_format_auto), null, 403,
                manager.mColorFormatItemDetailsProvider, "color_format_auto_key");
        group.add(res.getString(R.string.color_format_rgb), null, 401,
                manager.mColorFormatItemDetailsProvider, "color_format_rgb_key");
        group.add(res.getString(R.string.color_format_ycbcr), null, 402,
                manager.mColorFormatItemDetailsProvider, "color_format_ycbcr_key");

        group.mSetInitialId = true;
        // An unset or unknown pixel format property maps to 403, so Auto is preselected in that
        // case.
        group.mInitialId = ResolutionManager.getCurrentColorFormatId();
        colorFormatHeader.setSelectionGroup(group.build());
        // The header gets no parent node and becomes the layout's single child.
        colorFormatHeader.mParent = null;
        layout.mChildren.add(colorFormatHeader);

        return layout;
    }
}
