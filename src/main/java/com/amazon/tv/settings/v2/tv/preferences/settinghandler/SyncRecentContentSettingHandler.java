/*
 * Stores the cross-device recents sync switch as 1 or 0 in the secure setting
 * cross_device_recents_sync_enabled and reads it back as a Boolean. updateSettingAsync records the
 * update mode and queues a SyncRecentContentUpdateRunnable on
 * SettingHandlerThreadFactory.EXECUTOR. That runnable runs mUpdateTask with a
 * SyncRecentContentCallback wrapping the caller's callback. After a successful write, the task
 * broadcasts a change intent, reports success, and records the value for the profile.
 */
package com.amazon.tv.settings.v2.tv.preferences.settinghandler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.tv.settings.v2.profiles.ProfileSettingHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.settinghandler.UpdateTask;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.Utils;

public final class SyncRecentContentSettingHandler implements SettingHandler {
    public static final String TAG = Utils.getSafeTag("SyncRecentContentSettingHandler");
    /**
     * Written by updateSettingAsync and read when the task runs on the executor, so it holds the
     * latest call's mode.
     */
    public UpdateMode mUpdateMode;
    public final UpdateTask mUpdateTask = new UpdateTask() {
        public final void execute(Context context, Object obj, Callback callback) {
            Boolean updateValue = (Boolean) obj;
            String str = SyncRecentContentSettingHandler.TAG;
            StringBuilder sb = new StringBuilder();
            sb.append("Update ");
            sb.append(SettingKey.SYNC_RECENT_CONTENT.toString());
            sb.append(" to ");
            sb.append(updateValue);
            Log.i(str, sb.toString());
            // true writes 1 and false writes 0; a failed write stops here, with no broadcast and
            // no profile record.
            if (!new SecureSettingsHelper(context).putInt(updateValue.booleanValue() ? 1 : 0, "cross_device_recents_sync_enabled")) {
                callback.onExecuteFailed();
                return;
            }
            SyncRecentContentSettingHandler.this.sendCloudBroadcast(context);
            callback.onExecuteSuccess();
            // Skipped during PROFILE_SWITCH; it runs after the caller has been told of success, so
            // its outcome does not change the reported result.
            if (SyncRecentContentSettingHandler.this.mUpdateMode != UpdateMode.PROFILE_SWITCH) {
                ProfileSettingHelper.insertProfileSetting(SettingKey.SYNC_RECENT_CONTENT.name(), updateValue.toString());
            }
        }
    };

    public final void updateSettingAsync(Context context, Object obj, UpdateMode updateMode, UpdateSettingCallback updateSettingCallback) {
        Boolean settingValue = (Boolean) obj;
        this.mUpdateMode = updateMode;
        SettingHandlerThreadFactory.EXECUTOR.execute(new SyncRecentContentUpdateRunnable(this, context, settingValue, new SyncRecentContentCallback(updateSettingCallback)));
    }

    public final void getSettingAsync(Context context, GetSettingCallback getSettingCallback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation");
    }

    public final boolean updateSetting(Context context, Object obj, UpdateMode updateMode, Integer num) {
        // The cast runs first, so a non-Boolean value throws ClassCastException rather than
        // UnsupportedOperationException.
        Boolean bool = (Boolean) obj;
        throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
    }

    public final Object getSetting(Context context) {
        // An unset value reads as 0, and only exactly 1 counts as enabled, so a stored 2 reads as
        // false.
        return Boolean.valueOf(new SecureSettingsHelper(context).readIntFromSettingsDb(0, "cross_device_recents_sync_enabled") == 1);
    }

    private void sendCloudBroadcast(Context context) {
        Intent intent = new Intent("com.amazon.tv.settings.v2.action.CROSS_DEVICE_RECENTS_SYNC_CHANGED");
        // The intent is limited to one package, so only that package's receivers get it.
        intent.setPackage("com.amazon.firebat");
        context.sendBroadcast(intent);
    }
}
