/*
 * Builds the top-level install-unknown-apps entry. When apps exist, it is a header whose children
 * come from the per-app switch getter. When there is no handler or the list is empty, it is a
 * single action that deep-links to the platform's manage-unknown-app-sources screen with a
 * not-available summary. PreloadCallback calls refreshView on this getter once the preload
 * succeeds.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settingslib.Layout;

public final class InstallAppsUnknownSourceLayoutHeaderGetter extends Layout.LayoutGetter {
    public final ExternalAppSourcesPreference preference;

    public InstallAppsUnknownSourceLayoutHeaderGetter(final ExternalAppSourcesPreference preference) {
        this.preference = preference;
    }

    @Override
    public final Layout get() {
        final Layout layout = new Layout();
        final Resources res = preference.mContext.getResources();
        final ExternalAppSourceHandler handler = preference.mExternalAppSourceHandler;

        // Builds the list synchronously when it is not cached, so the emptiness check below sees
        // loaded data rather than an empty cache.
        if (handler != null && !handler.mIsCached.get()) {
            handler.buildAppList(null);
        }

        if (handler == null
                || handler.mApplicationInfos.isEmpty()) {
            SLog.i(ExternalAppSourcesPreference.TAG, "Install unknown apps not available");

            Layout.Action.Builder builder = new Layout.Action.Builder(res, -1,
                    preference.mActionId, "install_unknown_apps_unavailable_key");
            builder.title(R.string.install_unknown_apps);
            // Choosing this entry opens the platform screen for this permission through the
            // deep-link action instead of the action id.
            builder.mAction.mDeeplinkAction = Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES;
            final Layout.Action action = ((Layout.Action.Builder)
                    builder.detailsPane(R.string.install_unknown_apps_not_available_dialog_summary))
                            .mAction;
            layout.add(action);
            return layout;
        }

        Layout.Header.Builder builder = new Layout.Header.Builder(
                -1,
                res,
                "install_app_from_unknown_sources_key");
        builder.title(R.string.install_unknown_apps);
        final Layout.Header header = builder.summary(R.string.install_unknown_apps_summary).mHeader;
        // The header's children are supplied by the per-app switch getter shared through the
        // preference.
        header.add(preference.mInstallFromUnknownAppsLayoutGetter);
        header.mParent = null;
        layout.mChildren.add(header);

        int headerIndex;
        // Counts top-level children from 0. When a child's title equals the selected package name,
        // that index becomes the initial item and the loop stops; with no match, the initial index
        // is left unchanged.
        if (null != preference.mSelectedApp) {
            headerIndex = 0;
            for (Layout.LayoutTreeNode child : layout.mChildren) {
                if (TextUtils.equals(child.getTitle(), preference.mSelectedApp.packageName)) {
                    layout.mInitialItemIndex = headerIndex;
                    break;
                }
                headerIndex++;
            }
        }
        return layout;
    }
}
