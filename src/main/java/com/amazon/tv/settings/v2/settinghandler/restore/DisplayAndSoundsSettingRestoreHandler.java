/*
 * Restores the display and sound settings NAVIGATION_SOUNDS, VOLUME_LEVELER and DIALOGUE_ENHANCER
 * from backup data. Callers queue RestoreSettingInfo objects with addSetting, then call restore
 * once. Each queued setting is resolved through the base class's getRestoreSettingValue, checked
 * for format and device support, and applied through the handler that SettingHandlerFactory
 * returns for its key. Profile entries gathered along the way are bulk-inserted at the end.
 */
package com.amazon.tv.settings.v2.settinghandler.restore;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.display_sounds.DisplayAndSoundsSettingHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

final class DisplayAndSoundsSettingRestoreHandler extends BaseSettingRestoreHandler implements SettingRestoreHandler.ISettingRestoreHandler {

    private static final String TAG = Utils.getSafeTag(DisplayAndSoundsSettingRestoreHandler.class.getSimpleName());

    private final Context mContext;
    /**
     * Holds settings in the order addSetting received them. restore walks them in that order and
     * never empties the list.
     */
    private final List<RestoreSettingInfo> mRestoreSettingInfoList;
    private final DisplayAndSoundsSettingHelper mDisplayAndSoundsSettingHelper;

    DisplayAndSoundsSettingRestoreHandler() {
        mContext = SettingsApplication.getInstance().getApplicationContext();
        mRestoreSettingInfoList = new ArrayList<>();
        mDisplayAndSoundsSettingHelper = new DisplayAndSoundsSettingHelper(mContext);
    }

    @Override
    public final void addSetting(final RestoreSettingInfo restoreSettingInfo) {
        // No filtering or de-duplication happens here. A key added twice is applied twice, with
        // the later value applied last.
        mRestoreSettingInfoList.add(restoreSettingInfo);
    }

    @Override
    public final void restore() {
        // On a smart TV the whole restore is skipped, including the profile database insert at the
        // end, so the queued settings are dropped.
        if (Utils.isSmartTv(mContext)) {
            return;
        }

        final SettingHandlerFactory settingHandlerFactory = SettingHandlerFactory.getInstance();
        for (RestoreSettingInfo restoreSettingInfo : mRestoreSettingInfoList) {
            SettingKey settingKey = restoreSettingInfo.settingKey;
            UpdateMode updateMode = restoreSettingInfo.updateMode;

            DimensionSettingValue restoreSettingValue = getRestoreSettingValue(restoreSettingInfo);
            // A null result means no value was chosen for this setting, so it is logged and left
            // as it is.
            if (restoreSettingValue == null) {
                Log.i(TAG, "restore setting : " + settingKey.name() + " value : NOT_FOUND");
                continue;
            } else {
                String value = restoreSettingValue.settingValue;
                try {
                    Log.i(TAG, "restore setting : " + settingKey.name() + " value : " + value);
                    // Keys other than the three cases below match nothing and are skipped after
                    // the log line above.
                    switch (restoreSettingInfo.settingKey) {
                        case NAVIGATION_SOUNDS:
                            // isNumeric accepts only digits, so "-1" or "1.0" is skipped. A digit
                            // string too long for an int, such as "99999999999", passes this check
                            // but makes parseInt throw, and the catch below logs that.
                            if (StringUtils.isNumeric(value)) {
                                SettingHandler handler = settingHandlerFactory.getHandler(SettingKey.NAVIGATION_SOUNDS);
                                handler.updateSettingAsync(mContext, Integer.parseInt(value), updateMode, null);
                            }
                            break;
                        case VOLUME_LEVELER:
                            // Both audio toggles are applied only when the device reports advanced
                            // audio support and the value is a valid boolean string. Otherwise
                            // they are skipped without a log line of their own.
                            if (mDisplayAndSoundsSettingHelper.isDeviceSupportAdvancedAudioSettings() && Utils.isValidBoolean(value)) {
                                SettingHandler handler = settingHandlerFactory.getHandler(SettingKey.VOLUME_LEVELER);
                                handler.updateSetting(mContext, Boolean.parseBoolean(value), updateMode, null);
                            }
                            break;
                        case DIALOGUE_ENHANCER:
                            if (mDisplayAndSoundsSettingHelper.isDeviceSupportAdvancedAudioSettings() && Utils.isValidBoolean(value)) {
                                SettingHandler handler = settingHandlerFactory.getHandler(SettingKey.DIALOGUE_ENHANCER);
                                handler.updateSetting(mContext, Boolean.parseBoolean(value), updateMode, null);
                            }
                            break;
                    }
                } catch (Exception e) {
                    // Catching per setting keeps one bad value or failing handler from stopping
                    // the rest of the loop.
                    Log.e(TAG, "Exception occurred while restoring setting : " + settingKey.name() + " value : " + value, e);
                }
            }
        }

        // Runs after the loop so that every entry the base class queued is inserted together.
        restoreProfileSettingsToProfilesDb();
    }
}
