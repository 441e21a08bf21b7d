/*
 * Restores the preference settings VIDEO_AUTOPLAY, AUDIO_AUTOPLAY, HBBTV, SYNC_RECENT_CONTENT and
 * LOCALE from backup data. addSetting queues each RestoreSettingInfo. restore then resolves each
 * one through the base class's getRestoreSettingValue, parses the string into the type that key's
 * handler expects, and applies it with that info's update mode. It finishes by bulk-inserting any
 * queued profile entries, and it has no device-type check before the loop.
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
import com.amazon.tv.sysappsutilslib.locale.LocaleSetting;
import com.amazon.tv.sysappsutilslib.locale.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

import org.apache.commons.lang.StringUtils;

final class PreferencesSettingRestoreHandler extends BaseSettingRestoreHandler implements SettingRestoreHandler.ISettingRestoreHandler {

    private static final String TAG = Utils.getSafeTag(PreferencesSettingRestoreHandler.class.getSimpleName());

    @NonNull
    private final Context mContext;
    @NonNull
    private final List<RestoreSettingInfo> mRestoreSettingInfoList;

    PreferencesSettingRestoreHandler() {
        mContext = SettingsApplication.getInstance().getApplicationContext();
        mRestoreSettingInfoList = new ArrayList<>();
    }

    @Override
    public final void addSetting(@NonNull final RestoreSettingInfo restoreSettingInfo) {
        // Only queues the setting. Nothing is applied until restore runs.
        mRestoreSettingInfoList.add(restoreSettingInfo);
    }

    @Override
    public final void restore() {

        final SettingHandlerFactory settingHandlerFactory = SettingHandlerFactory.getInstance();
        for (RestoreSettingInfo restoreSettingInfo : mRestoreSettingInfoList) {
            final SettingKey settingKey = restoreSettingInfo.settingKey;
            final UpdateMode updateMode = restoreSettingInfo.updateMode;

            final DimensionSettingValue restoreSettingValue = getRestoreSettingValue(restoreSettingInfo);
            // When no value is chosen, the setting stays as it already is on this device.
            if (restoreSettingValue == null) {
                Log.i(TAG, "restore setting : " + settingKey.name() + " value : NOT_FOUND");
                continue;
            } else {
                final String value = restoreSettingValue.settingValue;
                try {
                    Log.i(TAG, "restore setting : " + settingKey.name() + " value : " + value);
                    // Keys outside these five cases match no branch and are ignored.
                    switch (restoreSettingInfo.settingKey) {
                        case VIDEO_AUTOPLAY:
                            // Only digit strings pass: "2" is applied as 2, while "-1" or "on" is
                            // skipped silently. An over-long digit string passes this check but
                            // fails in parseInt and reaches the outer catch.
                            if (StringUtils.isNumeric(value)) {
                                final SettingHandler handler =
                                        settingHandlerFactory.getHandler(SettingKey.VIDEO_AUTOPLAY);
                                handler.updateSettingAsync(mContext, Integer.parseInt(value), updateMode, null);
                            }
                            break;
                        case AUDIO_AUTOPLAY:
                            // AUDIO_AUTOPLAY takes a float, so "0.5" is accepted where the integer
                            // keys would reject it. A malformed number is logged here. A null
                            // value makes parseFloat throw NullPointerException, which the outer
                            // catch handles instead.
                            try {
                                final SettingHandler handler =
                                        settingHandlerFactory.getHandler(SettingKey.AUDIO_AUTOPLAY);
                                handler.updateSettingAsync(mContext, Float.parseFloat(value), updateMode, null);
                            } catch (NumberFormatException e) {
                                Log.e(TAG, value + " is not a valid float number.");
                            }
                            break;
                        case HBBTV:
                            if (StringUtils.isNumeric(value)) {
                                final SettingHandler handler =
                                        settingHandlerFactory.getHandler(SettingKey.HBBTV);
                                handler.updateSetting(mContext, Integer.parseInt(value), updateMode, null);
                            }
                            break;
                        case SYNC_RECENT_CONTENT:
                            // Applied only on devices that support syncing recent content, and
                            // only for a valid boolean string.
                            if (Utils.isSyncRecentContentSettingSupported(mContext) && Utils.isValidBoolean(value)) {
                                SettingHandler handler = settingHandlerFactory.getHandler(SettingKey.SYNC_RECENT_CONTENT);
                                handler.updateSettingAsync(mContext, Boolean.parseBoolean(value), updateMode, null);
                            }
                            break;
                        case LOCALE:
                            // The stored value is treated as a locale code. A null value is
                            // skipped before conversion, and nothing is applied when the language
                            // setting is unsupported.
                            if (value != null && Utils.isLanguageSettingSupported()) {
                                final LocaleSetting localeSetting = LocaleUtils.getLocaleSettingFromCode(value);
                                final SettingHandler handler = settingHandlerFactory.getHandler(SettingKey.LOCALE);
                                handler.updateSettingAsync(mContext, localeSetting, updateMode, null);
                            }
                            break;
                    }
                } catch (Exception e) {
                    // This per-setting catch logs the key and raw value of a failure, and the loop
                    // goes on with the next setting.
                    Log.e(TAG, "Exception occurred while restoring setting : " + settingKey.name() + " value : " + value, e);
                }
            }
        }

        // Queued profile entries are written once, after every setting has been resolved.
        restoreProfileSettingsToProfilesDb();
    }
}
