/*
 * Handles one broadcast action that carries a storage threshold in bytes and a feature-support
 * flag, and writes both into secure system settings; a null intent or any other action is only
 * logged.
 */
package com.amazon.tv.settings.v2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * Gets dynamic app offload threshold and feature support information.
 */
public class SetDynoInfoReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag(SetDynoInfoReceiver.class.getSimpleName());

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.e(TAG, "received null intent; returning");
            return;
        }

        if ("com.amazon.tv.storage.SET_DYNO_INFO".equals(intent.getAction())) {
            // A missing feature-support extra is stored as 0.
            final int featureSupport = intent.getIntExtra("dynoFeatureSupport", 0);

            // A missing threshold extra defaults to -1, and that -1 is still written to the
            // setting rather than skipped.
            final long threshold = intent.getLongExtra("dynoStorageThreshold", -1);
            Log.i(TAG, "Setting dyno info, storage threshold: " + threshold
                    + " bytes, feature support: " + " " + featureSupport);
            final SecureSettingsHelper secureSettingsHelper = new SecureSettingsHelper(
                    context);
            // The threshold is written with Settings.Secure.putLong through the helper's context,
            // while the flag goes through the helper's own putInt; writing secure settings needs
            // the WRITE_SECURE_SETTINGS permission.
            Settings.Secure.putLong(secureSettingsHelper.mContext.getContentResolver(),
                    "dyno_auto_app_offload_threshold", threshold);
            secureSettingsHelper.putInt(featureSupport, "storage_optimizer_support_key");
        } else {
            Log.e(TAG, "unsupported intent action received; returning");
        }
    }
}
