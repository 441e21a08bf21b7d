/*
 * Builds the details pane for one application row. When the layout asks for a fragment, it gathers
 * the app's size info and its installed, offloaded and harmful state from the activity, then
 * passes them to a new AppDetailsFragment as Bundle arguments. The package name, internal-storage
 * flag and uninstall permission are fixed when the provider is created. The rest is read again on
 * each createFragment call, so the pane reflects the activity's state at that moment.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.app.Fragment;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.amazon.tv.settings.v2.Utils;
import com.amazon.tv.settings.v2.tv.applications.details.AppDetailsFragment;
import com.amazon.tv.settingslib.Layout;

public final class AppDetailsPaneProvider implements Layout.DetailsProvider {
    public final ApplicationsActivity applicationsActivity;
    public final String packageName;
    public final boolean isAppInstalledOnInternalStorage;
    public final boolean canUninstall;

    public AppDetailsPaneProvider(ApplicationsActivity applicationsActivity, String packageName, boolean isAppInstalledOnInternalStorage, boolean canUninstall) {
        this.applicationsActivity = applicationsActivity;
        this.packageName = packageName;
        this.isAppInstalledOnInternalStorage = isAppInstalledOnInternalStorage;
        this.canUninstall = canUninstall;
    }

    @Override
    public final Fragment createFragment(Layout.LayoutTreeNode node, int id) {
        // This is null when no size has been measured for this package yet, and the null is still
        // stored in the Bundle under package_size_info.
        AppSizeInfo appSizeInfo = this.applicationsActivity.mAppSizeInfoMap.get(this.packageName);
        int index = id - 1000;
        if (index >= 0 && index < this.applicationsActivity.mAppList.size()) {
            ApplicationInfo applicationInfo = this.applicationsActivity.mAppList.get(index);
        }
        // This is queried on every call rather than captured at construction, so a finished
        // uninstall shows on the next pane that is created.
        boolean isPackageInstalled = Utils.isPackageInstalled(this.applicationsActivity.mContext, this.packageName, 0);
        boolean isPackageOffloaded = this.applicationsActivity.mOffloadedAppList.contains(this.packageName);
        boolean isHarmfulApp = this.applicationsActivity.isHarmfulApp(this.packageName);
        String harmfulAppWarning = (String) this.applicationsActivity.mHarmfulAppsInfo.get(this.packageName);
        Fragment fragment = new AppDetailsFragment();
        Bundle args = new Bundle();
        args.putString("package_name", this.packageName);
        args.putBoolean("app_installed_on_internal", this.isAppInstalledOnInternalStorage);
        args.putBoolean("is_harmful", isHarmfulApp);
        args.putString("harmful_app_warning_msg", harmfulAppWarning);
        args.putSerializable("package_size_info", appSizeInfo);
        args.putSerializable("can_uninstall", Boolean.valueOf(this.canUninstall));
        args.putSerializable("full_app_installed", Boolean.valueOf(isPackageInstalled));
        args.putSerializable("app_offloaded", Boolean.valueOf(isPackageOffloaded));
        fragment.setArguments(args);
        return fragment;
    }
}
