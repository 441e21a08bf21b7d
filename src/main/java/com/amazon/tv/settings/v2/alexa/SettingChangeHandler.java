package com.amazon.tv.settings.v2.alexa;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.tv.settings.v2.alexa.model.Setting;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;

public abstract class SettingChangeHandler<T> {
    /**
     * A tag to be used for logging.
     */
    public static final String TAG = Utils.getSafeTag("SettingChangeHandler");

    /**
     * A helper class that can be used to write a setting to Alexa's settings that are stored in the
     * cloud.
     */
    public final AlexaSettingsWriter mAlexaSettingsWriter;

    public SettingChangeHandler() {
        mAlexaSettingsWriter = new AlexaSettingsWriter();
    }

    /**
     * A callback to indicate the status of a device settings update.
     */
    public interface Callback {}

    /**
     * A method that will be used to update the device settings using the specified {@code settingValue}
     * for the passed {@code alexaSettingsKey} that was received during the Alexa's middleware directive
     * to handle the setting change. This method needs to be overridden by the sub-classes as they will
     * know how the settings for the underlying device should be updated.
     *
     * @param context The application context that can be used to update the setting.
     * @param settingValue The new value of the setting that needs to be set on the device.
     * @param callback A callback to indicate the results of handling the setting update request
     *                 based on the specified {@code settingsValue}. A {@code null} value can be
     *                 specified if the result outcome of the request is not required by the caller.
     */
    public abstract void updateDeviceSetting(final Context context, final T settingValue,
                                             @Nullable final Callback callback);

    /**
     * A method that returns the associated Alexa settings key with the {@link SettingChangeHandler}.
     *
     * @return The Alexa settings key that this handler can process.
     */
    public abstract String getAlexaSettingKey();

    /**
     * A method that will be used to convert the passed setting value for a passed setting key to
     * the type supported by the setting handler before it can be applied to device settings.
     *
     * @param value The setting value received from the Alexa middleware.
     * @return The setting value for the specified key formatted in the correct format/type as
     * supported by the setting handler.
     */
    public abstract T convertSettingValue(final String value);

    /**
     * Logs the status of a device settings update when a callback is specified.
     *
     * @param callback The callback for the device settings update operation. This
     *                 may be null indicating that the caller did not specify a callback.
     * @param status true if the setting is update success else false.
     */
    public static void sendCallback(@Nullable final Callback callback, final boolean status) {
        if (callback != null) {
            Log.d(TimeZoneSyncService.TAG, "Device timezone update completed; Status: " + status);
        }
    }

    /**
     * Updates the setting value stored in the cloud being maintained by Alexa.
     */
    public final void updateCloudSetting(final Context context, final Object settingValue) {
        final String alexaSettingKey = getAlexaSettingKey();
        final String settingsUpdateMessage = "Received call to update the cloud setting; " +
                "Key = " + alexaSettingKey + "; " + "Value = " + settingValue;

        SLog.i(TAG, settingsUpdateMessage);

        // Write the setting to the cloud.
        final Setting alexaSetting = new Setting(alexaSettingKey, settingValue);
        final Context applicationContext = context.getApplicationContext();
        final AlexaSettingsWriter.Callback writeCallback = new AlexaSettingsWriter.Callback() {
            @Override
            public final void onSettingsWriteComplete(@NonNull final Setting alexaSetting,
                                                      @NonNull final Boolean writeSuccessStatus) {
                SLog.i(TAG, String.format("Settings write completed for settings key: %s value: %s " +
                                "; Write Status: %s", alexaSetting.getKey(), alexaSetting.getValue().toString(),
                        writeSuccessStatus.toString()));

                sendCallback(null /* callback */, writeSuccessStatus);
            }
        };

        mAlexaSettingsWriter.write(applicationContext, writeCallback, alexaSetting, true);
    }
}
