/*
 * Helpers over OTA update manifests. One reports whether any update in any manifest has the
 * OS update type. The other names the pending update for display: when an OS update exists
 * anywhere in the list, the name is the package version of the first update of the first manifest,
 * and otherwise it is a localized app-updates string. An instance keeps the last status of each
 * manifest, for the combined download progress and the install readiness.
 */
package com.amazon.tv.settings.v2.tv.device.details;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.Update;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.dcp.ota.UpdateState;
import com.amazon.dcp.ota.UpdateType;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class OtaHelper {
    public static final String TAG = Utils.getSafeTag("OtaHelper");
    public final HashMap<Long, OTAController.UpdateStatusListener.Status> mManifestToStateMap = new HashMap<>();
    /**
     * Fixed-size list of states treated as ready for install, including Failed and Deduped.
     */
    public static final List<UpdateState> UPDATE_STATES_READY_FOR_INSTALL = Arrays.asList(new UpdateState[]{UpdateState.Failed, UpdateState.Installed, UpdateState.Downloaded, UpdateState.Complete, UpdateState.Deduped});

    public final void cleanUpStatusMap() {
        Log.i(TAG, "ManifestToStateMap is cleared");
        mManifestToStateMap.clear();
    }

    /**
     * The download progress of all tracked manifests together, in percent: the mean of the last
     * progress each one reported; 0 while none has reported.
     */
    public final double getDownloadProgress() {
        if (mManifestToStateMap.isEmpty()) {
            return 0;
        }
        double total = 0;
        for (OTAController.UpdateStatusListener.Status status : mManifestToStateMap.values()) {
            total += status.getDownloadProgress();
        }
        return total / mManifestToStateMap.size();
    }

    /**
     * True when every manifest in the list is in a state ready for install.
     */
    public final boolean isReadyToInstallUpdates(List<UpdateManifest> updateManifests) {
        for (UpdateManifest manifest : updateManifests) {
            if (!UPDATE_STATES_READY_FOR_INSTALL.contains(manifest.getState())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Puts the manifest in place of the list's manifest with the same id; the list keeps its order.
     */
    public static void replaceManifestInList(UpdateManifest manifest, List<UpdateManifest> updateManifests) {
        for (int i = 0; i < updateManifests.size(); i++) {
            if (updateManifests.get(i).getId() == manifest.getId()) {
                updateManifests.set(i, manifest);
                return;
            }
        }
    }

    /**
     * Marks that the updater must check for updates once more after the OS update's reboot;
     * BootCompleteReceiver reads and clears the mark.
     */
    public static void rememberToCheckUpdatesAfterOta(Context context) {
        SharedPreferences.Editor prefOta = context.getApplicationContext()
                .getSharedPreferences("settings_ota", Context.MODE_PRIVATE).edit();
        prefOta.putBoolean("remember_system_ota", true);
        prefOta.apply();
        Log.i(TAG, "Remembered to check for updates after the OTA");
    }

    /**
     * Hands the app updates of the manifests to the updater app, which installs them.
     */
    public static void triggerAppInstall(Context context, List<UpdateManifest> updateManifests) {
        Log.i(TAG, "Triggering App OTA installation.");
        Intent installIntent = new Intent("com.amazon.tv.forcedotaupdater.v2.action.INSTALL_APP_UPDATES");
        installIntent.putParcelableArrayListExtra("Key_Installable_Updates", new ArrayList<>(updateManifests));
        context.startActivity(installIntent);
    }

    public static String getUpdateShortName(List<UpdateManifest> osUpdateManifests, Resources resources) {
        // The name is taken from position 0 of both lists, even when the OS update found was in a
        // later manifest or position.
        if (isOsUpdateAvailable(osUpdateManifests) && !osUpdateManifests.get(0).getUpdates().isEmpty()) {
            return osUpdateManifests.get(0).getUpdates().get(0).getPackageVersionName();
        }
        return resources.getString(R.string.about_update_downloaded_app_updates_name);
    }

    public static boolean isOsUpdateAvailable(List<UpdateManifest> updateManifests) {
        // An empty list, or manifests with no updates, returns false, so getUpdateShortName falls
        // back to the resource string.
        for (UpdateManifest manifest : updateManifests) {
            for (Update update : (List<Update>) (List) manifest.getUpdates()) {
                UpdateType updateType = update.getUpdateType();
                if (updateType.equals(UpdateType.OS)) {
                    return true;
                }
            }
        }
        return false;
    }
}
