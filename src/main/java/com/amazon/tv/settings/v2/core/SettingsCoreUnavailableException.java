package com.amazon.tv.settings.v2.core;

/**
 * Thrown when Settings Core service is unavailable.
 */
public final class SettingsCoreUnavailableException extends Exception {

    /**
     * Wraps the underlying bind or remote failure as the cause.
     */
    public SettingsCoreUnavailableException(Exception exception) {
        super(exception);
    }

    /**
     * Used when binding returns no service, with no cause to attach.
     */
    public SettingsCoreUnavailableException() {
        super("Failed to bind to the OTA service");
    }
}
