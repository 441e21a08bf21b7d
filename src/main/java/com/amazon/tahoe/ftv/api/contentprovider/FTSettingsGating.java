/*
 * Reports whether FreeTime child settings are enabled. It first checks that an activity resolves
 * for the child settings intent, then asks the FreeTime content provider through its
 * settings_enabled call method. A missing activity, a null reply or any thrown exception yields
 * false.
 */
package com.amazon.tahoe.ftv.api.contentprovider;

import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;

import com.amazon.tahoe.ftv.api.intent.FTSettingsIntent;
import com.amazon.tahoe.ftv.api.intent.LegacyFTSettingsIntent;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class FTSettingsGating {
    public static final FTSettingsIntent KIDS_SETTINGS_INTENT = new FTSettingsIntent();
    public static final LegacyFTSettingsIntent LEGACY_KIDS_SETTINGS_INTENT = new LegacyFTSettingsIntent();
    public static final Logger LOGGER = Logger.getLogger("FTSettingsGating");

    public static Boolean isSettingsEnabled(final Context context) {
        Boolean valueOf;
        try {
            // Without a resolvable settings activity the provider is not queried at all.
            valueOf = (KIDS_SETTINGS_INTENT.resolveActivity(context.getPackageManager()) != null);
            if (!valueOf) {
                valueOf = false;
            } else {
                // A null reply bundle and a missing data_settings_enabled key both read as false.
                final BaseBundle call = context.getContentResolver().call(Uri.parse("content://com.amazon.tahoe.ftv.feature.settings"), "settings_enabled", null, null);
                valueOf = (call != null && call.getBoolean("data_settings_enabled", false));
            }
        }
        catch (Exception e) {
            FTSettingsGating.LOGGER.log(Level.INFO, "FreeTime Content Resolver does not exist. Defaulting to false.");
            valueOf = false;
        }
        FTSettingsGating.LOGGER.log(Level.INFO, "isSettingsEnabled returned: " + valueOf);
        return valueOf;
    }
}
