// Stand-in for com.amazon.stillwatching.service.AreYouStillWatchingManager (the "are you still watching"
// service, absent here): the feature switch kept in Settings.Secure.
package com.amazon.stillwatching.service;

import android.content.Context;
import android.provider.Settings;

public class AreYouStillWatchingManager {
    public static final String KEY_STILL_WATCHING_ENABLED = "still_watching_enabled";
    private static AreYouStillWatchingManager sInstance;

    private final Context mContext;

    private AreYouStillWatchingManager(Context context) {
        mContext = context;
    }

    public static synchronized AreYouStillWatchingManager getStillWatchingManager(Context context) {
        if (sInstance == null) {
            sInstance = new AreYouStillWatchingManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public boolean isStillWatchingEnabled() {
        return Settings.Secure.getInt(mContext.getContentResolver(), KEY_STILL_WATCHING_ENABLED, 1) == 1;
    }

    public void enableStillWatchingFeature(boolean enabled) {
        Settings.Secure.putInt(mContext.getContentResolver(), KEY_STILL_WATCHING_ENABLED, enabled ? 1 : 0);
    }
}
