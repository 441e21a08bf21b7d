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
    public final ApplicationsActivity this$0;
    public final String val$packageName;
    public final boolean val$isAppInstalledOnInternalStorage;
    public final boolean val$canUninstall;

    public AppDetailsPaneProvider(ApplicationsActivity this$0, String packageName, boolean isAppInstalledOnInternalStorage, boolean canUninstall) {
        this.this$0 = this$0;
        this.val$packageName = packageName;
        this.val$isAppInstalledOnInternalStorage = isAppInstalledOnInternalStorage;
        this.val$canUninstall = canUninstall;
    }

    @Override
    public final Fragment createFragment(Layout.LayoutTreeNode node, int id) {
        // This is null when no size has been measured for this package yet, and the null is still
        // stored in the Bundle under package_size_info.
        AppSizeInfo appSizeInfo = this.this$0.mAppSizeInfoMap.get(this.val$packageName);
        int index = id - 1000;
        if (index >= 0 && index < this.this$0.mAppList.size()) {
            ApplicationInfo applicationInfo = this.this$0.mAppList.get(index);
        }
        // This is queried on every call rather than captured at construction, so a finished
        // uninstall shows on the next pane that is created.
        boolean isPackageInstalled = Utils.isPackageInstalled(this.this$0.mContext, this.val$packageName, 0);
        boolean isPackageOffloaded = this.this$0.mOffloadedAppList.contains(this.val$packageName);
        boolean isHarmfulApp = this.this$0.isHarmfulApp(this.val$packageName);
        String harmfulAppWarning = (String) this.this$0.mHarmfulAppsInfo.get(this.val$packageName);
        Fragment fragment = new AppDetailsFragment();
        Bundle args = new Bundle();
        args.putString("package_name", this.val$packageName);
        args.putBoolean("app_installed_on_internal", this.val$isAppInstalledOnInternalStorage);
        args.putBoolean("is_harmful", isHarmfulApp);
        args.putString("harmful_app_warning_msg", harmfulAppWarning);
        args.putSerializable("package_size_info", appSizeInfo);
        args.putSerializable("can_uninstall", Boolean.valueOf(this.val$canUninstall));
        args.putSerializable("full_app_installed", Boolean.valueOf(isPackageInstalled));
        args.putSerializable("app_offloaded", Boolean.valueOf(isPackageOffloaded));
        fragment.setArguments(args);
        return fragment;
    }
}
