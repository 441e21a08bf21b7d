/*
 * Builds a single store settings action. Its intent targets another package's settings UI and
 * names the page to open through an extra.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.Intent;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class StoreSettingLayoutGetter extends Layout.LayoutGetter {

    public final StoreSettingLayout storeLayout;

    public StoreSettingLayoutGetter(final StoreSettingLayout storeSettingLayout) {
        storeLayout = storeSettingLayout;
    }

    @Override
    public final Layout get() {
        final Resources res = storeLayout.mContext.getResources();
        // setPackage restricts delivery to components of that package that handle this action; the
        // SETTING_ID extra carries the key of the page to open.
        final Intent intent = new Intent();
        intent.setPackage("com.amazon.tv.quicksettings.ui");
        intent.setAction("com.amazon.tv.quicksettings.ui.action.SETTING_ID_FS");
        intent.putExtra("SETTING_ID", "store_settings_main");
        final Layout layout = new Layout();
        final Layout.Action.Builder builderAction = new Layout.Action.Builder(res,
                -1, intent, "store_settings_key");
        builderAction.title(R.string.store_settings_title);
        final Layout.Action summaryAction = ((Layout.Action.Builder) builderAction
                .detailsPane(R.string.store_settings_details)).mAction;
        layout.add(summaryAction);

        return layout;
    }
}
