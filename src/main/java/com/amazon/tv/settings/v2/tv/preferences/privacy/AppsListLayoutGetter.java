/*
 * Builds the apps list shown under the manage-by-apps header. It starts with an "Allow all"
 * action, then adds one action for each installed app whose package is on the allowlist. Each app
 * action gets its label, its icon and, when that app's state is 2, a check mark. The allowlist and
 * installed-package list are read from, and written back to, the shared ManageByAppsLayout, so
 * later calls reuse the same cached lists. The "Allow all" check is decided only after every
 * allowlisted app has been inspected.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import amazon.speech.simclient.event.UnboxedEnums;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

import java.util.Iterator;

public final class AppsListLayoutGetter extends Layout.LayoutGetter {
    public final ManageByAppsLayout manageByAppsLayout;

    public AppsListLayoutGetter(ManageByAppsLayout manageByAppsLayout) {
        this.manageByAppsLayout = manageByAppsLayout;
    }

    @Override // com.amazon.tv.settingslib.Layout.LayoutGetter
    public final Layout get() {
        Resources resources = this.manageByAppsLayout.mContext.getResources();
        Layout layout = new Layout();
        Layout.Action.Builder builder = new Layout.Action.Builder(resources, -1, this.manageByAppsLayout.mAllowAllAppsId, "app_share_manage_by_apps_allow_all");
        builder.title(R.string.label_allow_all);
        builder.detailsPane(R.string.manage_by_apps_allow_all_apps_desc);
        // "Allow all" stays checked only while every listed app is enabled
        boolean allAppsAllowed = true;
        // The allowlist is fetched only while the shared field is null; after that, every rebuild
        // reuses the cached list.
        this.manageByAppsLayout.mAllowListedApps = this.manageByAppsLayout.mAllowListedApps == null ? this.manageByAppsLayout.mContentSetting.getAllowlistedProviders() : this.manageByAppsLayout.mAllowListedApps;
        // getInstalledPackagesList returns the cached list once one is set, so this assignment
        // only queries the package manager the first time.
        this.manageByAppsLayout.mInstalledPackagesList = this.manageByAppsLayout.getInstalledPackagesList();
        // Added before the apps so it heads the list; its check mark is set at the end, once every
        // app has been inspected.
        layout.add(builder.mAction);
        if (this.manageByAppsLayout.mAllowListedApps != null) {
            if (this.manageByAppsLayout.mInstalledPackagesList != null && !this.manageByAppsLayout.mInstalledPackagesList.isEmpty()) {
                Iterator<ApplicationInfo> it = this.manageByAppsLayout.mInstalledPackagesList.iterator();
                int appId = this.manageByAppsLayout.mAppsStartingId;
                while (it.hasNext()) {
                    ApplicationInfo appInfo = it.next();
                    // The counter advances for every installed package, including ones that are
                    // not allowlisted, so an app's id depends on its position in the full
                    // installed list.
                    appId++;
                    if (this.manageByAppsLayout.mAllowListedApps.contains(appInfo.packageName)) {
                        Context context = this.manageByAppsLayout.mContext;
                        String appLabel = (String) appInfo.loadLabel(context.getPackageManager());
                        // The id is appId - 1, which gives the nth installed package (counting
                        // from 0) the id mAppsStartingId + n; with a starting id of 100, the third
                        // package gets 102.
                        Layout.Action.Builder builder2 = new Layout.Action.Builder(resources, -1, appId - 1, "app_mba_" + appLabel);
                        builder2.title(appLabel);
                        builder2.detailsPane(R.string.manage_by_apps_app_desc);
                        Drawable icon = appInfo.loadIcon(context.getPackageManager());
                        if (icon == null) {
                            icon = context.getDrawable(R.drawable.generic_app_icon_list);
                        }
                        builder2.mAction.mAppearance.mIcon = icon;
                        // State 2 is the value that recordMetricOnStateChange labels "enbl_"; any
                        // other state leaves the app unchecked and clears "Allow all".
                        if (UnboxedEnums.equals(this.manageByAppsLayout.mContentSetting.getStateValueForApp(appInfo.packageName), 2)) {
                            builder2.rightIcon(R.drawable.ic_list_check_selected, resources.getString(R.string.manage_by_apps_app_desc));
                        } else {
                            allAppsAllowed = false;
                        }
                        layout.add(builder2.mAction);
                    }
                }
            }
        }
        if (allAppsAllowed) {
            builder.rightIcon(R.drawable.ic_list_check_selected, resources.getString(R.string.manage_by_apps_app_desc));
        }
        return layout;
    }
}
