package com.amazon.tv.settings.v2.provider;

import android.app.Service;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.util.UtilsCallbacks;
import com.amazon.tv.settingsframework.enums.Status;
import com.amazon.tv.settingsframework.enums.UiUpdateType;
import com.amazon.tv.settingsframework.enums.Visibility;
import com.amazon.tv.settingsframework.models.SettingOuput;
import com.amazon.tv.settingsframework.models.SettingOutput;
import com.fireos.sdk.ftve.settings.model.Action;
import com.fireos.sdk.ftve.settings.model.BooleanSettingData;
import com.fireos.sdk.ftve.settings.model.SettingData;

import java.util.Optional;

/**
 * The accessibility settings that the settings providers offer to other apps.
 */
public final class AccessibilitySettings {
    public static final String TAG = Utils.getSafeTag("AccessibilitySettings");

    public AccessibilitySettings() {
    }

    /**
     * Finds the setting with the given provider setting id; empty for an unknown or null id.
     */
    public static Optional<AccessibilitySettingKey> findEnumByString(String settingId) {
        for (AccessibilitySettingKey key : AccessibilitySettingKey.values()) {
            if (key.settingId.equals(settingId)) {
                return Optional.of(key);
            }
        }
        return Optional.empty();
    }

    /** Decides, for the serving provider, whether a setting is offered. */
    public interface VisibilityPredicate {
        boolean isVisible(Service service);
    }

    /**
     * On/off accessibility settings; each is read and written through the app's setting handler
     * for its key. Action ids are "true" and "false".
     */
    public enum AccessibilitySettingKey {
        VOICE_VIEW("accessibility_voice_view", SettingKey.VOICE_VIEW,
                R.string.voice_view_settings_title, R.string.voice_view_settings_details,
                new AlwaysVisibleSettingPredicate()),
        TEXT_BANNER("accessibility_text_banner", SettingKey.TEXT_BANNER,
                R.string.text_banner_settings_title, R.string.text_banner_settings_details,
                new AlwaysVisibleSettingPredicate()),
        // Hidden on RSE devices without a remote, as on the accessibility screen.
        SCREEN_MAGNIFIER("accessibility_screen_magnifier", SettingKey.SCREEN_MAGNIFIER,
                R.string.screen_magnifier_settings_title, R.string.screen_magnifier_settings_details,
                new UtilsCallbacks()),
        HIGH_CONTRAST_TEXT("accessibility_high_contrast_text", SettingKey.HIGH_CONTRAST_TEXT,
                R.string.high_contrast_text_settings_title, R.string.high_contrast_text_settings_details,
                new AlwaysVisibleSettingPredicate());

        public final String settingId;
        public final SettingKey settingKey;
        public final int titleResId;
        public final int descriptionResId;
        public final VisibilityPredicate visibilityPredicate;

        AccessibilitySettingKey(String settingId, SettingKey settingKey, int titleResId,
                int descriptionResId, VisibilityPredicate visibilityPredicate) {
            this.settingId = settingId;
            this.settingKey = settingKey;
            this.titleResId = titleResId;
            this.descriptionResId = descriptionResId;
            this.visibilityPredicate = visibilityPredicate;
        }

        private SettingHandler handler() {
            return SettingHandlerFactory.getInstance().getHandler(settingKey);
        }

        /**
         * Current state; the screen magnifier handler keeps it as 0/1, the others as a boolean.
         */
        public boolean isEnabled(Context context) {
            Object value = handler().getSetting(context);
            if (value instanceof Integer) {
                return (Integer) value != 0;
            }
            return Boolean.TRUE.equals(value);
        }

        /**
         * Applies the chosen action ("true" turns the setting on, anything else off). The handlers
         * toggle the feature, so nothing is sent when it is already in the wanted state. Returns
         * whether the change was made or was not needed.
         */
        public boolean updateSetting(Context context, String actionId) {
            boolean enable = Boolean.parseBoolean(actionId);
            try {
                if (isEnabled(context) == enable) {
                    Log.i(TAG, settingId + " already " + enable);
                    return true;
                }
                Object value = this == SCREEN_MAGNIFIER ? (Object) (enable ? 1 : 0) : (Object) enable;
                handler().updateSettingAsync(context, value, UpdateMode.GUI, null);
                return true;
            } catch (RuntimeException e) {
                Log.e(TAG, "Could not update " + settingId + " to " + enable, e);
                return false;
            }
        }

        public boolean updateSetting(Context context, Action action) {
            return updateSetting(context, action.getActionId());
        }

        /** UI update the settings framework asks for after an update. */
        public UiUpdateType getFSOUpdateMode(boolean updateResult) {
            return updateResult ? UiUpdateType.UPDATE_VALUE : UiUpdateType.NO_UPDATE;
        }

        /** Result code of an FSF set: 0 success, 1 failure. */
        public int getFSFUpdateMode(boolean updateResult) {
            return updateResult ? 0 : 1;
        }

        public SettingOutput getSettingOutput(Service service) {
            return new SettingOuput.Builder()
                    .setSettingId(settingId)
                    .setStatus(Status.SUCCESS)
                    .setValue(Boolean.toString(isEnabled(service)))
                    .setVisibility(visibilityPredicate.isVisible(service) ? Visibility.VISIBLE : Visibility.HIDDEN)
                    .build();
        }

        public SettingData getSettingData(Service service) {
            return BooleanSettingData.builder()
                    .withValue(isEnabled(service))
                    .withOnString(service.getString(R.string.label_on))
                    .withOffString(service.getString(R.string.label_off))
                    .withSettingId(settingId)
                    .withTitle(service.getString(titleResId))
                    .withDescription(service.getString(descriptionResId))
                    .withVisibility(visibilityPredicate.isVisible(service) ? View.VISIBLE : View.GONE)
                    .build();
        }
    }
}
