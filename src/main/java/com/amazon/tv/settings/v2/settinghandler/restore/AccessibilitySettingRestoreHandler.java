/*
 * Replays backed-up accessibility settings. Callers queue entries with addSetting, then call
 * restore once. For each entry, restore asks the base class for the value that applies to the
 * current profile, converts that text to the type the key needs, and hands it to the key's handler
 * from SettingHandlerFactory as an asynchronous update. After the loop, any profile rows gathered
 * along the way are written to the profiles database in one bulk insert.
 */
package com.amazon.tv.settings.v2.settinghandler.restore;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.LiveSettingManagerUtil;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.OtaDescriptiveTrackHandler;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

public final class AccessibilitySettingRestoreHandler extends BaseSettingRestoreHandler implements
            SettingRestoreHandler.ISettingRestoreHandler {
    public static final String TAG =
        Utils.getSafeTag("AccessibilitySettingRestoreHandler");

    /**
     * Read once, when the object is built, so SettingsApplication.sInstance must already be set
     * before this handler is constructed.
     */
    public final Context mContext = SettingsApplication.sInstance.getApplicationContext();

    /**
     * Kept in insertion order and never cleared, so restore applies entries in the order they were
     * added, and a second call to restore replays them all.
     */
    public final ArrayList<RestoreSettingInfo> mRestoreSettingInfoList;

    public AccessibilitySettingRestoreHandler() {
        this.mRestoreSettingInfoList = new ArrayList<>();
        // Runs once per handler, before any restore work, with the application context and a null
        // second argument.
        LiveSettingManagerUtil.init(this.mContext, null);
    }

    @Override
    public void addSetting(@NonNull final RestoreSettingInfo restoreSettingInfo) {
        this.mRestoreSettingInfoList.add(restoreSettingInfo);
    }

    @Override
    public final void restore() {
        final SettingHandlerFactory settingHandlerFactory = SettingHandlerFactory.getInstance();
        SettingKey settingKey;
        UpdateMode updateMode;
        DimensionSettingValue dimensionSettingValue;
        String settingValue;
        for (final RestoreSettingInfo restoreSettingInfo : this.mRestoreSettingInfoList) {
            settingKey = restoreSettingInfo.getSettingKey();
            updateMode = restoreSettingInfo.getUpdateMode();
            // Besides returning the value, this may queue profile database rows in the base class.
            // A null result means there is nothing to apply for the active profile on this device.
            dimensionSettingValue = this.getRestoreSettingValue(restoreSettingInfo);
            if (dimensionSettingValue == null) {
                Log.i(TAG, "restore setting : " + settingKey.name() + " value : NOT_FOUND");
            } else {
                settingValue = dimensionSettingValue.getSettingValue();
                try {
                    Log.i(TAG, "restore setting : " + settingKey.name() + " value : " + settingValue);
                    switch (restoreSettingInfo.getSettingKey()) {
                        case PV_DESCRIPTIVE_TRACK:
                            // StringUtils.isNumeric rejects the empty string and any sign, so "-1"
                            // is skipped silently. "99999999999" passes the check but makes
                            // Integer.parseInt throw, and the catch below handles that.
                            if (StringUtils.isNumeric(settingValue)) {
                                settingHandlerFactory.getHandler(SettingKey.PV_DESCRIPTIVE_TRACK)
                                        .updateSettingAsync(this.mContext,
                                                Integer.parseInt(settingValue), updateMode, null);
                            }
                            break;
                        case OTA_VIDEO_DESCRIPTIVE_TRACK:
                            // There is no format check before parseCachedVal, so anything it
                            // throws on a malformed value ends in the catch below.
                            settingHandlerFactory.getHandler(SettingKey.OTA_VIDEO_DESCRIPTIVE_TRACK)
                                    .updateSettingAsync(this.mContext,
                                            OtaDescriptiveTrackHandler.parseCachedVal(settingValue),
                                            updateMode, null);
                            break;
                        case HIGH_CONTRAST_TEXT:
                            // Only text that Utils.isValidBoolean accepts reaches
                            // Boolean.parseBoolean, which returns true only for "true" in any
                            // letter case.
                            if (Utils.isValidBoolean(settingValue)) {
                                settingHandlerFactory.getHandler(SettingKey.HIGH_CONTRAST_TEXT)
                                        .updateSettingAsync(this.mContext,
                                                Boolean.parseBoolean(settingValue), updateMode, null);
                            }
                            break;
                        // Other keys are ignored, but any profile rows queued for them at the
                        // getRestoreSettingValue step are still inserted at the end.
                        default:
                            break;
                    }
                } catch (final Exception e) {
                    // The catch sits inside the loop, so one failing entry is logged and the
                    // remaining entries are still restored.
                    Log.e(TAG, "Exception occurred while restoring setting : " + settingKey.name() + " value : " + settingValue, e);
                }
            }
        }
        // Runs after the loop so rows from every entry go in a single bulk insert, including
        // entries that were skipped or had no value.
        this.restoreProfileSettingsToProfilesDb();
    }
}
