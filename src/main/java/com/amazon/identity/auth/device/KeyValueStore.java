/*
 * Wraps one named, private SharedPreferences file for reading and writing single values; every
 * write commits synchronously and reports whether it reached storage. The constructor and the
 * three factory methods each build a new wrapper, but Android gives back the same
 * SharedPreferences object for the same name within a process, so wrappers of one name see each
 * other's writes.
 */
package com.amazon.identity.auth.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named set of persistent values (SharedPreferences of the same name).
 */
public final class KeyValueStore {
    private final SharedPreferences mPrefs;

    public KeyValueStore(Context context, String name) {
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static KeyValueStore getInstance(Context context, String name) {
        return new KeyValueStore(context, name);
    }

    public static KeyValueStore create(Context context, String name) {
        return new KeyValueStore(context, name);
    }

    public static KeyValueStore open(Context context, String name) {
        return new KeyValueStore(context, name);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    public String getString(String key) {
        return mPrefs.getString(key, null);
    }

    /** Stores a String or Boolean (null removes the key); true when it was written. */
    public boolean put(String key, Object value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any non-Boolean value, such as an Integer 5, is stored as its text "5" and must be
            // read back with getString.
            editor.putString(key, value.toString());
        }
        return editor.commit();
    }

    public boolean putValue(String key, Object value) {
        return put(key, value);
    }

    public boolean remove(String key) {
        return mPrefs.edit().remove(key).commit();
    }

    /**
     * Removes every key of this named file, not only the keys this wrapper wrote.
     */
    public boolean clear() {
        return mPrefs.edit().clear().commit();
    }
}
