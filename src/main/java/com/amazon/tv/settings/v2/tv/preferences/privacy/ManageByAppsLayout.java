/*
 * Holds the state shared by the manage-by-apps getters and detail provider: the context, the
 * content personalization settings, node ids derived from one baseline, and lazily cached copies
 * of the allowlist and the installed-application list. The header getter links the enabled-state
 * getter, the detail provider and the apps-list getter, and both the apps-list getter and
 * hasAllowlistedInstalledApp fill the cached lists. Once set, the caches are never cleared here,
 * so later installs or allowlist changes are not seen by this instance. recordMetricOnStateChange
 * logs and counts the result of an attempt to change a per-app state.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.sdk.alberto.personalization.settings.ContentPersonalizationSettings;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.venezia.flavorutils.FlavorHelpers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ManageByAppsLayout {
    public static final String TAG = Utils.getSafeTag("ManageByAppsLayout");
    /**
     * Null until first needed; then filled from getAllowlistedProviders and reused afterwards.
     */
    public List<String> mAllowListedApps;
    public final int mAllowAllAppsId;
    public final int mAppsStartingId;
    public final ManageByAppsBooleanGetter mIsLayoutGreyedOut = new ManageByAppsBooleanGetter(this);
    /**
     * Filled from the package manager on first use and reused afterwards.
     */
    public List<ApplicationInfo> mInstalledPackagesList;
    public final ManageByAppsLayoutGetter mManageByAppsLayoutGetter = new ManageByAppsLayoutGetter(this);
    public final ContentPersonalizationSettings mContentSetting;
    public final int mManageByAppsId;
    public final Context mContext;
    public final ManageByAppsDetailProvider mManageByAppsDetailProvider = new ManageByAppsDetailProvider(this);
    public final AppsListLayoutGetter mAppsListLayoutGetter = new AppsListLayoutGetter(this);

    public ManageByAppsLayout(Context context, int mangeByAppsBaseline, ContentPersonalizationSettings contentPersonalizationSettings) {
        this.mContext = context;
        this.mManageByAppsId = mangeByAppsBaseline + 1;
        this.mAllowAllAppsId = mangeByAppsBaseline + 2;
        // With baseline 10 the ids are 11 for the header, 12 for "Allow all" and 110 upward for
        // the apps.
        this.mAppsStartingId = mangeByAppsBaseline + 100;
        this.mContentSetting = contentPersonalizationSettings;
    }

    /**
     * Static, yet it writes both caches on the given instance as a side effect, so any caller that
     * checks for apps also primes the apps list.
     */
    public static boolean hasAllowlistedInstalledApp(ManageByAppsLayout manageByAppsLayout) {
        manageByAppsLayout.mInstalledPackagesList = manageByAppsLayout.getInstalledPackagesList();
        List<String> allowlistedApps = manageByAppsLayout.mAllowListedApps;
        if (allowlistedApps == null) {
            allowlistedApps = manageByAppsLayout.mContentSetting.getAllowlistedProviders();
        }
        manageByAppsLayout.mAllowListedApps = allowlistedApps;
        // getAllowlistedProviders must not return null here, because isEmpty is called on the
        // allowlist without a null check.
        if (manageByAppsLayout.mInstalledPackagesList == null || allowlistedApps.isEmpty() || manageByAppsLayout.mInstalledPackagesList.isEmpty()) {
            return false;
        }
        Iterator<ApplicationInfo> it = manageByAppsLayout.mInstalledPackagesList.iterator();
        while (it.hasNext()) {
            if (manageByAppsLayout.mAllowListedApps.contains(it.next().packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does not store the result itself; callers assign it to mInstalledPackagesList, and that
     * assignment is what makes later calls return the cached list.
     */
    public final List<ApplicationInfo> getInstalledPackagesList() {
        if (this.mInstalledPackagesList != null) {
            return this.mInstalledPackagesList;
        }
        return this.mContext.getPackageManager().getInstalledApplications(128);
    }

    public final void recordMetricOnStateChange(int settingState, String packageName, boolean isSetStateSuccessful) {
        String stateValue;
        // Only state 2 counts as enabled; every other value, including 0 and negative numbers, is
        // recorded as "dsbl_".
        if (settingState == 2) {
            stateValue = "enbl_";
        } else {
            stateValue = "dsbl_";
        }
        ArrayList metricData = new ArrayList();
        metricData.add(Pair.create("settingState", stateValue));
        if (isSetStateSuccessful) {
            Log.i(TAG, "Successfully set state for share app viewing content to : " + FlavorHelpers.stringValueOfSwitch(settingState) + "; For package : " + packageName);
            // The package name is appended directly, so a success for com.example.app gives
            // "successcom.example.app", and a null package becomes "successnull".
            metricData.add(Pair.create("mbaStateKey", "success".concat(String.valueOf(packageName))));
        } else {
            metricData.add(Pair.create("mbaStateKey", "failure".concat(String.valueOf(packageName))));
            Log.e(TAG, "Unable to set state for apps; Alberto api's connection failed! state : ".concat(FlavorHelpers.stringValueOfSwitch(settingState)));
        }
        MinervaMetricHelper.recordCounterMetrics(this.mContext, "5f68roj5", "8t78/2/02330400", "mbaStateCounter", metricData);
    }
}
