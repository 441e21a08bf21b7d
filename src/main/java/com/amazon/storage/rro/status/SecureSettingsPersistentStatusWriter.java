/*
 * Persists one package's InstallationInfo as JSON in secure settings, under the key
 * "languageChange:" plus the package name. An entry without a locale or state is skipped, and a
 * missing reason is stored as UNKNOWN.
 */
package com.amazon.storage.rro.status;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.amazon.storage.rro.Utils;
import com.amazon.storage.rro.client.models.InstallReason;
import com.amazon.storage.rro.client.models.InstallationInfo;
import com.amazon.storage.rro.commons.utils.InstallationInfoSerializer;
import com.amazon.storage.rro.commons.utils.SecureSettingsHelper;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public final class SecureSettingsPersistentStatusWriter implements PersistentStatusWriter {

    public static final String TAG = Utils.getSafeTag("SecureSettingsPersistentStatusWriter");

    public final Context mContext;
    public final SecureSettingsHelper mSecureSettingsHelper;

    public void persistInstallationInfoForPackage(final String packageName,
                                                  final InstallationInfo info) {
        ContentResolver contentResolver = mContext.getContentResolver();
        // A null info, locale or state is logged and nothing is written, so the previously stored
        // value stays.
        if (info == null
                || info.getTargetLocale() == null
                || info.getInstallationState() == null) {
            Log.e(TAG, "Unable to publish status update"
                    + " because one of the installation state might be null");
            return;
        }

        if (info.getInstallReason() == null) {
            Log.w(TAG, "Unknown reason specified for status persistence.");
            // This changes the caller's object, so the tracker's in-memory entry also reads
            // UNKNOWN afterwards.
            info.setInstallReason(InstallReason.UNKNOWN);
        }

        try {
            final String serializedInstallationInfo = InstallationInfoSerializer.toJson(info);
            // For package com.example.app the key becomes "languageChange:com.example.app", and
            // each call replaces that package's previous JSON.
            mSecureSettingsHelper.storeStringInSecureSettings(
                    contentResolver,
                    "languageChange:" + packageName,
                    serializedInstallationInfo);
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the caller cannot tell that the write did
            // not happen.
            Log.wtf(TAG, "Error serializing installation status for package: "
                    + packageName + ", Exception: " + e.getClass().getSimpleName(), e);
        }
    }
}
