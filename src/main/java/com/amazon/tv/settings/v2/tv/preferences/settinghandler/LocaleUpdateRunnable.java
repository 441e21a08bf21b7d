/*
 * Carries one queued locale update to the executor thread: it keeps the handler created for that
 * call, the context, the locale setting and the task callback, and on run passes the last three to
 * that handler's mUpdateTask.
 */
package com.amazon.tv.settings.v2.tv.preferences.settinghandler;

import android.content.Context;

import com.amazon.tv.settings.v2.settinghandler.UpdateTask;
import com.amazon.tv.sysappsutilslib.locale.LocaleSetting;

/**
 * Runs the locale update task.
 */
public final class LocaleUpdateRunnable implements Runnable{
    private final LocaleSettingHandler localeHandler;
    private final Context context;
    private final LocaleSetting settingValue;
    private final UpdateTask.Callback taskCallback;

    public LocaleUpdateRunnable(LocaleSettingHandler localeHandler, Context context, LocaleSetting
            settingValue, UpdateTask.Callback taskCallback) {
        this.localeHandler = localeHandler;
        this.context = context;
        this.settingValue = settingValue;
        this.taskCallback = taskCallback;

    }

    @Override
    public void run() {
        // Uses the per-call handler, so the task's PROFILE_SWITCH check sees the mode captured for
        // this update.
        localeHandler.mUpdateTask.execute(context,settingValue, taskCallback);
    }
}
