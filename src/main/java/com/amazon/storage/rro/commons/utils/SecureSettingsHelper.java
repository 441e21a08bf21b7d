/*
 * Wraps Android secure settings reads and writes behind instance methods, and defines a
 * ContentObserver that runs a callback only for its own setting URI. The observer does not
 * register itself, so it must be registered with a ContentResolver before onChange is ever called.
 */
package com.amazon.storage.rro.commons.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;

import com.amazon.storage.rro.Utils;

import java.util.ArrayList;

/**
 * A common place to get the secure settings.
 */
public final class SecureSettingsHelper {
    private static final String TAG = Utils.getSafeTag("SecureSettingsHelper");
    public final Context mContext;
    public final ArrayList<Observer> mObservers = new ArrayList<>();

    public SecureSettingsHelper(final Context context) {
        super();
        mContext = context;
    }

    /**
     * Reads the value of a secure setting.
     */
    public String getSetting(final ContentResolver contentResolver, final String key) {
        // Returns null when the key has no stored value; the status reader treats that the same as
        // an empty string.
        return Settings.Secure.getString(contentResolver, key);
    }

    /**
     * Writes the value of a secure setting.
     */
    public boolean storeStringInSecureSettings(final ContentResolver contentResolver, final String key,
                                               final String value) {
        // False means the settings provider did not accept the write.
        return Settings.Secure.putString(contentResolver, key, value);
    }

    /**
     * Observer for settings changes.
     */
    public static final class Observer extends ContentObserver {
        public final ObservedSettingChanged mCallback;
        public final Uri mSettingUri;

        public Observer(final Uri settingUri, final ObservedSettingChanged callback) {
            // A null handler makes onChange run on a binder thread instead of a looper.
            super(null);
            mSettingUri = settingUri;
            mCallback = callback;
        }

        @Override
        public void onChange(final boolean selfChange, final Uri uri) {
            // Only an exact URI match runs the callback, so changes to other settings under the
            // same registration are ignored.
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
