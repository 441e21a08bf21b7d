/*
 * Decides whether the row for managing stored emails appears, and owns the getter that builds that
 * row. The constructor stores the context's package manager in a static field, which
 * shouldShowLayout uses to check that the keyboard package can handle the intent.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * ManageStoredEmail layout
 */
public final class ManageStoredEmailLayout {

    public final Context mContext;
    public final SecureSettingsHelper mSecureSettingsHelper;

    /**
     * Static, so all instances share it, and each new instance replaces the value.
     */
    public static PackageManager pm;

    public static final Intent MANAGE_STORED_EMAIL_ACTIVITY_INTENT = new Intent("com.amazon.tv.ime.ui.ManageStoredEmailActivity").setPackage("com.amazon.tv.ime");

    public final ManageStoredEmailLayoutGetter mLayoutGetter = new ManageStoredEmailLayoutGetter(this);

    /**
     * ManageStoredEmailLayout constructor
     * @param context context
     * @param secureSettingsHelper settingsHelper
     */
    public ManageStoredEmailLayout(Context context, SecureSettingsHelper secureSettingsHelper) {
        mContext = context;
        mSecureSettingsHelper = secureSettingsHelper;
        pm = mContext.getPackageManager();
    }

    /**
     * helper method to determine visibility of layout
     * @return true/false
     */
    public boolean shouldShowLayout() {
            boolean hasActivity = MANAGE_STORED_EMAIL_ACTIVITY_INTENT.resolveActivity(pm) != null;
            boolean autofillSettingsEnabled = mSecureSettingsHelper.readIntFromSettingsDb(
                    0,
                    "AUTOCOMPLETE_EMAIL_KEYBOARD_ENABLED") == 1;
            // Only the language is compared, so any Japanese locale counts whatever its country.
            boolean localeIsJaJp =
                    Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage());
        // The row appears only when all three checks hold: autofill reads 1, the language is not
        // Japanese, and the activity resolves.
        if (!autofillSettingsEnabled || localeIsJaJp || !hasActivity) {
            return false;
        }
        return true;
    }
}
