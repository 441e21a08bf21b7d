package com.amazon.tv.easyupgradeclientlib.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Model class to define the device information required to fetch settings from Server.
 */
@Getter
@AllArgsConstructor
public final class DeviceInfo {

    /**
     * The Device account id, to restore settings of those devices registered with the given account.
     */
    public final String deviceAccountId;

    /**
     * The device serial number, to restore settings of this particular device.
     */
    public final String dsn;
}
