/*
 * Reads and changes the HDMI output resolution for the picture settings list through the shared
 * HDMI manager wrapper. Resolution ids from the HDMI service are translated through
 * HDMIResolutionMap and ResolutionHelper into map entries. In each entry, the first element is a
 * label string resource and the second is the setting key. The list widget, the current-value
 * lookup and applyNewResolution all use those keys, plus one extra key for the automatic choice
 * that depends on Ultra HD support.
 */
package com.amazon.tv.settings.v2.provider;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.amazon.android.service.hdmi.util.HDMIResolutionMap;
import com.amazon.android.service.hdmi.util.ResolutionInfoStruct;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;

import com.amazon.tv.settings.v2.tv.display_sounds.AmazonHdmiServiceManagerWrapper;
import com.amazon.tv.settings.v2.tv.display_sounds.ResolutionHelper;
import com.amazon.tv.settings.v2.tv.display_sounds.ResolutionManager;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingsframework.models.ListWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class VideoResolutionHandler {
    public static final String TAG = Utils.getSafeTag("VideoResolutionHandler");

    public final Context mContext;
    public final AmazonHdmiServiceManagerWrapper mHdmiManager;
    /**
     * Owns the resolution map used for key lookups, and the previous resolution that
     * applyNewResolution records and cleanUp clears.
     */
    public final ResolutionHelper mResolutionHelper;

    public VideoResolutionHandler(final Context context) {
        mContext = context;
        mHdmiManager = AmazonHdmiServiceManagerWrapper.getInstance(context);
        mResolutionHelper = new ResolutionHelper();
    }

    /**
     * Key of the automatic entry; it differs on devices that support Ultra HD.
     */
    public String getAutoResolutionKey() {
        return DeviceInfo.getInstance().isUltraHDSupported(mContext) ? "resolution_auto_4k_key" : "resolution_auto_key";
    }

    /**
     * Key of the committed resolution; a resolution the helper has no entry for reads as the
     * automatic entry.
     */
    public String getCurrentResolution() {
        // The raw committed id is converted to an enum and then to the helper's mapped id, which
        // is the key into the map.
        int resolutionId = ResolutionHelper.getMappedResolutionId(
                HDMIResolutionMap.giveResolutionEnum(mHdmiManager.getCommittedResolution().getResolutionId()));
        Pair<Integer, String> entry = mResolutionHelper.mResolutionMap.get(resolutionId);
        return entry != null ? entry.second : getAutoResolutionKey();
    }

    /**
     * The automatic entry, then each user-selectable resolution the HDMI service reports and the
     * helper knows.
     */
    public ListWidget getVideoResolutionListWidget() {
        // keys and labels are parallel lists: index i of one describes index i of the other,
        // starting with the automatic entry at 0.
        List<String> keys = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        keys.add(getAutoResolutionKey());
        labels.add(mContext.getString(DeviceInfo.getInstance().isUltraHDSupported(mContext)
                ? R.string.bueller_video_resolution_auto_uhd : R.string.bueller_video_resolution_auto));
        for (int resolutionId : mHdmiManager.hdmiManager.getUserSelectableResolutions()) {
            Pair<Integer, String> entry = mResolutionHelper.mResolutionMap.get(
                    ResolutionHelper.getMappedResolutionId(HDMIResolutionMap.giveResolutionEnum(resolutionId)));
            if (entry == null) {
                Log.e(TAG, "Unexpected resolution received from Hdmi Service Manager : " + resolutionId);
            } else if (!keys.contains(entry.second)) {
                keys.add(entry.second);
                labels.add(mContext.getString(entry.first));
            }
        }
        return PictureSettingsProvider.buildListWidget(mContext,
                PictureSettingsProvider.PictureQualitySettingId.VIDEO_RESOLUTION, R.string.bueller_video_resolution,
                keys, labels);
    }

    /**
     * Applies the resolution with the given key. The committed resolution is kept as the previous
     * one only when the HDMI service accepts the change. False for an unknown key or a refusal.
     */
    public boolean applyNewResolution(String resolutionKey) {
        int resolutionId = -1;
        // The automatic key bypasses the map and uses the fixed id 101.
        if (getAutoResolutionKey().equals(resolutionKey)) {
            resolutionId = 101;
        } else {
            // Reverse lookup by key: the first entry whose key matches wins, and -1 remains when
            // none does.
            for (Map.Entry<Integer, Pair<Integer, String>> entry : mResolutionHelper.mResolutionMap.entrySet()) {
                if (entry.getValue().second.equals(resolutionKey)) {
                    resolutionId = entry.getKey();
                    break;
                }
            }
        }
        if (resolutionId == -1) {
            Log.w(TAG, "Unknown resolution: " + resolutionKey);
            return false;
        }
        // Read before applying, so the value saved afterwards is the resolution in effect before
        // this change.
        ResolutionInfoStruct committedResolution = mHdmiManager.getCommittedResolution();
        HDMIResolutionMap.SupportedResolutionsEnum resolution = ResolutionManager.getResolutionFromId(resolutionId);
        // The map id is turned back into an enum and then into a trigger id, the form the async
        // apply call takes; a false return leaves the previous resolution untouched.
        if (!mHdmiManager.applyNewResolutionAsync(HDMIResolutionMap.giveTriggerIdForSupportedResolution(resolution))) {
            Log.i(TAG, "Selected resolution not supported.");
            return false;
        }
        mResolutionHelper.mPreviousResolution = committedResolution;
        return true;
    }

    /**
     * Forgets the previous resolution; this handler binds no service.
     */
    public void cleanUp() {
        mResolutionHelper.mPreviousResolution = null;
    }
}
