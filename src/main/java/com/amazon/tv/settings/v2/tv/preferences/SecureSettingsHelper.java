/*
 * Wraps secure-setting reads and writes through the context's content resolver. Plain getters and
 * putInt run on the caller's thread, while putIntAsync hands the write to the executor given to
 * the two-argument constructor and reports success to an optional callback. The nested Observer
 * forwards changes to one exact setting URI.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public final class SecureSettingsHelper {
    public static final String TAG = Utils.getSafeTag("SecureSettingsHelper");

    public final Context mContext;
    public final ArrayList mObservers = new ArrayList();
    public Executor mExecutor;

    public interface ISecureSettingsValueUpdateCallback {
        void onSecureSettingUpdated(final String key);
    }

    public SecureSettingsHelper(Context context) {
        mContext = context;
    }

    /**
     * Throws Settings.SettingNotFoundException when the key is absent or not an integer;
     * readIntFromSettingsDb is the variant with a default.
     */
    public final int getInt(String key) throws Settings.SettingNotFoundException {
        return Settings.Secure.getInt(mContext.getContentResolver(), key);
    }

    public final String getString(String key) {
        return Settings.Secure.getString(mContext.getContentResolver(), key);
    }

    /**
     * The parameter order is value then key, the reverse of Settings.Secure.putInt; returns false
     * if the write fails.
     */
    public final boolean putInt(int value, String key) {
        return Settings.Secure.putInt(mContext.getContentResolver(), key, value);
    }

    public final void putIntAsync(String key, int value, ISecureSettingsValueUpdateCallback secureSettingsValueUpdateCallback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // Runs on the executor's thread, so a non-null callback is also called there, and
                // only after a successful write.
                if (Settings.Secure.putInt(mContext.getContentResolver(), key, value)) {
                    Log.i(TAG, "Successfully updated the secure setting " + key + " value to " + value);

                    if (secureSettingsValueUpdateCallback != null) {
                        secureSettingsValueUpdateCallback.onSecureSettingUpdated(key);
                    }
                } else {
                    Log.wtf(TAG, "Error while trying to write key= " + key);
                }
            }
        };
        // With no executor, as after the one-argument constructor, or with a rejected task, the
        // write never happens and no callback fires; both cases only log.
        if (mExecutor != null) {
            try {
                mExecutor.execute(runnable);
            } catch (RejectedExecutionException e) {
                Log.e(TAG, "mExecutor is shutdown: " + e);
            }
        } else {
            Log.i(TAG, "mExecutor is NULL");
        }
    }

    public final int readIntFromSettingsDb(int defaultValue, String keyName) {
        return Settings.Secure.getInt(mContext.getContentResolver(), keyName, defaultValue);
    }

    public SecureSettingsHelper(Context context, ExecutorService executor) {
        mContext = context;
        mExecutor = executor;
    }

    public static final class Observer extends ContentObserver {
        public final Uri mSettingUri;
        public final ObservedSettingChanged mCallback;

        public Observer(Uri settingUri, ObservedSettingChanged callback) {
            super(null);
            this.mSettingUri = settingUri;

            this.mCallback = callback;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Only a change to exactly mSettingUri triggers the callback; notifications for other
            // URIs delivered to this observer are ignored.
            if (uri.equals(mSettingUri)) {
                mCallback.onSettingChanged();
            }
        }
    }

    @FunctionalInterface
    public interface ObservedSettingChanged {
        void onSettingChanged();
    }

}
