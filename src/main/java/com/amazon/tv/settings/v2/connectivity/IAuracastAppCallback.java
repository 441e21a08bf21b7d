/*
 * Callback for Auracast changes: each call carries one AuracastEvent, a non-null LeAuracastData
 * and an int argument.
 */
package com.amazon.tv.settings.v2.connectivity;

import com.amazon.auracastmanager.LeAuracastData;

import lombok.NonNull;

public interface IAuracastAppCallback {

    public enum AuracastEvent {
        AURACAST_STARTED,
        AURACAST_STOPPED,
        AURACAST_START_FAILED,
        AURACAST_STOP_FAILED,
        AURACAST_UPDATED,
        AURACAST_UPDATE_FAILED,
    }

    void onAuracastDataChanged(AuracastEvent auracastEvent, @NonNull LeAuracastData leAuracastData, int i);
}
