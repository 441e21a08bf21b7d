package com.amazon.tv.settings.v2.settinghandler;

import android.content.Context;

import lombok.NonNull;

/**
 * An abstraction for getting or updating a setting
 */
public interface SettingHandler<T> {

    /**
     * Get the setting for the passed {@link Context}
     *
     * @param context Application context necessary for retrieving value
     * @return the setting
     */
    T getSetting(@NonNull Context context);

    /**
     * Get the setting for the passed {@link Context}
     *
     * @param context  Application context necessary for retrieving value
     * @param callback acts as a callback to usedby the caller when the operation has completed
     */
    void getSettingAsync(@NonNull Context context, @NonNull GetSettingCallback callback);

    /**
     * Update the setting for the passed {@link Context} based on the {@link UpdateMode}
     *
     * @param context    Application context necessary for retrieving value
     * @param value      new value for the setting
     * @param updateMode a passed {@link UpdateMode}
     * @param newState   new state for handling dependency update
     * @return {@code true} if the operation succeeds, and {@code false} if not.
     */
    boolean updateSetting(@NonNull Context context, T value, @NonNull UpdateMode updateMode, Integer newState);

    /**
     * Update the setting for the passed {@link Context} based on the {@link UpdateMode}
     *
     * @param context    Application context necessary for retrieving value
     * @param value      new value for the setting
     * @param updateMode a passed {@link UpdateMode}
     * @param callback   is a callback to provide async result back to the caller
     */
    void updateSettingAsync(@NonNull Context context, T value, @NonNull UpdateMode updateMode, UpdateSettingCallback callback);

    /**
     * Interface definition for a callback to be invoked when the setting value has been resolved
     */
    interface GetSettingCallback<T> {
    }

    /**
     * An interface definition for a callback to be invoked when a setting value has been updated
     */
    interface UpdateSettingCallback {
        /**
         * Called when a setting value update was successful
         */
        void onUpdateSuccess();

        /**
         * Called when a setting value update was unsuccessful
         */
        void onUpdateFailed();
    }
}
