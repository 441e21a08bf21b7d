/*
 * Builds the single suspend-to-RAM action node, using the owner's node id, the title string and
 * product-name formatted details. It is the only getter here that also switches on event reporting
 * through its builder.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.res.Resources;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class SuspendToRamLayoutGetter extends Layout.LayoutGetter {

    public final SuspendToRamLayout suspendLayout;

    public SuspendToRamLayoutGetter(final SuspendToRamLayout suspendToRamLayout) {
        suspendLayout = suspendToRamLayout;
    }

    @Override
    public final Layout get() {
        final Resources res = suspendLayout.mContext.getResources();
        final Layout.Action.Builder builder = new Layout.Action.Builder(res, -1,
                suspendLayout.mLayoutNodeId, "suspend_to_ram_key");
        builder.title(R.string.suspend_to_ram_settings_title);
        // Each builder call returns the base builder type, hence the two casts back before mAction
        // is read.
        final Layout.Action suspendToRamSettingActionNode = ((Layout.Action.Builder)
                ((Layout.Action.Builder) builder
                        .detailsPane(ProductNameFormatAdapter.format(suspendLayout.mContext.getPackageManager(), res,
                                R.string.suspend_to_ram_settings_details,
                                ProductNameFormatAdapter.Type.FULL)))
                        .enableCevicheEvents(true)).mAction;
        final Layout layout = new Layout();
        layout.add(suspendToRamSettingActionNode);

        return layout;
    }
}
