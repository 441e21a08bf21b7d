package com.amazon.tv.settingsframework.models;

/**
 * Input naming the setting a provider is asked about; {@link GetSettingInput} is the one sent
 * with a get request.
 */
public interface SettingInput {

    /**
     * Id of the setting asked for.
     */
    String getSettingId();
}
