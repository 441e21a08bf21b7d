/*
 * Static helpers over OTA update manifests. One reports whether any update in any manifest has the
 * OS update type. The other names the pending update for display: when an OS update exists
 * anywhere in the list, the name is the package version of the first update of the first manifest,
 * and otherwise it is a localized app-updates string.
 */
package com.amazon.tv.settings.v2.tv.device.details;

import android.content.res.Resources;

import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.Update;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.dcp.ota.UpdateState;
import com.amazon.dcp.ota.UpdateType;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;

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

    public static String getUpdateShortName(List<UpdateManifest> osUpdateManifests, Resources resources) {
        // The name is taken from position 0 of both lists, even when the OS update found was in a
        // later manifest or position.
        if (isOsUpdateAvailable(osUpdateManifests)) {
            return ((Update) ((UpdateManifest) osUpdateManifests.get(0)).getUpdates().get(0)).getPackageVersionName();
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
