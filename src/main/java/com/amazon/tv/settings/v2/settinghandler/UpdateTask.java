package com.amazon.tv.settings.v2.settinghandler;

import android.content.Context;

import lombok.NonNull;

/**
 * A unit of work that applies a value of type T to a setting and reports the outcome through the
 * callback.
 */
public interface UpdateTask<T> {
    /**
     * The callback parameter is not marked non-null, unlike context and value.
     */
    void execute(@NonNull final Context context, @NonNull final T value, final Callback callback);

    /**
     * Callback interface reporting the result of an update task.
     */
    public interface Callback {
        /**
         * Called when the setting has been successfully updated.
         */
        void onExecuteSuccess();

        /**
         * Called when the setting could not be updated.
         */
        void onExecuteFailed();
    }
}
