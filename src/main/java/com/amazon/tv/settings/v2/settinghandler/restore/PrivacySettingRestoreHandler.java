/*
 * Restores the privacy settings DEVICE_USAGE_DATA, COLLECT_APP_USAGE_DATA and INTEREST_BASED_ADS
 * from backup data. Settings are queued with addSetting. restore resolves each one through the
 * base class's getRestoreSettingValue, validates the string for its key, and passes it to that
 * key's SettingHandler with the recorded update mode. It ends by bulk-inserting queued profile
 * entries, and any other key is logged as unhandled.
 */
package com.amazon.tv.settings.v2.settinghandler.restore;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

import org.apache.commons.lang.StringUtils;

final class PrivacySettingRestoreHandler extends BaseSettingRestoreHandler implements SettingRestoreHandler.ISettingRestoreHandler {

    private static final String TAG = Utils.getSafeTag(PrivacySettingRestoreHandler.class.getSimpleName());

    @NonNull
    private final SettingsApplication mSettingsApplication;
    @NonNull
    private final Context mAppContext;
    @NonNull
    private final List<RestoreSettingInfo> mRestoreSettingInfoList;

    PrivacySettingRestoreHandler() {
        mSettingsApplication = SettingsApplication.getInstance();
        mAppContext = mSettingsApplication.getApplicationContext();
        mRestoreSettingInfoList = new ArrayList<>();
    }

    @Override
    public final void addSetting(@NonNull final RestoreSettingInfo restoreSettingInfo) {
        mRestoreSettingInfoList.add(restoreSettingInfo);
    }

    @Override
    public final void restore() {

        final SettingHandlerFactory settingHandlerFactory = SettingHandlerFactory.getInstance();
        for (final RestoreSettingInfo restoreSettingInfo : mRestoreSettingInfoList) {
            final SettingKey settingKey = restoreSettingInfo.settingKey;
            final UpdateMode updateMode = restoreSettingInfo.updateMode;

            // Resolved once per setting. A null result skips the key without calling any handler.
            final DimensionSettingValue restoreSettingValue = getRestoreSettingValue(restoreSettingInfo);
            if (restoreSettingValue == null) {
                Log.i(TAG, "restore setting : " + settingKey.name() + " value : NOT_FOUND");
                continue;
            } else {
                final String value = restoreSettingValue.settingValue;
                try {
                    Log.i(TAG, "restore setting : " + settingKey.name() + " value : " + value);
                    switch (settingKey) {
                        case DEVICE_USAGE_DATA: {
                            // The handler is fetched before the value is checked, so a non-numeric
                            // value still triggers the lookup but never reaches updateSetting.
                            SettingHandler handler = settingHandlerFactory.getHandler(SettingKey.DEVICE_USAGE_DATA);
                            // Only all-digit strings are applied; for example, "1" becomes 1,
                            // while "true" or "-1" is skipped.
                            if (StringUtils.isNumeric(value)) {
                                handler.updateSetting(mAppContext, Integer.parseInt(value), updateMode, null);
                            }
                            break;
                        }
                        case COLLECT_APP_USAGE_DATA: {
                            SettingHandler handler = settingHandlerFactory.getHandler(SettingKey.COLLECT_APP_USAGE_DATA);
                            if (StringUtils.isNumeric(value)) {
                                handler.updateSetting(mAppContext, Integer.parseInt(value), updateMode, null);
                            }
                            break;
                        }
                        case INTEREST_BASED_ADS: {
                            SettingHandler handler = settingHandlerFactory.getHandler(SettingKey.INTEREST_BASED_ADS);
                            // Requires both device support for interest-based ads and a valid
                            // boolean string. Otherwise nothing is changed.
                            if (Utils.isInterestBasedAdsSettingSupported(mSettingsApplication) && Utils.isValidBoolean(value)) {
                                handler.updateSetting(mAppContext, Boolean.parseBoolean(value), updateMode, null);
                            }
                            break;
                        }
                        default:
                            // Keys queued here that are not among the three privacy keys above end
                            // up in this branch and are only logged.
                            Log.e(TAG, "Unhandled setting to restore, setting : "  + settingKey.name());
                    }
                } catch (Exception e) {
                    // A parse or handler failure for one setting is logged and does not stop the
                    // loop.
                    Log.e(TAG, "Exception occurred while restoring setting : " + settingKey.name() + " value : " + value, e);
                }
            }
        }

        // Runs once after all settings, so the profile entries are inserted in one batch.
        restoreProfileSettingsToProfilesDb();
    }
}
