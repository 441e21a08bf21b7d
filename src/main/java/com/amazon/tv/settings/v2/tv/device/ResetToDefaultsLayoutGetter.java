/*
 * Builds the reset-to-defaults entry as a single header with the factory reset title and a
 * product-name formatted details pane. Its children come from the owner's
 * FactoryResetOptionsLayoutGetter, which supplies the two reset choices.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.res.Resources;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class ResetToDefaultsLayoutGetter extends Layout.LayoutGetter {
    public final ResetToDefaultsSettingLayout resetLayout;

    public ResetToDefaultsLayoutGetter(final ResetToDefaultsSettingLayout resetToDefaultsSettingLayout) {
        resetLayout = resetToDefaultsSettingLayout;
    }

    @Override
    public final Layout get() {
        final Resources res = resetLayout.mContext.getResources();
        final Layout layout = new Layout();

        Layout.Header.Builder builder = new Layout.Header.Builder(
                -1,
                res,
                "reset_key");
        builder.title(R.string.factory_reset_title);
        // The cast back to the Header builder lets mHeader be read after the call to detailsPane.
        final Layout.Header resetHeader = ((Layout.Header.Builder) builder
                .detailsPane(ProductNameFormatAdapter.format(resetLayout.mContext.getPackageManager(), res,
                        R.string.bueller_factory_reset_settings_details,
                        ProductNameFormatAdapter.Type.FULL))).mHeader;
        // mFactoryResetOptions is created in the owner's field initializers, so it already exists
        // whenever this get runs.
        resetHeader.add(resetLayout.mFactoryResetOptions);
        resetHeader.mParent = null;

        layout.mChildren.add(resetHeader);

        return layout;
    }
}
