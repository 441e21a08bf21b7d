/*
 * Builds one switch for each cached app that is still installed, showing the app's label and icon
 * and bound to an ExternalAppSourcePermissionToggler. Each switch id is also stored in the
 * preference's id-to-toggler map, which onSwitchClicked uses to find the app behind a clicked
 * switch.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.Utils;
import com.amazon.tv.settingslib.Layout;

public final class InstallFromUnknownAppsLayoutGetter extends Layout.LayoutGetter {
    public final ExternalAppSourcesPreference preference;

    public InstallFromUnknownAppsLayoutGetter(final ExternalAppSourcesPreference preference) {
        this.preference = preference;
    }

    @Override
    public final Layout get() {
        final Layout layout = new Layout();
        final ExternalAppSourceHandler handler = preference.mExternalAppSourceHandler;
        if (!handler.mIsCached.get()) {
            handler.buildAppList(null);
        }
        // Switch ids start at 1000 and increase by one only for installed apps. For example, with
        // three cached apps where the second has been removed, the ids are 1000 and 1001.
        // Rebuilding reuses the same ids and overwrites their map entries.
        int id = 1000;

        for (ApplicationInfo applicationInfo : handler.mApplicationInfos) {
            // An app in the cached list may have been uninstalled since the list was built; such
            // an app gets no switch and uses no id.
            if (Utils.isPackageInstalled(preference.mContext, applicationInfo.packageName, 0)) {
                final Resources res = preference.mContext.getResources();
                String name = (String) applicationInfo.loadLabel(preference.mPackageManager);
                Layout.Switch.Builder builder = new Layout.Switch.Builder(id, res, null);
                // title
                builder.title(name);
                // icon
                Drawable icon = applicationInfo.loadIcon(preference.mPackageManager);
                // Uses the generic icon when no icon loads or the app is reported as unavailable.
                if (icon == null || !Utils.isAppAvailable(applicationInfo)) {
                    icon = preference.mContext.getDrawable(R.drawable.generic_app_icon_list);
                }
                final Layout.Switch mySwitch = builder.mSwitch;
                mySwitch.mAppearance.mIcon = icon;
                // switch toggler
                ExternalAppSourcePermissionToggler toggler =
                        new ExternalAppSourcePermissionToggler(
                                applicationInfo, preference.mExternalAppSourceHandler);
                // The toggler is registered under the switch's id before being bound as the switch
                // state, so clicks on this switch find it.
                preference.mInstallUnknownAppsSettingsToToggler.put(id, toggler);
                builder.switchState(toggler);
                // The details text is the formatted string with this app's label inserted.
                builder.detailsPane(preference.mContext.getString(
                        R.string.install_unknown_app_details,
                        (String) applicationInfo.loadLabel(preference.mPackageManager)));
                mySwitch.mParent = null;
                layout.mChildren.add(mySwitch);
                id++;
            }
        }
        return layout;
    }
}
