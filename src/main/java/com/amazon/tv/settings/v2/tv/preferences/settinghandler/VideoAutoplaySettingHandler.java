/*
 * Stores the featured-item video autoplay value as an integer in the global setting
 * com.amazon.tv.settings.featured_item_video_enabled and reads it back. updateSettingAsync records
 * the update mode and queues a VideoAutoplayUpdateRunnable on
 * SettingHandlerThreadFactory.EXECUTOR. That runnable runs mUpdateTask, which writes through
 * mGlobalSettingsHelper and reports through a VideoAutoplayCallback. Depending on the mode, the
 * task then records the value for the profile and in the backup store.
 */
package com.amazon.tv.settings.v2.tv.preferences.settinghandler;

import android.content.Context;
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

public final class VideoAutoplaySettingHandler implements SettingHandler {
    public static final String TAG = Utils.getSafeTag("VideoAutoplaySettingHandler");
    /**
     * Built once per handler from the application's content resolver, so
     * SettingsApplication.sInstance must exist before this handler is created.
     */
    public final GlobalSettingsHelper mGlobalSettingsHelper = new GlobalSettingsHelper(SettingsApplication.sInstance.getContentResolver(), null);
    /**
     * Written by updateSettingAsync and read when the task runs on the executor, so it holds the
     * latest call's mode.
     */
    public UpdateMode mUpdateMode;
    public final UpdateTask mUpdateTask = new UpdateTask() {
        public final void execute(Context context, Object obj, Callback callback) {
            Integer updateValue = (Integer) obj;
            String str = VideoAutoplaySettingHandler.TAG;
            StringBuilder sb = new StringBuilder();
            sb.append("Update ");
            sb.append(SettingKey.VIDEO_AUTOPLAY.toString());
            sb.append(" to ");
            sb.append(updateValue);
            Log.i(str, sb.toString());
            // The Integer is written unchanged, with no range check; a failed write ends the
            // update before any profile or backup record.
            if (!VideoAutoplaySettingHandler.this.mGlobalSettingsHelper.putInt(updateValue.intValue(), "com.amazon.tv.settings.featured_item_video_enabled")) {
                callback.onExecuteFailed();
                return;
            }
            callback.onExecuteSuccess();
            // PROFILE_SWITCH skips the profile record and EASYUPGRADE skips the backup; every
            // other mode does both, storing the value as text such as "1".
            if (VideoAutoplaySettingHandler.this.mUpdateMode != UpdateMode.PROFILE_SWITCH) {
                ProfileSettingHelper.insertProfileSetting(SettingKey.VIDEO_AUTOPLAY.name(), updateValue.toString());
            }
            if (VideoAutoplaySettingHandler.this.mUpdateMode != UpdateMode.EASYUPGRADE) {
                EUBackupSettingsHelper.backupSetting("setting_video_autoplay", updateValue.toString(), SettingKey.VIDEO_AUTOPLAY);
            }
        }
    };

    public final void updateSettingAsync(Context context, Object obj, UpdateMode updateMode, UpdateSettingCallback updateSettingCallback) {
        Integer settingValue = (Integer) obj;
        this.mUpdateMode = updateMode;
        SettingHandlerThreadFactory.EXECUTOR.execute(new VideoAutoplayUpdateRunnable(this, context, settingValue, new VideoAutoplayCallback(updateSettingCallback)));
    }

    public final void getSettingAsync(Context context, GetSettingCallback getSettingCallback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation");
    }

    public final boolean updateSetting(Context context, Object obj, UpdateMode updateMode, Integer num) {
        // A non-Integer value throws ClassCastException here, before the
        // UnsupportedOperationException.
        Integer num2 = (Integer) obj;
        throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
    }

    public final Object getSetting(Context context) {
        // An unset value reads as 1.
        return Integer.valueOf(this.mGlobalSettingsHelper.getInt(1, "com.amazon.tv.settings.featured_item_video_enabled"));
    }
}
