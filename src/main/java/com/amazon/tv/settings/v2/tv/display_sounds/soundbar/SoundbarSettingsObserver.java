/*
 * Refetches soundbar settings whenever the watched content URI reports a change. Each change runs
 * one fetch on a one-shot background thread and passes the result to a
 * SoundbarSettingsRefreshListener wrapped around a new SettingsRefreshCallback for the activity.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.soundbar;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.amazon.tv.settings.v2.connectivity.SoundbarSettingsRefreshListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SoundbarSettingsObserver extends ContentObserver {

    public final SoundbarActivity activity;

    public SoundbarSettingsObserver(SoundbarActivity activity) {
        // With no Handler, onChange is not posted to the main thread and runs on the thread that
        // delivers the notification.
        super(null);
        this.activity = activity;
    }

    @Override
    public final void onChange(boolean selfChange) {
        // selfChange is ignored, so changes caused by this activity's own updates refetch as well.
        Log.i(SoundbarActivity.TAG,
            "settings changed, onChange is invoked in observer. Refetching settings!");
        final SoundbarSettingsRefreshListener fetchCallback =
            new SoundbarSettingsRefreshListener(new SoundbarActivity.SettingsRefreshCallback(activity));
        final SoundbarSettingsManager settingsManager = activity.mSoundbarSettingsManager;
        final Context applicationContext = activity.getApplicationContext();
        // settings are refetched on a one-shot background thread
        final ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(new SoundbarSettingsFetchRunnable(
            settingsManager,
            applicationContext,
            fetchCallback));
        // Shutdown lets the single fetch finish and then ends the thread, so no executor outlives
        // the change.
        service.shutdown();
    }
}
