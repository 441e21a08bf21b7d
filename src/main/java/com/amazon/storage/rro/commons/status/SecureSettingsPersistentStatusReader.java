package com.amazon.storage.rro.commons.status;

import android.content.Context;
import android.util.Log;

import com.amazon.storage.rro.Utils;
import com.amazon.storage.rro.client.models.InstallationInfo;
import com.amazon.storage.rro.commons.utils.InstallationInfoSerializer;
import com.amazon.storage.rro.commons.utils.SecureSettingsHelper;

import java.util.Optional;

/**
 * Reads installation info for RRO packages from secure settings.
 */
public final class SecureSettingsPersistentStatusReader {
    public static final String TAG = Utils.getSafeTag("SecureSettingsPersistentStatusReader");

    public final Context mContext;
    public final SecureSettingsHelper mSecureSettingsHelper;

    public SecureSettingsPersistentStatusReader(final Context context,
            final SecureSettingsHelper secureSettingsHelper) {
        mContext = context;
        mSecureSettingsHelper = secureSettingsHelper;
    }

    /**
     * Retrieves the installation state for the specified RRO package.
     *
     * @param overlayPackageName Name of the RRO overlay package.
     * @return Optional containing the RRO package's installation information
     */
    public Optional<InstallationInfo> getInstallationInfoForRROPackage(final String overlayPackageName) {
        // The setting key is the overlay package name prefixed with "languageChange:", so a
        // package "com.x.rro" is read from "languageChange:com.x.rro".
        String installationInfoString = mSecureSettingsHelper
                .getSetting(mContext.getContentResolver(), "languageChange:" + overlayPackageName);
        // Absent and empty settings both yield empty here, so deserialize is only reached with a
        // non-null, non-empty string.
        if (installationInfoString == null || installationInfoString.isEmpty()) {
            Log.w(TAG, "No installation info found for package: " + overlayPackageName);
            return Optional.empty();
        }
        return InstallationInfoSerializer.deserialize(installationInfoString);
    }
}
