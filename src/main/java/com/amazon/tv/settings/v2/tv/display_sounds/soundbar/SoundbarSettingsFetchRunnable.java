/*
 * Bundles a manager, a context and a callback, so the soundbar query runs on whatever thread
 * executes this runnable.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.soundbar;

import android.content.Context;

/**
 * Fetches the soundbar settings and hands them to the callback.
 */
public final class SoundbarSettingsFetchRunnable implements Runnable {
    public final SoundbarSettingsManager mManager;
    public final Context mContext;
    public final SoundbarSettingsManager.SettingDataQueryCallBack mCallback;

    public SoundbarSettingsFetchRunnable(SoundbarSettingsManager manager, Context context,
            SoundbarSettingsManager.SettingDataQueryCallBack callback) {
        mManager = manager;
        mContext = context;
        mCallback = callback;
    }

    @Override
    public final void run() {
        // querySettings returns an empty map on failure, so the callback gets a map on each run,
        // on the thread running this.
        mCallback.onSettingsDataFetched(mManager.querySettings(mContext));
    }
}
