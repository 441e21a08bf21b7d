/*
 * Gathers the four Auracast setting handlers from the shared SettingHandlerFactory and indexes
 * them by SettingKey. Callers can use either the typed getters generated by Lombok's @Getter or a
 * lookup in settingHandlerMap.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

@Getter
public final class AuracastSettingHandlers {
    private static final String TAG = Utils.getSafeTag("AuracastSettingHandlers");
    /**
     * Field initializers run in textual order before the constructor body, so every handler has
     * already been fetched when the map is filled.
     */
    public final SettingHandler<Boolean> encryptAuracastSettingHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.AURACAST_ENCRYPTION);
    public final Map<SettingKey, SettingHandler> settingHandlerMap = new HashMap<>();
    public final SettingHandler<Boolean> toggleSettingHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.AURACAST_TOGGLE);
    public final SettingHandler<Boolean> hearingAidCompatibilitySettingHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.AURACAST_HEARING_AID_COMPATIBILITY);
    public final SettingHandler<Integer> preferredSamplingFrequencySettingHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.AURACAST_PREFERRED_SAMPLING_FREQUENCY);

    /**
     * The keys are distinct, so the map always ends with exactly four entries; a null handler from
     * the factory would be stored as a null value.
     */
    public AuracastSettingHandlers() {
        this.settingHandlerMap.put(SettingKey.AURACAST_TOGGLE, this.toggleSettingHandler);
        this.settingHandlerMap.put(SettingKey.AURACAST_ENCRYPTION, this.encryptAuracastSettingHandler);
        this.settingHandlerMap.put(SettingKey.AURACAST_HEARING_AID_COMPATIBILITY, this.hearingAidCompatibilitySettingHandler);
        this.settingHandlerMap.put(SettingKey.AURACAST_PREFERRED_SAMPLING_FREQUENCY, this.preferredSamplingFrequencySettingHandler);
    }
}
