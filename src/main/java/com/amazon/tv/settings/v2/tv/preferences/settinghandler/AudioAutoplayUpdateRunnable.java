/*
 * Carries one queued audio autoplay write to the executor thread: it holds the handler, context,
 * value and task callback given at construction and, when run, passes the last three to the
 * handler's mUpdateTask.
 */
package com.amazon.tv.settings.v2.tv.preferences.settinghandler;

import android.content.Context;

import com.amazon.tv.settings.v2.settinghandler.UpdateTask;

/**
 * Runs the audio autoplay update task.
 */
public final class AudioAutoplayUpdateRunnable implements Runnable {
    private final AudioAutoplaySettingHandler settingHandler;
    private final Context context;
    private final Float settingValue;
    private final UpdateTask.Callback taskCallback;

    public AudioAutoplayUpdateRunnable(AudioAutoplaySettingHandler settingHandler, Context context, Float
            settingValue, UpdateTask.Callback taskCallback) {
        this.settingHandler = settingHandler;
        this.context = context;
        this.settingValue = settingValue;
        this.taskCallback = taskCallback;

    }

    @Override
    public void run() {
        // Goes through the handler's task, so the write uses that handler's helper and its
        // mUpdateMode as it stands when this runs.
        settingHandler.mUpdateTask.execute(context,settingValue, taskCallback);
    }
}
