/*
 * Builds a one-action layout from a LipSyncLayout. The action fires the shared AVLS tuning intent
 * and shows a title plus a details text formatted through ProductNameFormatAdapter with the FULL
 * name type.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.res.Resources;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.Layout.Action;
import com.amazon.tv.settingslib.Layout.LayoutGetter;

/** Top level getter */
public final class LipSyncLayoutGetter extends LayoutGetter {

    private final LipSyncLayout lipSyncLayout;


    public LipSyncLayoutGetter(final LipSyncLayout lipSyncLayout) {
        this.lipSyncLayout = lipSyncLayout;
    }

    @Override
    public Layout get() {
        final LipSyncLayout lipSyncLayout = LipSyncLayoutGetter.this.lipSyncLayout;
        final Resources resources = lipSyncLayout.mContext.getResources();
        // Every action built here receives the same static Intent instance, so a change to that
        // object would affect all of them.
        final Action.Builder builder = new Action.Builder(resources, -1, LipSyncLayout.LIP_SYNC_INTENT,
                "lip_sync");
        builder.title(R.string.lip_sync_title);
        // The details pane gets ready-made text rather than a provider, formatted once per get()
        // from the description string with an empty argument array.
        builder.detailsPane(ProductNameFormatAdapter.format(lipSyncLayout.mContext.getPackageManager(),
                resources, R.string.lip_sync_description, ProductNameFormatAdapter.Type.FULL, new Object[0]));

        final Action lipSync = builder.mAction;

        final Layout layout = new Layout();
        layout.add(lipSync);
        return layout;
    }
}
