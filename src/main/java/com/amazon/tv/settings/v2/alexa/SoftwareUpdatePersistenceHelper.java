/*
 * Stores each tracked package's update state as its name string in a private SharedPreferences
 * file, and reads the entries back as UpdateState values.
 */
package com.amazon.tv.settings.v2.alexa;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.amazon.dcp.ota.UpdateState;

import java.util.HashMap;
import java.util.Map;

public final class SoftwareUpdatePersistenceHelper {

    public final SharedPreferences mSharedPreferences;

    public SoftwareUpdatePersistenceHelper(@NonNull Context context) {
        mSharedPreferences =
                context.getSharedPreferences(
                        "com.amazon.tv.settings.v2.softwareUpdate", Context.MODE_PRIVATE);
    }

    /**
     * Converts every stored entry with valueOf on its string form; an empty file yields an empty
     * map.
     */
    public final HashMap<String, UpdateState> getSoftwareUpdateStatus() {
        Map<String, ?> updateState = mSharedPreferences.getAll();
        HashMap<String, UpdateState> result = new HashMap<>();
        for (Map.Entry<String, ?> item : updateState.entrySet()) {
            result.put(item.getKey(), UpdateState.valueOf(item.getValue().toString()));
        }
        return result;
    }

    /**
     * Removes every stored state and commits synchronously.
     */
    public final void removeAll() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.commit();
    }
}
