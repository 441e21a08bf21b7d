/*
 * Persists one configuration string per clientId in SharedPreferences, so params with the same
 * clientId read and overwrite the same entry.
 */
package com.amazon.tv.remoteconfig;

import static dagger.internal.Preconditions.checkNotNull;

import android.content.SharedPreferences;

import lombok.NonNull;

public final class ConfigurationStore {

    private final SharedPreferences sharedPreferences;

    ConfigurationStore(@NonNull SharedPreferences sharedPreferences) {
        this.sharedPreferences = checkNotNull(sharedPreferences, "sharedPreferences");
    }

    final void storeConfiguration(@NonNull RemoteConfigClientParams remoteConfigClientParams,
                                  @NonNull String clientConfiguration) {
        checkNotNull(remoteConfigClientParams, "remoteConfigClientParams");
        checkNotNull(clientConfiguration, "clientConfiguration");
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following retrieve sees the new value.
        sharedPreferences.edit()
                .putString(remoteConfigClientParams.clientId, clientConfiguration)
                .apply();
    }

    final String retrieveConfiguration(@NonNull RemoteConfigClientParams remoteConfigClientParams) {
        checkNotNull(remoteConfigClientParams, "remoteConfigClientParams");
        // Returns null when nothing is stored for this clientId.
        return sharedPreferences.getString(remoteConfigClientParams.clientId, null);
    }

}
