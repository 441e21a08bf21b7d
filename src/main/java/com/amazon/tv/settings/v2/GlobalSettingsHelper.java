/*
 * Wraps reads and writes of integer Settings.Global values through one ContentResolver, with an
 * optional executor for writes off the calling thread. The async write reports success through a
 * callback and logs a WTF on failure.
 */
package com.amazon.tv.settings.v2;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class GlobalSettingsHelper {
    /**
     * Callback to notify when any setting value is updated in the {@link Settings.Global}
     */
    public interface IGlobalSettingsValueUpdateCallback {
        void onGlobalSettingUpdated();
    }

    public final static String TAG =
            com.amazon.tv.settings.v2.util.Utils.getSafeTag(GlobalSettingsHelper.class.getSimpleName());
    public final ContentResolver mContentResolver;

    /**
     * Set only by the two-argument constructor. With the Context constructor it stays null, and
     * putIntAsync then does nothing.
     */
    public Executor mExecutor;

    public GlobalSettingsHelper(Context context) {
        this.mContentResolver = context.getContentResolver();
    }

    public GlobalSettingsHelper(ContentResolver contentResolver, ExecutorService executor) {
        this.mContentResolver = contentResolver;
        this.mExecutor = executor;
    }

    /**
     * Takes the default before the key, the reverse of Settings.Global.getInt. The default is
     * returned when the key is absent or not an int.
     */
    public final int getInt(int defaultVal, String key) {
        return Settings.Global.getInt(mContentResolver, key, defaultVal);
    }

    public static String getString(ContentResolver contentResolver, String key) {
        return Settings.Global.getString(contentResolver, key);
    }

    /** Returns whether the write succeeded. */
    public static boolean setString(ContentResolver contentResolver, String key, String value) {
        return Settings.Global.putString(contentResolver, key, value);
    }

    /**
     * Returns whether the write succeeded. As with getInt, the value comes before the key.
     */
    public final boolean putInt(int value, String key) {
        return Settings.Global.putInt(mContentResolver, key, value);
    }

    /**
     * The callback runs on the executor thread, and only after a successful write. A failed write
     * is only logged.
     */
    public final void putIntAsync(final String key,
            final int value, final IGlobalSettingsValueUpdateCallback globalSettingsValueUpdateCallback) {
        if (mExecutor == null) {
            Log.e(TAG, "Executor is null; aborting");
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean status = Settings.Global.putInt(mContentResolver, key, value);
                if (status) {
                    Log.i(TAG, "Successfully updated the global setting " + key + " value to " + value);
                    if (globalSettingsValueUpdateCallback != null) {
                        globalSettingsValueUpdateCallback.onGlobalSettingUpdated();
                    }
                } else {
                    Log.wtf(TAG, "Error while trying to write key= " + key);
                }
            }
        });
    }

}
