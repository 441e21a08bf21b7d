/*
 * Builds the Advanced Settings tree on each call: one top-level header that holds a store mode
 * header with two actions, enable and disable. Both actions launch the same intent, whose "mode"
 * extra is the opposite of the current store mode. Exactly one of the two actions is enabled,
 * chosen by the current mode. The getter reads the context from its AdvancedSettingsLayout when
 * get() runs, so the tree always reflects the store mode at the moment it is built.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.Intent;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.google.common.collect.LayoutBuilders;

public final class AdvancedSettingsLayoutGetter extends Layout.LayoutGetter {
    public final AdvancedSettingsLayout mLayout;

    public AdvancedSettingsLayoutGetter(final AdvancedSettingsLayout layout) {
        this.mLayout = layout;
    }

    @Override
    public Layout get() {
        final AdvancedSettingsLayout layout = mLayout;
        final Resources res = layout.mContext.getResources();
        // The store mode is read once here. The intent extra, both enabled flags and both checked
        // states all follow from this single value, so they cannot disagree within one build.
        final boolean isStoreModeOn = Utils.isStoreModeV2(layout.mContext);

        final Intent changeStoreMode = new Intent();
        changeStoreMode.setPackage("com.amazon.tv.democontent.provider");
        changeStoreMode.setAction("com.amazon.tv.action.SWITCH_MODE");
        // The extra holds the target mode, not the current one. When store mode is on, "home" is
        // sent; when it is off, "store" is sent.
        changeStoreMode.putExtra("mode", isStoreModeOn ? "home" : "store");
        // Add flags for activity to launch in a new, cleared task.
        changeStoreMode.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Advanced Settings
        final Layout.Header advancedSettingsHeader =
                LayoutBuilders.headerBuilder(
                        -1,
                        res,
                        "advanced_settings_key",
                        R.string.advanced_settings_title,
                        R.string.advanced_settings_description).mHeader;

        // Built through the same helper as the top header, with node id -1. The helper's result is
        // cast to a header builder, and the finished header is read from its mHeader.
        final Layout.Header storeModeHeader =
                LayoutBuilders.headerBuilder(
                        -1,
                        res,
                        "advanced_settings_store_key",
                        R.string.store_mode_title,
                        R.string.store_mode_description).mHeader;

        // Add store mode actions
        final Layout.Action.Builder enableStoreBuilder = new Layout.Action.Builder(
                res,
                -1,
                changeStoreMode,
                "store_enable_key");
        enableStoreBuilder.title(R.string.enable_store_title);
        final Layout.Action.Builder enableStoreDetailsBuilder =
                (Layout.Action.Builder) enableStoreBuilder.detailsPane(R.string.enable_store_description);
        // Enable is clickable only while store mode is off. Disable, below, is clickable only
        // while it is on. Since both actions share one intent, these flags are what keep a click
        // from asking for the mode that is already active.
        enableStoreDetailsBuilder.enabled(!isStoreModeOn);
        final Layout.Action enableStoreAction = enableStoreDetailsBuilder.mAction;
        // The checked state is a fixed getter picked at build time, not a live read. A mode change
        // only shows after get() builds the tree again.
        enableStoreAction.mAppearance.mChecked = isStoreModeOn ? Layout.TRUE_GETTER : Layout.FALSE_GETTER;
        storeModeHeader.add(enableStoreAction);

        final Layout.Action.Builder disableStoreBuilder = new Layout.Action.Builder(
                res,
                -1,
                changeStoreMode,
                "store_disable_key");
        disableStoreBuilder.title(R.string.disable_store_title);
        final Layout.Action.Builder disableStoreDetailsBuilder =
                (Layout.Action.Builder) disableStoreBuilder.detailsPane(R.string.disable_store_description);
        disableStoreDetailsBuilder.enabled(isStoreModeOn);
        final Layout.Action disableStoreAction = disableStoreDetailsBuilder.mAction;
        // The inverse of the enable action, so exactly one of the two is shown as checked. For
        // example, with store mode off, enable is unchecked and clickable, while disable is
        // checked and greyed out.
        disableStoreAction.mAppearance.mChecked = !isStoreModeOn ? Layout.TRUE_GETTER : Layout.FALSE_GETTER;
        storeModeHeader.add(disableStoreAction);

        // The store header is put straight into mChildren rather than added through the builder,
        // so its parent link is set by hand to keep the tree consistent both ways.
        storeModeHeader.mParent = advancedSettingsHeader;
        advancedSettingsHeader.mChildren.add(storeModeHeader);

        // Add all of the Advanced Settings
        final Layout layout2 = new Layout();
        // A null parent marks the Advanced Settings header as a root node of the returned Layout.
        advancedSettingsHeader.mParent = null;
        layout2.mChildren.add(advancedSettingsHeader);
        return layout2;
    }
}
