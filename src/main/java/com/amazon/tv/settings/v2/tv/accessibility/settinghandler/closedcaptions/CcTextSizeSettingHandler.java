/*
 * Reads and writes the closed-caption text size as one of five size names. It prefers a live
 * setting item and falls back to the platform captioning font scale when no item is available. A
 * bidirectional map converts between names and float scales: name to scale for legacy writes, and
 * scale to name for legacy reads and cached values. After an update is dispatched, the mode
 * decides whether the name is also stored as a profile setting on a background executor and
 * whether it is backed up.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions;

import android.content.Context;
import android.view.accessibility.CaptioningManager;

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
import com.amazon.tv.sol.connector.RequestCallback;
import com.amazon.tv.sol.connector.Response;
import com.amazon.tv.sol.connector.SettingItem;
import com.amazon.tv.sol.namespaces.Accessibility;
import com.amazon.tv.sysappsinternal.ClosedCaptionSettings;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.google.common.collect.HashBiMap;

import lombok.NonNull;

/**
 * Handler class to manage closed caption text size setting
 */
public final class CcTextSizeSettingHandler implements SettingHandler<String> {
    public static final String TAG = Utils.getSafeTag(CcTextSizeSettingHandler.class.getSimpleName());

    /**
     * The map must stay one-to-one, because HashBiMap.put throws IllegalArgumentException when a
     * scale is already bound to another name, so adding a size with a duplicate scale fails when
     * the class loads. Reverse lookups compare floats exactly: 0.75f maps back to "SMALL", but
     * 0.8f matches nothing.
     */
    public static final HashBiMap<String, Float> CAPTION_SIZE_SOL_FOS_MAP;
    static {
        CAPTION_SIZE_SOL_FOS_MAP = HashBiMap.create();
        CAPTION_SIZE_SOL_FOS_MAP.put("VERY_SMALL", 0.5f);
        CAPTION_SIZE_SOL_FOS_MAP.put("SMALL", 0.75f);
        CAPTION_SIZE_SOL_FOS_MAP.put("NORMAL", 1.0f);
        CAPTION_SIZE_SOL_FOS_MAP.put("LARGE", 1.5f);
        CAPTION_SIZE_SOL_FOS_MAP.put("VERY_LARGE", 2.0f);
    }

    /**
     * Accepts a cached value that may be a numeric scale or already a size name. For example,
     * "1.5" parses to 1.5f and yields "LARGE". "1.2" parses but has no entry, so it yields
     * "NORMAL". "LARGE" fails to parse and is returned unchanged.
     */
    public static String parseCachedVal(String val) {
        SLog.i(TAG, "Parsing cached caption size value: " + val);
        try {
            float value = Float.parseFloat(val);
            return CAPTION_SIZE_SOL_FOS_MAP.inverse().getOrDefault(value, "NORMAL");
        } catch (NumberFormatException e) {
            SLog.d(TAG, "Cached value is not a float");
            return val;
        }
    }

    /**
     * Uses the application's CaptioningManager if it has one, otherwise the system service from
     * the given context. The float from getFontScale is boxed for the reverse lookup, and any
     * scale not exactly in the map reads as "NORMAL". If neither source yields a manager, the
     * IllegalStateException propagates out of getSetting.
     */
    private String queryUsingLegacyAPI(@NonNull final Context context) {
        CaptioningManager captioningManager = SettingsApplication.sInstance.getCaptioningManager();
        if (captioningManager == null) {
            captioningManager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
        }
        if (captioningManager != null) {
            return CAPTION_SIZE_SOL_FOS_MAP.inverse()
                    .getOrDefault(captioningManager.getFontScale(), "NORMAL");
        } else {
            throw new IllegalStateException("Unable to get instance of Captioning Manager service");
        }
    }

    /**
     * A name not in the map is written as 1.0f, the same scale as "NORMAL". Success is reported as
     * soon as setCaptionTextSize returns without throwing.
     */
    private void updateUsingLegacyAPI(@NonNull final Context context, @NonNull final String settingValue,
                                      @NonNull final UpdateMode updateMode, final UpdateSettingCallback callback) {
        final ClosedCaptionSettings closedCaptionSettings =
                FireTvSysappsLibFactory.getInstance("defaultImpl").createClosedCaptionSettings(context);
        closedCaptionSettings.setCaptionTextSize(
                CAPTION_SIZE_SOL_FOS_MAP.getOrDefault(settingValue, 1.0f));
        if (callback != null) {
            callback.onUpdateSuccess();
        }
    }

    @Override
    public void getSettingAsync(@NonNull Context context, @NonNull GetSettingCallback callback) {
        // Reads are only available through the blocking getSetting.
        throw new UnsupportedOperationException("Handler doesn't support async get operation.");
    }

    @Override
    public @NonNull String getSetting(@NonNull Context context) {
        // A null item sends the read to the platform font scale; otherwise the item's current
        // value is cast to String.
        SettingItem settingItem = LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_TEXT_SIZE);
        String value;
        if (settingItem == null) {
            value = queryUsingLegacyAPI(context);
        } else {
            value = (String) settingItem.getCurrentValue();
        }
        return value;
    }

    @Override
    public boolean updateSetting(@NonNull Context context, String settingValue, @NonNull UpdateMode updateMode, Integer timeoutInSecond) {
        // Updates are only available through updateSettingAsync.
        throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
    }

    @Override
    public void updateSettingAsync(@NonNull final Context context, @NonNull final String settingValue,
                                   @NonNull final UpdateMode updateMode,
                                   final UpdateSettingCallback callback) {
        SLog.i(TAG, "Update " + SettingKey.CLOSED_CAPTIONS_TEXT_SIZE.toString() + " to " + settingValue);

        // Uses the same lookup as getSetting, so a write goes to the same source that a later read
        // will use.
        final SettingItem settingItem = LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_TEXT_SIZE);

        if (settingItem == null) {
            updateUsingLegacyAPI(context, settingValue, updateMode, callback);
        } else {
            // Only Response.DONE counts as success; any other response reports failure. This
            // method returns before the result arrives, so the profile insert and backup below run
            // whatever the outcome.
            settingItem.setCurrentValue(settingValue, new RequestCallback() {
                public void onResult(Response r) {
                    if (Response.DONE.equals(r)) {
                        if (callback != null) {
                            callback.onUpdateSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onUpdateFailed();
                        }
                    }
                }
            });
        }

        // Store the selected value as a profile setting
        if (updateMode != UpdateMode.PROFILE_SWITCH) {
            // Skipped in PROFILE_SWITCH mode, so applying a profile's value does not insert it
            // back into the profile. The insert runs on the shared executor and may finish after
            // this method returns.
            SettingHandlerThreadFactory.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    ProfileSettingHelper.insertProfileSetting(
                            SettingKey.CLOSED_CAPTIONS_TEXT_SIZE.name(),
                            settingValue.toString());
                }
            });
        }

        if (updateMode != UpdateMode.EASYUPGRADE) {
            // Skipped in EASYUPGRADE mode. Unlike the profile insert, this runs on the caller's
            // thread, and it stores the size name, such as "LARGE", under "setting_cc_text_size".
            EUBackupSettingsHelper.backupSetting(
                    "setting_cc_text_size", settingValue, SettingKey.CLOSED_CAPTIONS_TEXT_SIZE);
        }
    }
}
