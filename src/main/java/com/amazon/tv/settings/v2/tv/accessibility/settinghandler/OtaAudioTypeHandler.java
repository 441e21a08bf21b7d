/*
 * Handles the OTA audio type as a String. Reads prefer the SOL AUDIO_TYPE item from
 * LiveSettingManagerUtil. When that item is unavailable, reads fall back to two integer secure
 * settings and turn them into SOL strings through AUDIO_TYPE_SOL_FOS_MAP. Writes go only to the
 * SOL item and complete through its response callback. Asynchronous get and synchronous update
 * always throw.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler;

import android.content.Context;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sol.connector.Response;
import com.amazon.tv.sol.connector.SettingItem;
import com.amazon.tv.sol.namespaces.LiveTv;
import com.google.common.collect.Maps;

import java.util.HashMap;

import lombok.NonNull;

/**
 * Handler for OTA AUDIO_TYPE settings.
 */
public final class OtaAudioTypeHandler implements SettingHandler<String> {
    /* Maps each AudioType to its SOL audio type string */
    public static final HashMap<AudioType, String> AUDIO_TYPE_SOL_FOS_MAP = Maps.newHashMap();

    static {
        // The legacy read path returns these SOL strings, so both read paths give values in the
        // same vocabulary.
        AUDIO_TYPE_SOL_FOS_MAP.put(AudioType.AUDIO_TYPE_NORMAL, "NORMAL");
        AUDIO_TYPE_SOL_FOS_MAP.put(AudioType.AUDIO_TYPE_AUDIO_DESCRIPTION, "AUDIO_DESC");
        AUDIO_TYPE_SOL_FOS_MAP.put(AudioType.AUDIO_TYPE_SPOKEN_SUBTITLES, "SPOKEN_SUBS");
        AUDIO_TYPE_SOL_FOS_MAP.put(AudioType.AUDIO_TYPE_AUDIO_DESCRIPTION_AND_SPOKEN_SUBTITLES,
                "AUDIO_DESC+SPOKEN_SUBS");
    }

    /**
     * A new helper is created for each call; the handler itself keeps no helper state.
     */
    private SecureSettingsHelper getSecureSettingHelper(@NonNull Context context) {
        return new SecureSettingsHelper(context);
    }

    /* Reads the audio type from secure settings when no SOL SettingItem is available */
    private String queryUsingLegacyAPI(@NonNull Context context){
        // A default of 0 treats a missing entry as off.
        int audioDescriptionSetting = getSecureSettingHelper(context).readIntFromSettingsDb(
            0,
            "com.amazon.tv.settings.accesibility.ota.channels.audio_description");
        int spokenSubtitleSetting = getSecureSettingHelper(context).readIntFromSettingsDb(
            0,
            "accessibility_spoken_subtitles_enabled");

        // Audio description takes precedence when both flags are 1, so this path never returns the
        // combined value. For example, (1,1) gives "AUDIO_DESC", (0,1) gives "SPOKEN_SUBS" and
        // (0,0) gives "NORMAL".
        if (audioDescriptionSetting == 1) {
          return OtaAudioTypeHandler.AUDIO_TYPE_SOL_FOS_MAP.get(AudioType.AUDIO_TYPE_AUDIO_DESCRIPTION);
        } else if (spokenSubtitleSetting == 1) {
          return OtaAudioTypeHandler.AUDIO_TYPE_SOL_FOS_MAP.get(AudioType.AUDIO_TYPE_SPOKEN_SUBTITLES);
        } else {
          return OtaAudioTypeHandler.AUDIO_TYPE_SOL_FOS_MAP.get(AudioType.AUDIO_TYPE_NORMAL);
        }
    }

    @Override
    public void getSettingAsync(
            @NonNull Context context,
            @NonNull GetSettingCallback callback) {
        throw new UnsupportedOperationException("OtaAudioTypeHandler doesn't support async get operation.");
    }

    @Override
    public String getSetting(@NonNull Context context) {
        // Null here means the connector is not initialized, either because it has not completed
        // yet or because the API level is below 34.
        SettingItem<String> audioTypeSettingItem = LiveSettingManagerUtil.getSettingItem(LiveTv.AUDIO_TYPE);
        if (audioTypeSettingItem == null) {
            return queryUsingLegacyAPI(context);
        } else {
            // The SOL value is returned as reported, without checking it against the map.
            return audioTypeSettingItem.getCurrentValue();
        }
    }

    @Override
    public boolean updateSetting(
            @NonNull Context context,
            String settingValue,
            @NonNull UpdateMode updateMode,
            Integer timeoutInMillis) {
        throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
    }

    @Override
    public void updateSettingAsync(
            @NonNull Context context,
            @NonNull String settingValue,
            @NonNull UpdateMode updateMode,
            UpdateSettingCallback callback) {
        String message = "Update " + SettingKey.OTA_AUDIO_TYPE.toString() + " to " + settingValue;
        SLog.i(TAG, message);
        SettingItem<String> audioTypeSettingItem = LiveSettingManagerUtil.getSettingItem(LiveTv.AUDIO_TYPE);
        if (audioTypeSettingItem != null) {
            // The response arrives asynchronously. Only Response.DONE counts as success, and every
            // other response reports onUpdateFailed.
            audioTypeSettingItem.setCurrentValue(settingValue, (r) -> {
                boolean isDone = Response.DONE.equals(r);
                if (isDone) {
                    if (callback != null) {
                        callback.onUpdateSuccess();
                    }
                } else if (callback != null) {
                    callback.onUpdateFailed();
                }
            });
        } else {
            // On this path no value is written anywhere, yet the callback still receives
            // onUpdateSuccess before the error is logged.
            if (callback != null) {
                callback.onUpdateSuccess();
            }
            SLog.e(TAG, "AUDIO_TYPE setCurrentValue failed.  Null SettingItem");
        }
    }

    /* Enum representing the several audio type settings possible */
    public enum AudioType {
        AUDIO_TYPE_NORMAL,
        AUDIO_TYPE_AUDIO_DESCRIPTION,
        AUDIO_TYPE_SPOKEN_SUBTITLES,
        AUDIO_TYPE_AUDIO_DESCRIPTION_AND_SPOKEN_SUBTITLES,
        /**
         * This constant has no entry in AUDIO_TYPE_SOL_FOS_MAP, so a lookup for it returns null.
         */
        AUDIO_TYPE_CLEAR_AUDIO,
    }

    /**
     * Declared last but still initialized when the class loads, so it is ready before
     * updateSettingAsync logs with it.
     */
    public static final String TAG = Utils.getSafeTag(OtaAudioTypeHandler.class.getSimpleName());
}
