package com.amazon.storage.rro.client.models;

/**
 * Represents the reason behind an installation event.
 * This enum is used to track the context in which an RRO installation
 * was initiated.
 */
public enum InstallReason {
    /**
     * The names are sent as strings in intent extras, so renaming a constant changes what the
     * receiver sees.
     */
    LANGUAGE_SELECT,           // Language selected
    LOCALE_CHANGE,             // Locale changed
    APP_UPDATE,                // App update
    INCONSISTENCY_RESOLUTION,  // Inconsistencies in RROs
    LANGUAGE_SELECT_ROLLBACK,
    UNKNOWN                    // Fallback for unknown or unexpected values
}
