package com.amazon.tv.settings.v2.tv.display_sounds.soundbar;

import android.content.Context;

/**
 * Fetches the soundbar settings and hands them to the callback.
 */
public final class SoundbarSettingsFetchRunnable implements Runnable {
    public final SoundbarSettingsManager f$0;
    public final Context f$1;
    public final SoundbarSettingsManager.SettingDataQueryCallBack f$2;

    public SoundbarSettingsFetchRunnable(SoundbarSettingsManager manager, Context context,
            SoundbarSettingsManager.SettingDataQueryCallBack callback) {
        f$0 = manager;
        f$1 = context;
        f$2 = callback;
    }

    @Override
    public final void run() {
        f$2.onSettingsDataFetched(f$0.querySettings(f$1));
    }
}
