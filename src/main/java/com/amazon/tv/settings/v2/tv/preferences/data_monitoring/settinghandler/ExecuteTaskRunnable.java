/*
 * Queues one video quality update on a background executor. VideoQualitySettingHandler builds it
 * with the context, the target option code and a callback adapter, and run passes all three to
 * that handler's update task.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring.settinghandler;

import android.content.Context;

import com.amazon.tv.settings.v2.settinghandler.UpdateTask;

public final class ExecuteTaskRunnable implements Runnable {
    public final Context context;
    public final VideoQualitySettingHandler handler;
    public final Integer settingValue;
    public final UpdateTask.Callback taskCallback;

    public ExecuteTaskRunnable(VideoQualitySettingHandler handler, Context context, Integer settingValue, UpdateCallbackAdapter taskCallback) {
        this.handler = handler;
        this.context = context;
        this.settingValue = settingValue;
        this.taskCallback = taskCallback;
    }

    @Override
    public void run() {
        UpdateTask mUpdateTask = this.handler.mUpdateTask;
        Context context = this.context;
        Integer settingValue = this.settingValue;
        UpdateTask.Callback taskCallback = this.taskCallback;
        // The task is fetched from the handler when run executes, so the update logic and the mode
        // check live in the handler and not here.
        mUpdateTask.execute(context, settingValue, taskCallback);
    }
}
