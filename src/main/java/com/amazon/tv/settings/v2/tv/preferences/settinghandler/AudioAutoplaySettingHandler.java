/*
 * Reads and writes the audio autoplay value, stored as a float in the global setting
 * "com.amazon.tv.settings.featured_item_video_volume". Only synchronous reads and asynchronous
 * writes are supported; the other two SettingHandler methods throw UnsupportedOperationException.
 * An asynchronous write stores the mode on this handler, wraps the caller's callback in an
 * AudioAutoplayUpdateCallback and queues an AudioAutoplayUpdateRunnable on the shared setting
 * executor, which calls mUpdateTask. The task writes the float, reports the outcome, and on
 * success also records the value as a profile setting unless the mode is PROFILE_SWITCH, and as an
 * upgrade backup unless the mode is EASYUPGRADE.
 */
package com.amazon.tv.settings.v2.tv.preferences.settinghandler;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.amazon.tv.settings.v2.GlobalSettingsHelper;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.easyupgrade.EUBackupSettingsHelper;
import com.amazon.tv.settings.v2.profiles.ProfileSettingHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.settinghandler.UpdateTask;
import com.amazon.tv.settings.v2.util.Utils;

public final class AudioAutoplaySettingHandler implements SettingHandler {
    public static final String TAG = Utils.getSafeTag("AudioAutoplaySettingHandler");

    @Override
    public Object getSetting(Context context) {
        // Falls back to 1.0f when the global setting has never been written; the context argument
        // is not used, since the resolver comes from the application instance.
        return Settings.Global.getFloat(mGlobalSettingsHelper.mContentResolver,
                "com.amazon.tv.settings.featured_item_video_volume", 1.0f);
    }

    @Override
    public void getSettingAsync(Context context, GetSettingCallback getSettingCallback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation");
    }

    @Override
    public boolean updateSetting(Context context, Object setting, UpdateMode mode,
                                 Integer attemptNumber) {
        // The cast runs first, so a value of another type throws ClassCastException instead of the
        // unsupported-operation exception.
        Float settingVal = (Float) setting;
        throw new UnsupportedOperationException("Handler doesn't support synchronous update "
                + "operation.");
    }

    @Override
    public void updateSettingAsync(Context context, Object setting, final UpdateMode updateMode,
                                   UpdateSettingCallback updateSettingCallback) {
        // A value of another type fails here on the caller's thread, before anything is queued.
        Float settingVal = (Float) setting;
        // The task reads this field when it runs on the executor, not a copy taken at this point.
        mUpdateMode = updateMode;
        UpdateTask.Callback callback = new AudioAutoplayUpdateCallback(updateSettingCallback);
        SettingHandlerThreadFactory.EXECUTOR.execute(
                new AudioAutoplayUpdateRunnable(this, context, settingVal, callback));
    }

    public UpdateMode mUpdateMode;

    /**
     * Built when the handler is constructed, so SettingsApplication.sInstance must already be set
     * by then.
     */
    public final GlobalSettingsHelper mGlobalSettingsHelper =
            new GlobalSettingsHelper(SettingsApplication.sInstance.getContentResolver(), null);

    public final UpdateTask mUpdateTask = new UpdateTask() {
        @Override
        public void execute(final Context context, final Object settingValue, final Callback callback) {
            Log.i(TAG, "Update " + SettingKey.AUDIO_AUTOPLAY.toString() + " to "
                    + settingValue);

            // putFloat returns false when the write fails; then only the failure callback runs and
            // no profile or backup copy is made.
            if (!Settings.Global.putFloat(mGlobalSettingsHelper.mContentResolver,
                    "com.amazon.tv.settings.featured_item_video_volume", (Float) settingValue)) {
                callback.onExecuteFailed();
            } else {
                // Success is reported before the profile and backup copies are written.
                callback.onExecuteSuccess();

                // Skipped for PROFILE_SWITCH updates; every other mode stores the value's string
                // form, e.g. "0.5" for 0.5f, under the AUDIO_AUTOPLAY key.
                if (mUpdateMode != UpdateMode.PROFILE_SWITCH) {
                    ProfileSettingHelper.insertProfileSetting(
                            SettingKey.AUDIO_AUTOPLAY.name(), settingValue.toString());
                }

                // Skipped for EASYUPGRADE updates; every other mode backs up the same string under
                // "setting_audio_autoplay".
                if (mUpdateMode != UpdateMode.EASYUPGRADE) {
                    EUBackupSettingsHelper.backupSetting(
                            "setting_audio_autoplay",
                            settingValue.toString(),
                            SettingKey.AUDIO_AUTOPLAY);
                }
            }
        }
    };
}
