package com.amazon.tv.settings.v2.search.models;

/**
 *  Different intent action to determine if perform a partial indexing or full indexing.
 *  If partial indexing, then the IndexAction supplies what to index.
 */
public enum IndexAction {

    /**
     * The string value, not the enum name, is what toString returns and what the intent carries.
     */
    INDEX_ALL_INTENT_ACTION_FOR_ACCOUNT_CHANGE("IndexAllForAccountChange"), // for any account change
    INDEX_ALL_INTENT_ACTION_FOR_LOCALE_CHANGE("IndexAllForLocaleChange"), // for any locale change
    INDEX_ALL_INTENT_ACTION_FOR_ARCUS_CONFIG_CHANGE("IndexAllForArcusChange"), // for any arcus config change
    INDEX_ALL_INTENT_ACTION_FOR_USER_LOCATION_CHANGE("IndexAllForLocationChange"), // for any user location change
    INDEX_ALL_INTENT_ACTION_FOR_PROFILE_CHANGE("IndexAllForProfileChange"), // for any profile change

    /* Only for partial indexing */
    INDEX_PACKAGE_SPECIFIC("IndexForPackage"),
    /**
     * Partial actions say what to index, unlike the full-index actions above.
     */
    INDEX_SUPPLIER_SPECIFIC("IndexForSupplier"),

    INDEX_ALL_SETTINGS_REPLACED("IndexAllForSettingsReplaced"); //for updating hints for any settings replaced

    public final String action;

    IndexAction(String intent) {
        this.action = intent;
    }

    @Override
    public final String toString() {
        return action;
    }
}
