/*
 * Reads and writes the closed-caption text edge style. The value is passed around as a name such
 * as "RAISED", while the older caption API stores it as an integer from 0 to 4. Both getSetting
 * and updateSettingAsync first look up a live setting item for the caption edge type. When one
 * exists it is used directly; otherwise the ClosedCaptionSettings instance is used, with the
 * two-way map translating names and integers. Every async update also records the value in the
 * profile store on a background executor, unless the mode is PROFILE_SWITCH, and in the upgrade
 * backup, unless the mode is EASYUPGRADE. Async get and synchronous update both throw.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions;

import android.content.Context;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.easyupgrade.EUBackupSettingsHelper;
import com.amazon.tv.settings.v2.profiles.ProfileSettingHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.LiveSettingManagerUtil;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sol.connector.Response;
import com.amazon.tv.sol.connector.SettingItem;
import com.amazon.tv.sol.namespaces.Accessibility;
import com.amazon.tv.sysappsinternal.ClosedCaptionSettings;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.google.common.collect.HashBiMap;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

public final class CcTextEdgeStyleSettingHandler implements SettingHandler<String> {
    public static final String TAG = Utils.getSafeTag("CcTextEdgeStyleSettingHandler");

    /**
     * Two-way map: names map to integers for writes, and inverse() maps integers back to names for
     * reads. A HashBiMap rejects a put whose value is already bound to another key, so each
     * integer must belong to exactly one name.
     */
    public static final HashBiMap<String, Integer> CAPTION_EDGE_SOL_FOS_MAP = HashBiMap.create();

    /**
     * Built once per handler instance from the application context, so the application singleton
     * must already be set when this handler is constructed.
     */
    public final ClosedCaptionSettings mClosedCaptionSettings =
            FireTvSysappsLibFactory.getInstance("defaultImpl")
                    .createClosedCaptionSettings(SettingsApplication.sInstance
                            .getApplicationContext());

    static {
        CAPTION_EDGE_SOL_FOS_MAP.put("NONE", 0);
        CAPTION_EDGE_SOL_FOS_MAP.put("UNIFORMLY_OUTLINED", 1);
        CAPTION_EDGE_SOL_FOS_MAP.put("DROP_SHADOWED", 2);
        CAPTION_EDGE_SOL_FOS_MAP.put("RAISED", 3);
        CAPTION_EDGE_SOL_FOS_MAP.put("DEPRESSED", 4);
    }

    /**
     * Converts a cached caption edge type value to its setting form.
     * A numeric cached value (an older integer edge style) is mapped to the matching edge type
     * name, falling back to "NONE" when it has no match. Any other value is returned unchanged.
     */
    public static String parseCachedVal(String cachedVal) {
        SLog.i(TAG, "Parsing cached caption edge type value: " + cachedVal);
        // Only a digits-only string enters this branch, e.g. "2" becomes "DROP_SHADOWED" and "7"
        // becomes "NONE". A name such as "RAISED" skips the branch and is returned as it is.
        if (StringUtils.isNumeric(cachedVal)) {
            SLog.i(TAG, "Parse the old cached value: " + cachedVal);
            try {
                return CAPTION_EDGE_SOL_FOS_MAP.inverse().getOrDefault(
                        Integer.parseInt(cachedVal), "NONE");
            } catch (NumberFormatException nfe) {
                SLog.d(TAG, "Cached value is not a integer");
            }
        }

        return cachedVal;
    }

    private void updateUsingLegacyAPI(@NonNull final Context context,
                                      @NonNull final String value,
                                      @NonNull final UpdateMode updateMode,
                                      final UpdateSettingCallback callback) {
        // An unrecognised name falls back to 0, the integer paired with "NONE". Context and
        // updateMode are not used on this path.
        Integer colorValue = CAPTION_EDGE_SOL_FOS_MAP.getOrDefault(value, 0);

        mClosedCaptionSettings.setCaptionTextEdgeStyle(colorValue);
        if (callback != null) {
            // The legacy setter gives back no result, so success is reported as soon as the call
            // returns.
            callback.onUpdateSuccess();
        }
    }

    @Override
    public void getSettingAsync(@NonNull final Context context,
                                @NonNull final GetSettingCallback callback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation.");
    }

    @Override
    public @NonNull String getSetting(@NonNull final Context context) {
        SettingItem settingItem =
                LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_EDGE_TYPE);

        if (settingItem != null) {
            // The cast assumes the live item holds the edge type as a String name.
            return (String) settingItem.getCurrentValue();
        } else {
            Integer textEdgeStyle = mClosedCaptionSettings.getCaptionTextEdgeStyle();
            // An integer outside 0 to 4 reads back as "NONE".
            return CAPTION_EDGE_SOL_FOS_MAP.inverse().getOrDefault(textEdgeStyle, "NONE");
        }
    }

    @Override
    public boolean updateSetting(@NonNull final Context context,
                                 final String settingValue,
                                 @NonNull final UpdateMode updateMode,
                                 final Integer timeout) {
        throw new UnsupportedOperationException("Handler doesn't support synchronous update "
                + "operation.");
    }

    @Override
    public void updateSettingAsync(@NonNull final Context context,
                                   @NonNull final String settingValue,
                                   @NonNull final UpdateMode updateMode,
                                   final UpdateSettingCallback callback) {
        SLog.i(TAG, "Update " + SettingKey.CLOSED_CAPTIONS_TEXT_EDGE_STYLE.toString() + " to "
                + settingValue);
        SettingItem settingItem = LiveSettingManagerUtil
                .getSettingItem(Accessibility.CAPTIONS_EDGE_TYPE);
        if (settingItem == null) {
            updateUsingLegacyAPI(context, settingValue, updateMode, callback);
        } else {
            // The callback fires later, from the live item's response. Any response other than
            // DONE is reported as a failure.
            settingItem.setCurrentValue(settingValue, response -> {
                if (Response.DONE.equals(response)) {
                    if (callback != null) {
                        callback.onUpdateSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onUpdateFailed();
                    }
                }
            });
        }
        // This runs right after the update is started, not after it completes, so the profile copy
        // is written even if the live update later fails. It is skipped when the update is itself
        // a profile switch.
        if (updateMode != UpdateMode.PROFILE_SWITCH) {
            SettingHandlerThreadFactory.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    ProfileSettingHelper.insertProfileSetting(
                            SettingKey.CLOSED_CAPTIONS_TEXT_EDGE_STYLE.name(),
                            settingValue.toString());
                }
            });
        }
        // The backup runs on the calling thread and is skipped only when the mode is EASYUPGRADE.
        if (updateMode != UpdateMode.EASYUPGRADE) {
            EUBackupSettingsHelper.backupSetting("setting_cc_text_edge_style",
                    settingValue, SettingKey.CLOSED_CAPTIONS_TEXT_EDGE_STYLE);
        }
    }
}
