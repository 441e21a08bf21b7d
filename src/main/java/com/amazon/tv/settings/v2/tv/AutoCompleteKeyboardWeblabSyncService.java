/*
 * Mirrors an experiment result into a secure setting: for the sync action it writes 1 to
 * AUTOCOMPLETE_EMAIL_KEYBOARD_ENABLED when Utils.isWeblabTreatmentSetToT1 returns true and 0
 * otherwise, and it ignores every other action.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.Utils;

public class AutoCompleteKeyboardWeblabSyncService extends JobIntentService {

    @Override
    public final void onHandleWork(final Intent intent) {
        if ("com.amazon.tv.settings.SYNC_AUTOCOMPLETE_KEYBOARD_WEBLAB".equals(intent.getAction())) {
            Context context = this.getApplicationContext();
            SecureSettingsHelper secureSettingsHelper = new SecureSettingsHelper(
                    getApplicationContext());
            try {
                boolean isEnabled = Utils.isWeblabTreatmentSetToT1(context,
                        "FTV_SETTINGS_KEYBOARD_AUTOPOPULATE_EMAIL_688071");
                if (isEnabled) {
                    Log.i(AutoCompleteKeyboardUtils.TAG, "Autocomplete weblab is enabled saving "
                            + "in Settings.Secure");
                    // putInt takes the value first and the key second.
                    secureSettingsHelper.putInt(1, "AUTOCOMPLETE_EMAIL_KEYBOARD_ENABLED");
                } else {
                    Log.i(AutoCompleteKeyboardUtils.TAG, "Autocomplete weblab is disabled saving "
                            + "in Settings.Secure");
                    secureSettingsHelper.putInt(0, "AUTOCOMPLETE_EMAIL_KEYBOARD_ENABLED");
                }
            } catch (Exception e) {
                Log.e(AutoCompleteKeyboardUtils.TAG, "Issue thrown, likely"
                        + " in weblab client", e);
            }
        }
    }
}
