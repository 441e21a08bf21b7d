/*
 * Names each group of restorable settings and ties it to the handler class that
 * SettingRestoreHandler creates through a no-arg constructor. Every class listed must implement
 * ISettingRestoreHandler, because the new instance is cast to that interface.
 */
package com.amazon.tv.settings.v2.settinghandler.restore;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

enum SettingRestoreHandlerKey {
    PREFERENCES_SETTINGS(PreferencesSettingRestoreHandler.class),
    PRIVACY_SETTINGS(PrivacySettingRestoreHandler.class),
    DATA_MONITORING_SETTINGS(DataMonitoringSettingRestoreHandler.class),
    ALEXA_SETTINGS(AlexaSettingRestoreHandler.class),
    CLOSED_CAPTIONS_SETTINGS(ClosedCaptionsSettingRestoreHandler.class),
    ACCESSIBILITY_SETTINGS(AccessibilitySettingRestoreHandler.class),
    DISPLAY_AND_SOUNDS_SETTINGS(DisplayAndSoundsSettingRestoreHandler.class);

    final Class restoreHandler;

    @SuppressFBWarnings(justification = "generated code")
    SettingRestoreHandlerKey(Class restoreHandler) {
        this.restoreHandler = restoreHandler;
    }
}
