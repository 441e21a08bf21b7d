/*
 * Backs the install-unknown-apps settings screen. It owns an ExternalAppSourceHandler that caches
 * the app list and each app's permission keyed by uid, and two layout getters that read that
 * cache. onServiceConnected gives the handler the core service and preloads the list, and the
 * preload callback redraws the header; the getters rebuild the list on demand whenever the cache
 * flag is clear. The per-app getter fills the switch-id-to-toggler map that onSwitchClicked reads,
 * so a switch click only has an effect after that screen has been built.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.analytics.CevicheMetricsHelper;

public final class ExternalAppSourcesPreference {

    /**
     * Shared log tag, also used by the header getter and PreloadCallback.
     */
    public static final String TAG = Utils.getSafeTag("EasPreference");
    public final Context mContext;
    public final int mActionId;
    public final ExternalAppSourceHandler mExternalAppSourceHandler;
    public final PackageManager mPackageManager;

    /**
     * Read by the header getter to choose the initially focused item; while null, no initial index
     * is set.
     */
    public ApplicationInfo mSelectedApp;

    /**
     * Mapping from switch id to {@link ExternalAppSourcePermissionToggler}.
     */
    public final SparseArray<ExternalAppSourcePermissionToggler> mInstallUnknownAppsSettingsToToggler =
            new SparseArray<>();

    public final InstallFromUnknownAppsLayoutGetter mInstallFromUnknownAppsLayoutGetter;
    public final InstallAppsUnknownSourceLayoutHeaderGetter mInstallAppsUnknownSourceLayoutHeaderGetter;

    public final CevicheMetricsHelper mCevicheMetricsHelper;

    public ExternalAppSourcesPreference(final Context context,
                                        final CevicheMetricsHelper cevicheMetricsHelper) {
        // The getters receive this before the other fields are assigned, which works because their
        // constructors only store the reference.
        mInstallFromUnknownAppsLayoutGetter = new InstallFromUnknownAppsLayoutGetter(this);
        mInstallAppsUnknownSourceLayoutHeaderGetter = new InstallAppsUnknownSourceLayoutHeaderGetter(this);
        // Both the stored context and the handler use the application context rather than the
        // context passed in.
        mContext = context.getApplicationContext();
        // Action id given to the single "not available" entry that the header getter builds when
        // there are no apps.
        mActionId = 105;
        mExternalAppSourceHandler = new ExternalAppSourceHandler(context.getApplicationContext());
        mPackageManager = mContext.getPackageManager();
        mCevicheMetricsHelper = cevicheMetricsHelper;
    }

    /**
     * Builds the list synchronously if it is not cached, then returns true at the first app whose
     * uid maps to true in the permission map. An empty list gives false. The cache check inside
     * the loop rebuilds the list if the flag is cleared during the iteration.
     */
    public final boolean isInstallFromUnknownAppsEnabledForAnyApp() {
        if (!mExternalAppSourceHandler.mIsCached.get()) {
            mExternalAppSourceHandler.buildAppList(null);
        }
        for (ApplicationInfo applicationInfo : mExternalAppSourceHandler.mApplicationInfos) {
            int appUid = applicationInfo.uid;
            if (!mExternalAppSourceHandler.mIsCached.get()) {
                mExternalAppSourceHandler.buildAppList(null);
            }
            if (mExternalAppSourceHandler.mInstallUnknownAppToPermission.get(appUid)) {
                return true;
            }
        }
        return false;
    }

    /** Takes the bound settings core service and preloads the app list; the header redraws when it is built. */
    public final void onServiceConnected(final ISettingsCoreService settingsCoreService) {
        // Stored before buildAppList is called so the build can use the service.
        mExternalAppSourceHandler.mISettingsCoreService = settingsCoreService;
        mExternalAppSourceHandler.buildAppList(new PreloadCallback(this));
    }

    /** Flips the install-unknown-apps permission of the app behind a per-app switch. */
    public final void onSwitchClicked(final Layout.Switch switchItem) {
        final ExternalAppSourcePermissionToggler toggler =
                mInstallUnknownAppsSettingsToToggler.get(switchItem.mNodeId);
        // A switch id with no toggler, such as one from before the per-app layout was built, is
        // ignored.
        if (toggler == null) {
            return;
        }
        // The new state is the inverse of what the toggler reports. The cached map is updated at
        // once, and the actual permission write is queued on the handler's executor, off the
        // calling thread.
        final boolean allow = !toggler.get();
        mExternalAppSourceHandler.mInstallUnknownAppToPermission.put(toggler.mApplicationInfo.uid, allow);
        mExternalAppSourceHandler.mExecutorService.execute(new UnknownAppsPermissionSetter(
                mExternalAppSourceHandler, toggler.mApplicationInfo.packageName, allow));
    }
}
