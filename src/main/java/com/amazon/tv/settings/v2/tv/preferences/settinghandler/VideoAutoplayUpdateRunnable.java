/*
 * Carries the handler, context, value and wrapped callback from updateSettingAsync to the executor
 * thread, where run calls the handler's mUpdateTask with them.
 */
package com.amazon.tv.settings.v2.tv.preferences.settinghandler;

import android.content.Context;

import com.amazon.tv.settings.v2.settinghandler.UpdateTask;

public final class VideoAutoplayUpdateRunnable implements Runnable {
    public final Context context;
    public final VideoAutoplaySettingHandler handler;
    public final Integer settingValue;
    public final UpdateTask.Callback taskCallback;

    public VideoAutoplayUpdateRunnable(VideoAutoplaySettingHandler handler, Context context, Integer settingValue, VideoAutoplayCallback taskCallback) {
        this.handler = handler;
        this.context = context;
        this.settingValue = settingValue;
        this.taskCallback = taskCallback;
    }

    public final void run() {
        // Each run repeats the whole update, including the settings write and any profile and
        // backup records.
        this.handler.mUpdateTask.execute(this.context, this.settingValue, this.taskCallback);
    }
}
