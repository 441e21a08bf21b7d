/*
 * Profile managers: the active profile id of the device (null when profiles are not in use).
 */
package com.amazon.tv.settings.v2.profiles;

public interface IProfileManager {
    String getActiveProfileId();
}
