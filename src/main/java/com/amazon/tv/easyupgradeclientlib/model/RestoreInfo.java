package com.amazon.tv.easyupgradeclientlib.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

/**
 * Wrapper model class to hold setting information received from Server.
 */
@Getter
@AllArgsConstructor
@Builder
public final class RestoreInfo {

    /**
     * Device information of the device which sent the setting.
     */
    public final DeviceInfo deviceInfo;

    /**
     * Settings received from Server.
     */
    @NonNull
    private final List<RestoredSetting> restoredSettings;
}
